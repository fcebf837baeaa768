/*
 * Caches parsed OpenTypeKumihan objects as parallel arrays: long keys made of a path hash and a
 * subfont number, and soft references registered with the base class's queue, so collected fonts
 * can drop out. Each public method works under the instance lock, starts from the count
 * processQueue returns, and publishes arrays sized to the new count through setAccessKeys,
 * setArray and setLength. get removes entries whose referent was cleared, together with every
 * other key sharing that reference object, and sets the volatile isGetInstance flag so FontLoader
 * can tell a found entry from a miss.
 */
package jp.co.cybelio.forme.font.ttf.loader;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * マネージャ・コアクラス<br>
 * <br>
 * 可変長コンテナ対応の非同期コアクラスです。<br>
 * <br>
 *
 */
final class OTKManagerAtomic
  extends Atomic.AtomicAbstractCacheMap<
      long[], OpenTypeKumihan> implements OTKManager {

  /**
   * 外部連関コア取得通知フラグ<br>
   * <br>
   */
  private volatile boolean isGetInstance;


  /**
   * コンストラクタ<br>
   * <br>
   * @param _fm FontLoader
   * @param _nor Parallel Engine
   */
  protected OTKManagerAtomic(final OTKManagerImpl _nor,
      final FontLoader _fm) {
    super(_nor.que(), _fm);
    final int _cs = _nor.getLength();
    if (0 < _cs) {
      //拡張サーチ・キー
      final long[] _l;
      // When the impl's arrays have spare slots beyond its count, only the first _cs keys and
      // references are copied, so array lengths equal the count as the methods below expect.
      if (_cs != _nor.currentStack()) {
        _l = new long[_cs];
        System.arraycopy(_nor.keys(), 0, _l, 0, _cs);
        setAccessKeys(_l);
        //CacheUtility...
        final Reference[] __rs = new Reference[_cs];
        System.arraycopy(_nor.caches(), 0, __rs, 0, _cs);
        setArray(__rs);
      } else {
        setAccessKeys(_nor.keys());
        setArray(_nor.caches());
      }
      setLength(_cs);
    }
  }

  @Override
  protected long[] newAccessInstance(final int _size) {
    return new long[_size];
  }


  //OTKManager

  /**
   * 正常な永続コア取得か<br>
   * <br>
   * @return boolean true:true/false:false
   */
  public boolean isGetInstance() {
    return isGetInstance;
  }


  /**
   * 正常な永続コアか<br>
   * <br>
   * @param _bin boolean
   */
  private void setGetInstance(final boolean _bin) {
    isGetInstance = _bin;
  }

  /**
   * TTCOpenType処理<br>
   * (静的ローダー・バイナリ使用版)<br>
   * <br>
   * @param _hKey
   *          キーハッシュ
   * @param _fon
   *          フォント
   * @param _ost
   *          オフセットバイナリ
   * @param _lis
   *          フォントリスト
   */
  public void put(final int _hKey, final byte[] _fon,
      final ULONG[] _ost, final FontList _lis) {
    synchronized (this) {
      //キャッシュ変更契約
      int _cs = processQueue();
      //[ハッシュ群・キャッシュ]
      long[] _h = getAccessKeys();
      Reference[] __rs = getArray();
      int j = 0;
      final int _t = _ost.length;
      boolean _chg = false;
      long _hKey2;
      while (_t > j) {
        // Subfont keys put the 1-based index j + 1 in the low 32 bits, matching
        // FontLoader.loadFont's first key; the third subfont of a file with path hash h gets (h <<
        // 32) | 3.
        _hKey2 = ((long) _hKey) << 32 | (j + 1);
        int i = 0;
        do {
          if (_cs > i) { //ハッシュキー登録済み?
            if (_hKey2 == _h[i]) {
              if (!_chg) { //リサイク
                _chg = true;
              }
              // An existing key is refreshed in place: the subfont is parsed again, listed, and
              // its slot gets a new soft reference while the arrays keep their size.
              final OpenTypeKumihan _otk =
                new OpenTypeKumihan(_fon, (int) _ost[j].get());
              _lis.addFontName(_otk); //フォントリスト登録
              __rs[i] = new SoftReference(_otk, que);
              break;
            }
            ++i;
            continue;
          }
          //[ハッシュ群・キャッシュ...コンテナに登録]
          _chg = true;
          //キャッシュ(コンテナ)テンポラリコンテナ
          final int _js = 1 + _cs; //JustSize
          final Reference[] _rs = newArrayInstance(_js);
          //コンテナにキャッシュから移送
          if (0 < _cs) {
            System.arraycopy(__rs, 0, _rs, 0, _cs);
          }
          //リフレッシュ(コンテナ)
          __rs = _rs;
          final OpenTypeKumihan _otk =
            new OpenTypeKumihan(_fon, (int) _ost[j].get());
          _lis.addFontName(_otk); //リスト登録
          __rs[_cs] = new SoftReference(_otk, que);
          //[ハッシュ群]
          //テンポラリコンテナ
          final long[] _ll = new long[_js];
          if (0 < _cs) { //キャッシュから移送（存在）
            System.arraycopy(_h, 0, _ll, 0, _cs);
          }
          //リフレッシュ
          _h = _ll;
          //登録
          _h[_cs] = _hKey2;
          ++_cs;
          break;
        } while (true);
        ++j;
      }
      //[契約代入]
      if (_chg) { //リサイク
        setAccessKeys(_h);
        setArray(__rs);
        setLength(_cs);
      }
    }
  }

  /**
   * OpenType永続コア登録処理<br>
   * (コア回収Ver.)<br>
   * <br>
   * @param _ffp ハッシュキー(TTC)
   * @param _otk otk
   */
  public void putOpenType(
      final long _ffp, final OpenTypeKumihan _otk) {
    synchronized (this) {
      //キャッシュ変更契約
      int _cs = processQueue();
      //[空リスト]
      if (1 > _cs) {
        //[ハッシュ群]
        final long[] _ll = new long[1];
        _ll[0] = _ffp; //0
        setAccessKeys(_ll);
        //[キャッシュ(コンテナ)][初回登録]
        final Reference[] _rs = newArrayInstance(1);
        _rs[0] = new SoftReference(_otk, que); //0
        setArray(_rs); //reassign
        setLength(1);
        return;
      }
      //[他データ保有]
      //[ハッシュ群・キャッシュ]
      long[] _h = getAccessKeys();
      Reference[] _rs = getArray();
      int i = 0;
      do {
        if (_ffp == _h[i]) {
          Reference _r = _rs[i];
          // The old reference is cleared and enqueued at once, then its slot is removed by
          // shifting later entries left.
          _r.clear();
          _r.enqueue(); //早期回収
          final int m = --_cs;
          //コンテナの整列
          if (m > i) {
            //後続を詰める
            System.arraycopy(_h, i + 1, _h, i, m - i); //ICB=0
            System.arraycopy(_rs, i + 1, _rs, i, m - i); //CC
          }
          //最終の参照値を除去
          _rs[m] = null;
          //同じ参照を持つINDEXを検索
          int _s = -1; //未設定
          // add can store one reference under two keys; if another slot still holds the old
          // reference its index is found so it can share the replacement.
          if (0 < m) {
            i = 0;
            do {
              if (_r == _rs[i++]) {
                _s = i - 1; //HIT
                break;
              }
            } while (m > i);
          }
          _r = null;
          // The count stays the same but _ffp moves to the end: keys [A, B, C] with putOpenType(A)
          // become [B, C, A].
          final int _ss = _cs + 1;
          final long[] _ll = new long[_ss];
          //キーを末尾に再登録
          _ll[_cs] = _ffp;
          System.arraycopy(_h, 0, _ll, 0, _cs);
          //クローズ(リフレッシュ)
          _h = null;
          setAccessKeys(_ll);
          //キャッシュ(コンテナ)
          final Reference[] __rs = newArrayInstance(_ss);
          final SoftReference _br = new SoftReference(_otk, que);
          __rs[_cs] = _br; //置き換え
          System.arraycopy(_rs, 0, __rs, 0, _cs);
          //クローズ
          _rs = null;
          // With keys K1 and K2 sharing reference r, replacing K2 leaves K1 at its index pointing
          // at the new reference too.
          if (-1 < _s) {
            //[同じ参照を持つINDEXも差し替え]
            __rs[_s] = _br; //INDEX補正
          }
          setArray(__rs); //reassign
          setLength(_ss);
          return;
        }
        ++i;
      } while (_cs > i);
      //未登録キー
      //[ハッシュ群]
      final int _ss = 1 + _cs;
      final long[] _ll = new long[_ss];
      _ll[_cs] = _ffp;
      System.arraycopy(_h, 0, _ll, 0, _cs);
      //クローズ
      _h = null;
      setAccessKeys(_ll);
      //CacheContainer
      final Reference[] __rs = newArrayInstance(_ss);
      __rs[_cs] = new SoftReference(_otk, que);
      System.arraycopy(_rs, 0, __rs, 0, _cs);
      //クローズ
      _rs = null;
      setArray(__rs);
      setLength(_ss);
    }
  }

  /**
   * OpenTypeインスタンス接続認証処理<br>
   * (コア回収Ver.)<br>
   * <br>
   * @param _ffp1 ハッシュキー(OTKT)
   * @param _ffp2 ハッシュキー(TTC)
   * @param _otk その他くみOTK
   * @param _br その他くみOTKがコアか
   * @param _bfr その他vs単数OTKか
   */
  public void add(final long _ffp1, final long _ffp2,
      final OpenTypeKumihan _otk, final boolean _br,
      final boolean _bfr) {
    synchronized (this) {
      //キャッシュ変更契約
      int _cs = processQueue();
      //ハッシュキー登録
      final int _js = _cs + (true != _bfr ? 1 : 2); //JustSize
      final long[] _l = new long[_js];
      _l[_cs] = _ffp1; //0
      if (0 < _cs) {
        System.arraycopy(getAccessKeys(), 0, _l, 0, _cs);
      }
      //[Object...empty...キャッシュ]
      final Reference[] _rs = newArrayInstance(_js);
      // A null slot records a subfont index past the collection's table; get treats it as found
      // and returns null.
      _rs[_cs] = true != _br ? null : new SoftReference(_otk, que); //0
      if (0 < _cs) {
        System.arraycopy(getArray(), 0, _rs, 0, _cs);
      }
      if (true == _bfr) {
        //連数ファイル登録(同じ参照を共有)
        _l[++_cs] = _ffp2;
        // For a single font the second slot receives the same SoftReference object, so both keys
        // clear together; with 3 entries the keys land at 3 and 4 and refs[3] == refs[4].
        System.arraycopy(_rs, _cs - 1, _rs, _cs, 1);
      }
      //クローズ
      setAccessKeys(_l);
      setArray(_rs);
      setLength(_js);
    }
  }

  /**
   * OpenTypeキャッシュ取得処理<br>
   * (コア回収Ver.)<br>
   * <br>
   * @param _ffp1 ハッシュキー(OTTO単体)
   * @param _ffp2 ハッシュキー(TTC)
   * @return 取得OTKT
   */
  public OpenTypeKumihan get(
      final long _ffp1, final long _ffp2) {
    synchronized (this) {
      int _cs = processQueue();
      if (1 > _cs) {
        return null;
      }
      int i = 0; //starting point
      final long[] _h = getAccessKeys();
      final Reference[] _rs = getArray();
      do {
        final long _s = _h[i];
        final Reference _r;
        if (_ffp1 == _s) {
          _r = _rs[i];
          // A matched null slot counts as found, so the flag is set even though null is returned.
          if (null == _r) { //参照先無し
            setGetInstance(true); //インスタンス取得
            return null;
          }
          final OpenTypeKumihan _eot = (OpenTypeKumihan) _r.get();
          if (null != _eot) { //参照有り
            setGetInstance(true); //インスタンス取得
            return _eot;
          }
        } else if (_ffp2 == _s) {
          //OTK(TTC)であり、OK?
          _r = _rs[i];
          if (null == _r) { //参照先無し
            setGetInstance(true); //インスタンス取得
            return null;
          }
          final OpenTypeKumihan _eot = (OpenTypeKumihan) _r.get();
          if (null != _eot) { //参照有り
            setGetInstance(true); //インスタンス取得
            return _eot;
          }
        } else {
          if (_cs <= ++i) { //該当キー無し
            break;
          }
          continue;
        }
        //参照先が回収済みなので、同じ参照を持つキーごと取り除く
        if (2 <= _cs) {
          // Reached only when a key matched but its referent was cleared: the entry is removed,
          // then the scan restarts to remove any other slot with the same reference, so keys [X,
          // Y] sharing r end with an empty table.
          removal: while (true) {
            if (i < --_cs) {
              final int _move = _cs - i;
              System.arraycopy(_h, i + 1, _h, i, _move);
              System.arraycopy(_rs, i + 1, _rs, i, _move);
            }
            _rs[_cs] = null;
            if (0 >= _cs) {
              break;
            }
            i = 0;
            do {
              if (_r == _rs[i]) {
                continue removal;
              }
            } while (_cs > ++i);
            break;
          }
          // The shortened prefixes are copied into arrays of the exact remaining length before
          // publishing.
          final long[] _ll = new long[_cs];
          System.arraycopy(_h, 0, _ll, 0, _cs);
          setAccessKeys(_ll);
          final Reference[] __rs = newArrayInstance(_cs);
          System.arraycopy(_rs, 0, __rs, 0, _cs);
          setArray(__rs);
          setLength(_cs);
        } else { //単独キー...参照先リセット
          // With a single entry the cache is simply reset to empty.
          setArray(null);
          setAccessKeys(null);
          setLength(0);
        }
        break;
      } while (true);
    }
    // Every miss, including a cleared entry, leaves the flag false, which makes FontLoader read
    // and parse the file.
    if (true == isGetInstance()) { //インスタンス取得あり?
      //取得通知リセット
      setGetInstance(false);
    }
    //取得は出来ていません
    return null;
  }
}
