/*
 * Supplies a do-nothing implementation of the TTFDataInterface and TTFSurrogatable methods, each
 * returning zero or false, so a concrete font data class overrides only the metrics it can read
 * from the parsed tables and inherits a neutral answer for the rest.
 */
package jp.co.cybelio.forme2.documentparser;

/**
 * TrueTypeフォントデータの基本クラスです
 *
 */
abstract class AbstractTTFData implements TTFDataInterface {

  public int getUnit() {
    return 0;
  }

  public double getWidthDouble(final char ch) {
    return 0;
  }

  public double getAscentDouble() {
    return 0;
  }

  public double getDescentDouble() {
    return 0;
  }

  public double getBaseLineValue(final int table, final int lang) {
    return 0;
  }

  public boolean isProportionalFont() {
    return false;
  }

  public boolean isPossibleChar(final char ch) {
    return false;
  }

  public double getLineGap() {
    return 0;
  }

  /** advance widthリストの要素数を返します */
  public int getAdvanceWidthLength() {
    return 0;
  }

  public double getWidthDouble(final int codePoint) {
    return 0;
  }

  public boolean isPossibleChar(final int codePoint) {
    return false;
  }

  public int getGlyphID(final int character32) {
    return 0;
  }

}
