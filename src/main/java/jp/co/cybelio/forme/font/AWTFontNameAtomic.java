/*
 * Holds a published copy of the font-name table built by FontNamesImpl, as parallel arrays of name
 * hash codes and mapped names kept through the Atomic base class. The constructor seeds both
 * arrays from the impl's packed count. Lookups scan the hash array in order for the name's hash
 * code. Registration appends whatever AtomicHashArray.addAll returns after the current values,
 * publishing a new names array instead of writing into the old one.
 */
package jp.co.cybelio.forme.font;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * フォント名<br>
 * <br>
 * 変更ロック永続コアクラスです。<br>
 *
 */
final class AWTFontNameAtomic extends Atomic<String[]> implements AWTFontName {

  /**
   * フォント名のHashKey群<br>
   */
  private final Atomic.AtomicHashArray fontNameHashKeys;


  /**
   * コンストラクタ<br>
   * <br>
   * (※既存フォント名群を変換登録します)<br>
   *
   * @param _nor 提携フォント名群
   */
  public AWTFontNameAtomic(final FontNamesImpl _nor) {
    final int _ds = _nor.fontNameManage;
    // fontNameManage packs the slot capacity in its upper 16 bits and the entry count in its lower
    // 16; shifting left and then unsigned right by 16 keeps only the count, e.g. 0x00140003 gives
    // 3.
    final int _cs = _ds << 16 >>> 16;
    if (0 < _cs) {
      //既存リストよりHashKeyのみを抽出、フォント名リストへコピー移送
      final int[] _hks;
      final String[] _fs;
      // When capacity equals count the impl's arrays have no spare slots and are used as they are;
      // otherwise only the first _cs entries are copied, so array lengths match the length set
      // below.
      if (_ds >>> 16 == _cs) {
        _hks = _nor.fontNameHashKeys;
        _fs = _nor.fontNameValues;
      } else {
        _hks = new int[_cs];
        System.arraycopy(_nor.fontNameHashKeys, 0, _hks, 0, _cs);
        _fs = new String[_cs];
        System.arraycopy(_nor.fontNameValues, 0, _fs, 0, _cs);
      }
      //フォント名リスト
      fontNameHashKeys = new Atomic.AtomicHashArray(
          _hks, _cs);
      //フォント名群
      setArray(_fs);
      setLength(_cs);
    } else {
      fontNameHashKeys = new Atomic.AtomicHashArray();
    }
  }

  @Override
  protected String[] newArrayInstance(final int _size) {
    return new String[_size];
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
    if (null != _name) { //フォント名がnullのときは終了
      final int _cs = getLength();
      if (0 < _cs) {
        final Atomic.AtomicHashArray _fs = fontNameHashKeys;
        int i = 0;
        // The hash is taken from _name itself; the first index whose stored hash matches selects
        // the value at the same index in the names array.
        final int _h = _name.hashCode();
        do {
          if (_fs.get(i++) == _h) {
            return getArray()[i - 1];
          }
        } while (_cs > i);
      }
    }
    // A null name, or a name whose hash is not stored, comes back unchanged.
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
    // With {"A", "B"} both hash("A") and hash("B") map to "B"; a one-element array has no second
    // name, so _e is null and nothing is stored.
    final String[] _ae = {_names[0], 1 < _names.length ? _names[1] : null};
    final String _n = 1 < _names.length ? _ae[1] : _ae[0];
    if (null == _n) { //外部名nullなら登録しません
      return;
    }
    final String _e = _ae[1]; //組版名nullなら登録しません
    if (null != _e) {
      final int _l = null != _ae[0] ? 2 : 1; //2つ?1つ?
      final int[] _h = new int[_l];
      final String[] _s = new String[_l];
      int _i = 0;
      //フォント名
      if (1 < _l) { //2つ
        _h[_i] = _ae[0].hashCode();
        _s[_i++] = new String(_e);
      }
      _h[_i] = _e.hashCode();
      _s[_i++] = new String(_e);

      final Atomic.AtomicHashArray _hs = fontNameHashKeys;
      final String[] _rs = Atomic.AtomicHashArray.addAll(
          _hs, _h, _s, String.class, _i);

      // Only the strings addAll returns are appended after the existing values; an empty result
      // leaves the table as it is.
      final int _ds = _rs.length;
      if (0 < _ds) {
        final String[] _fn = getArray();
        final int _cs = getLength();
        final String[] _as = new String[_cs + _ds];
        if (0 < _cs) {
          System.arraycopy(_fn, 0, _as, 0, _cs);
        }
        System.arraycopy(_rs, 0, _as, _cs, _ds);
        setArray(_as);
        setLength(_cs + _ds);
      }
    }
  }
}
