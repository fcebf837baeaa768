/*
 * Package-private contract returning a String style for an int-array segment.
 */
package jp.co.cybelio.forme2.control;

interface ODFTextWithStyleReference {
	String styleAt(int[] segment) throws Exception;
}
