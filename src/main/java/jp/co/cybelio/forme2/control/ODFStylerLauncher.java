/*
 * Joins the automatic-style and paragraph-style reference views and adds lookup of a text-style
 * reference by index.
 */
package jp.co.cybelio.forme2.control;

interface ODFStylerLauncher extends ODFAutomaticStyleReference,
	ODFParagraphWithStyleReference {

	ODFTextWithStyleReference textStyleAt(int index) throws Exception;
}
