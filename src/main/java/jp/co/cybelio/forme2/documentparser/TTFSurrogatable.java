package jp.co.cybelio.forme2.documentparser;

/**
 * TrueTypeフォントのサロゲート機能。<br>
 *
 */
interface TTFSurrogatable {

  /**
   * 指定文字のアドバンス幅を返します.<br>
   * + CID Typefont用<br>
   * + 縦組み用<br>
   * @param codePoint コードポイント
   * @return 文字のアドバンス幅
   */
  double getWidthDouble(int codePoint);

  /**
   * 調べたい文字が存在するか否かの判定.<br>
   * + CID Typefont用<br>
   * + 縦組み用<br>
   * @param codePoint コードポイント
   * @return 存在する場合はtrue
   */
  boolean isPossibleChar(int codePoint);

  /**
   * Takes a 32-bit code point, so characters outside the BMP can be looked up.
   */
  int getGlyphID(final int character32);

}
