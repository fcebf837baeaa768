package jp.co.cybelio.forme.font;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * フォント名<br>
 * <br>
 * フォント名を取り扱う永続クロージャクラスです。<br>
 *
 */
public final class FontNameAWT
  extends Atomic.AccessSelector<AWTFontName> implements AWTFontName {

  /**フォント名一覧*/
  private static final FontNameAWT FONT_NAMES;

  static {
    FONT_NAMES = new FontNameAWT();
  }


  /**
   * 変換フォント名を取得<br>
   *
   * ※非同期で使用される可能性がある為、スレッド・セーフ版です。<br>
   * <br>
   *
   * @param _name フォント名
   * @return 変換フォント名
   */
  public static String getAWTFontName(final String _name) {
    // A null name returns null without taking the lock.
    if (null != _name) {
      // Lookups and additions lock the same FONT_NAMES instance, so a lookup made through these
      // static methods never runs in the middle of an addition.
      synchronized (FONT_NAMES) {
        return FONT_NAMES.getAWTFontName(_name.hashCode(), _name);
      }
    }
    return _name;
  }

  /**
   * 変換フォント名を登録<br>
   *
   * ※非同期で使用される可能性がある為、スレッド・セーフ版です。<br>
   * <br>
   *
   * @param _nam フォント名配列
   */
  public static void addFontName(final String[] _nam) {
    synchronized (FONT_NAMES) {
      FONT_NAMES.addFontNames( _nam);
    }
  }


  //AWTFontName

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
  public String getAWTFontName(
      final int _hashCode, final String _name) {
    processSync();
    return getSelector().getAWTFontName(_hashCode, _name);
  }

  /**
   * フォント名を登録<br>
   * (変換ロック版)<br>
   * <br>
   * (※新規フォント名を変換ロックリストに登録します)<br>
   *
   * @param _names フォント名配列
   */
  public void addFontNames(
      final String[] _names) {
    processSync();
    getSelector().addFontNames(_names);
  }

  @Override
  protected AWTFontName createSelector() {
    return new FontNamesImpl();
  }

  @Override
  protected AWTFontName createAtomicSelector() {
    // The cast requires the current selector to still be the FontNamesImpl made by createSelector.
    return new AWTFontNameAtomic((FontNamesImpl) getSelector());
  }
}
