package jp.co.cybelio.forme.font;

/**
 * フォント名<br>
 * <br>
 * 変換ロック永続版コア・フォント名アクセスを取り扱うクロージャ・コアAPIインターフェースです。<br>
 *
 */
interface AWTFontName {

  /**
   * 変換フォント名にアクセス<br>
   * (変換ロック版)<br>
   * <br>
   * (※フォント名を変換ロックリストにて検査します)<br>
   *
   * @param _name フォント名
   * @param _hashCode フォント名 hashCode
   * @return String 変換フォント名
   */
  public String getAWTFontName(final int _hashCode, final String _name);


  /**
   * フォント名を登録<br>
   * (変換ロック版)<br>
   * <br>
   * (※新規フォント名を変換ロックリストに登録します)<br>
   *
   * @param _names フォント名配列
   */
  public void addFontNames(final String[] _names);
}
