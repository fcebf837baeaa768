package jp.co.cybelio.forme2.control;

interface ODFStylerLauncher extends ODFAutomaticStyleReference,
	ODFParagrahWithStyleReference {

	ODFTextWithStyleReference textStyleAt(int index) throws Exception;
}
