package jp.co.cybelio.forme2.control;

interface ODFParagrahWithStyleReference {
	String styleAt(int index) throws Exception;
}
