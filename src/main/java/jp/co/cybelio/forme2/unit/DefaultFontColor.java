/*
 * Default text colour of black and a transparent background, shared as constants.
 */
package jp.co.cybelio.forme2.unit;

public interface DefaultFontColor {

  String TEXT_COLOR = "#000000",

         BG_COLOR = "transparent";

}
