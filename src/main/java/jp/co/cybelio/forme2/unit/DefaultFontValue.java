/*
 * Default font style, weight, size and Asian and Latin font names, shared as string constants.
 */
package jp.co.cybelio.forme2.unit;

public interface DefaultFontValue {

  String FONT_STYLE = "normal",

         FONT_WEIGHT = "normal",

         FONT_SIZE = "13.0pt",

         FONT_NAME_ASIAN = "和田研細丸ゴシック2000P",

         FONT_NAME_LATIN = "和田研細丸ゴシック2000P";

}
