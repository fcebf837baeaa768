/*
 * Keeps the growable font-name table as parallel arrays of name hash codes and mapped names, with
 * capacity and count packed into one int. Lookups scan the used slots for the name's hash code and
 * return the value at the first hit. Registration writes into spare slots and grows the arrays
 * when they run out. AWTFontNameAtomic reads these three fields directly to build its copy.
 */
package jp.co.cybelio.forme.font;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * フォント名群<br>
 * <br>
 * フォント名処理を行うクラスです。<br>
 *
 */
final class FontNamesImpl extends Atomic.AtomiclessAbstractMap<int[], String>
  implements AWTFontName {

  /**
   * フォント名のHashKey<br>
   * &nbsp;(内部フォント名検索用アイテム)<br>
   */
  protected int[] fontNameHashKeys;
  /**
   * 内部フォント値<br>
   */
  protected String[] fontNameValues;
  /**
   * キャッシュCount管理<br>
   * [上位16bit:コンテナ長][下位16bit:登録数]<br>
   */
  protected int fontNameManage;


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
    if (null != _name) { //フォント名がnullのときは終了
      final int _cs = fontNameManage << 16 >>> 16;
      if (0 < _cs) {
        final int[] _fs = fontNameHashKeys;
        int i = 0;
        final int _h = _name.hashCode();
        do {
          // Entries are never removed or deduplicated, so when one hash was registered twice the
          // earlier value wins.
          if (_fs[i++] == _h) {
            return fontNameValues[i - 1];
          }
        } while (_cs > i);
      }
    }
    return _name;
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
    final String[] _ae = {_names[0], 1 < _names.length ? _names[1] : null};
    final String _n = 1 < _names.length ? _ae[1] : _ae[0];
    if (null == _n) { //外部名nullなら登録しません
      return;
    }
    final String _e = _ae[1]; //組版名nullなら登録しません
    if (null != _e) {
      int _ds = fontNameManage >>> 16; //container
      final int _cs = fontNameManage << 16 >>> 16; //size
      final int _l = null != _ae[0] ? 2 : 1; //2つ?1つ?
      final int[] _h;
      final String[] _s;
      int i;
      // Growth goes to 10 slots for an empty table, otherwise to double the capacity: with
      // capacity 10 and 9 entries, adding a pair needs 11 slots and the arrays become 20.
      if (_cs + _l > _ds) { //コンテナが規定サイズを超えたので再レイアウト
        final int _js = 1 > _cs ? 10 : _ds << 1;
        _h = new int[_js];
        _s = new String[_js];
        if (0 < _cs) { //キャッシュから移送（存在）
          System.arraycopy(fontNameHashKeys, 0, _h, 0, _cs);
          System.arraycopy(fontNameValues, 0, _s, 0, _cs);
        }
        fontNameHashKeys = _h;
        fontNameValues = _s;
        _ds = _js;
      } else { //既存コンテナ使用
        _h = fontNameHashKeys;
        _s = fontNameValues;
      }
      i = _cs;
      //フォント名
      if (1 < _l) { //2つ
        _h[i] = _ae[0].hashCode();
        _s[i++] = new String(_e);
      }
      _h[i] = _e.hashCode();
      // After this write i indexes the last filled slot, so the new count stored below is i + 1,
      // packed under the capacity in the upper 16 bits.
      _s[i] = new String(_e);
      //管理レイヤー
      fontNameManage = _ds << 16 | i + 1;
    }
  }
}
