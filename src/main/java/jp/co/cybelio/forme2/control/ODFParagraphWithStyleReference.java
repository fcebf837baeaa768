/*
 * Looks up a style name by index, and the lookup may throw.
 */
package jp.co.cybelio.forme2.control;

interface ODFParagraphWithStyleReference {
	String styleAt(int index) throws Exception;
}
