/*
 * Loads font files into bytes and keeps parsed OpenTypeKumihan objects in a process-wide cache
 * reached through the static OTK_MANAGER. Instance methods call processSync and then forward to
 * getSelector, which starts as an OTKManagerImpl and is later an OTKManagerAtomic seeded from that
 * impl. loadFontName registers every font of a file with a FontList up front, while loadFont looks
 * a font up by path and collection index and reads and parses the file only on a miss. Both static
 * entry points hold the OTK_MANAGER lock around the cache, and loadFont relies on get and
 * isGetInstance running under that one lock.
 */
package jp.co.cybelio.forme.font.ttf.loader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import jp.c2software.documentparser.fonts.BaseType;
import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.c2software.documentparser.fonts.opentype.type.structure.TtcHeader;
import jp.c2software.documentparser.util.ResourceLoader;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * マネージャクラス<br>
 * <br>
 * 永続リスナクラスです。<br>
 * <br>
 * 外部OTKを管理し、コア回収サービスを提供するクラスです。<br>
 * <br>
 * OpenTypeクロージャ版<br>
 * (コア回収Ver.)<br>
 * <br>
 * ttcハッシュ融合型アクセス・キャッシュ戦略(OTK)<br>
 * <br>
 *
 */
public class FontLoader
  extends Atomic.AccessSelector<OTKManager> implements OTKManager {

  /**TTCファイルチェック用*/
  private static final int TRUE_TYPE_COLLECTION_FILE;
  /**OTFファイルチェック用*/
  private static final int OPEN_TYPE_FILE;
  /**コア・マネージャ*/
  private static final OTKManager OTK_MANAGER;

  static {
    TRUE_TYPE_COLLECTION_FILE = "ttcf".hashCode();
    OPEN_TYPE_FILE = "OTTO".hashCode();
    OTK_MANAGER = new FontLoader();
  }

  /**
   * コンストラクタ<br>
   *
   */
  private FontLoader() {
  }

  @Override
  protected OTKManager createSelector() {
    return new OTKManagerImpl();
  }

  @Override
  protected OTKManager createAtomicSelector() {
    return new OTKManagerAtomic((OTKManagerImpl) getSelector(), this);
  }

  //OTKManager
  /**
   * 正常な永続コア取得か<br>
   * <br>
   * @return boolean true:true/false:false
   */
  public boolean isGetInstance() {
    processSync();
    return getSelector().isGetInstance();
  }

  /**
   * TTCOpenType処理<br>
   * (コア・バイナリ使用版)<br>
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
    processSync();
    getSelector().put(_hKey, _fon, _ost, _lis);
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
    processSync();
    getSelector().putOpenType(_ffp, _otk);
  }

  /**
   * OpenTypeインスタンス接続認証処理<br>
   * (コア回収Ver.)<br>
   * <br>
   * @param _ffp1 ハッシュキー(OTKT単体)
   * @param _ffp2 ハッシュキー(TTC)
   * @param _otk その他くみOTK
   * @param _br その他くみOTKがコアか
   * @param _bfr その他vs単数OTKか
   */
  public void add(final long _ffp1, final long _ffp2,
      final OpenTypeKumihan _otk, final boolean _br,
      final boolean _bfr) {
    processSync();
    getSelector().add(_ffp1, _ffp2, _otk, _br, _bfr);
  }

  /**
   * OpenTypeキャッシュ取得処理<br>
   * (コア回収Ver.)<br>
   * <br>
   * @param _ffp1 ハッシュキー(OTKT単体)
   * @param _ffp2 ハッシュキー(TTC)
   * @return 取得OTKT
   */
  public OpenTypeKumihan get(
      final long _ffp1, final long _ffp2) {
    processSync();
    return getSelector().get(_ffp1, _ffp2);
  }

  /**
   * コア・コンテナ長
   * <br>
   *
   */
  public int getLength() {
    processSync();
    return getSelector().getLength();
  }


  /**
   * フォント名をロード<br>
   * <br>
   * フォント名をリストに、フォントをキャッシュに登録します。<br>
   *
   * @param _fos (フォント種別群)
   * @param _pat フォントパス
   * @param _isc 外部リソースフォントか
   * @exception IllegalFontPathException 読み込みに失敗した場合
   */
  public static void loadFontName(
      final FontList _fos, final String _pat,
      final boolean _isc) {
    final byte[] _fon;
    try {
      // With _isc set the path is taken as a jar URL and the part after "!/" is loaded through the
      // context class loader, e.g. "jar:file:/f.jar!/fonts/a.ttc" reads "fonts/a.ttc"; otherwise
      // it is opened as a local file.
      _fon = loadBytes(
          true != _isc ? new FileInputStream(_pat)
                       : Thread.currentThread().getContextClassLoader()
                           .getResource(_pat.substring(_pat.indexOf('!') + 2))
                           .openStream());
    } catch (final IOException pio) {
      throw new IllegalFontPathException(pio);
    }
    //Collection or Object/2.0?
    final BaseType _bas = new BaseType(_fon, 0, 4);
    // The first four bytes select the format by string hash: "ttcf" marks a collection, "OTTO" a
    // CFF OpenType font, and a 16.16 value of 1.0 the TrueType sfnt version; any other file is
    // skipped without error.
    final int _hKey = _bas.toString().hashCode(); //OTTO
    final int _hex = _pat.hashCode();
    // Every subfont of a collection is parsed and registered by put, keyed by the path hash and
    // the 1-based subfont number.
    if (TRUE_TYPE_COLLECTION_FILE == _hKey) {
      final ULONG[] _ost = new TtcHeader(_fon, 0)._OffsetTable;
      //[スレッドセーフ]
      synchronized (OTK_MANAGER) {
        OTK_MANAGER.put(_hex, _fon, _ost, _fos);
      }
    } else if (OPEN_TYPE_FILE == _hKey || 1D == _bas.toFixed16DOT16()) {
      //コア・フォント名キャッシュ登録
      final long _ffp = (long) _hex << 32 | Integer.MAX_VALUE * 2L + 1L;
      // The key holds the path hash in the upper 32 bits and 0xFFFFFFFF (Integer.MAX_VALUE * 2L +
      // 1) in the lower, the same second key loadFont builds.
      final OpenTypeKumihan _otk = new OpenTypeKumihan(_fon, 0);
      _fos.addFontName(_otk);
      synchronized (OTK_MANAGER) { //スレッド・セーフ
        OTK_MANAGER.putOpenType(_ffp, _otk);
      }
    }
  }

  /**
   * フォントキャッシュにロードして取得処理<br>
   * <br>
   * アクセス・キーとして組版フォントでない<br>
   * 関連キーが登録されるので注意です。<br>
   * <br>
   * @param _pat フォントパス
   * @param _ofl TTCキー
   * @return OTKインスタンス
   */
  public static OpenTypeKumihan loadFont(
      final String _pat, final int _ofl) {

    final int _hex = _pat.hashCode();
    // _ffp1 carries the 1-based collection index in its low 32 bits, e.g. index 2 for path hash h
    // gives (h << 32) | 2.
    final long _ffp1 = (long) _hex << 32 | _ofl; //単体OTF
    final long _ffp2 = (long) _hex << 32 | Integer.MAX_VALUE * 2L + 1L; //連関ファイル
    //[スレッドセーフ]
    synchronized (OTK_MANAGER) {
      OpenTypeKumihan _otk = OTK_MANAGER.get(_ffp1, _ffp2);
      // A true flag means get matched a kept entry, so a null _otk here is a cached "no such
      // subfont" result, not a miss.
      if (true == OTK_MANAGER.isGetInstance()) {
        return _otk;
      }
      //永続コアではありません。
      final int _pos = _pat.indexOf(':');
      final byte[] _fon;
      try {
        // A path with ':' at index 3 starting "jar" is a class-path resource: after "!/" through
        // the context class loader, otherwise with its first six characters dropped, relative to
        // this class.
        if (3 == _pos
            && 'j' == _pat.charAt(0)
            && 'a' == _pat.charAt(1)
            && 'r' == _pat.charAt(2)) {
          //getResource...
          _fon = loadBytes(-1 != _pat.indexOf('!')
              ? Thread.currentThread().getContextClassLoader()
                  .getResource(_pat.substring(_pat.indexOf('!') + 2)).openStream()
              : FontLoader.class.getResourceAsStream(_pat.substring(6)));
        } else {
          // Other paths are decoded as UTF-8 and their scheme checked case-insensitively: "jar:"
          // goes to ResourceLoader, "file:", "ftp:", "http:" and "https:" open as URLs, anything
          // else as a local file; the path needs at least three characters since charAt(2) is read
          // unconditionally.
          final String _fons = URLDecoder.decode(_pat, "UTF-8");
          final String _f = _fons.toLowerCase();
          final int _i = _f.indexOf(':');
          final char _c1 = _f.charAt(0), _c2 = _f.charAt(1), _c3 = _f.charAt(2);
          final char _c4 = 3 < _i ? _f.charAt(3) : '\0';
          _fon = 3 == _i
              && 'j' == _c1
              && 'a' == _c2
              && 'r' == _c3
              ? ResourceLoader.load(_fons)
              : loadBytes(4 == _i
                      && 'f' == _c1 && 'i' == _c2 && 'l' == _c3 && 'e' == _c4
                  || 3 == _i
                      && 'f' == _c1 && 't' == _c2 && 'p' == _c3
                  || 5 == _i
                      && 'h' == _c1 && 't' == _c2 && 't' == _c3 && 'p' == _c4
                      && 's' == _f.charAt(4)
                      || 4 == _i
                      && 'h' == _c1 && 't' == _c2 && 't' == _c3 && 'p' == _c4
                  ? new URL(_fons).openStream() //java.net
                  : new DataInputStream(new FileInputStream(_fons)));
        }
      } catch (final IOException pio) {
        throw new IllegalFontPathException(pio);
      }
      //Collection or Object?
      final BaseType _bas = new BaseType(_fon, 0, 4);
      final int _hKey = _bas.toString().hashCode();
      final boolean _br;
      final boolean _bfr;
      if (TRUE_TYPE_COLLECTION_FILE == _hKey) { //ttc...
        final ULONG[] _ost = new TtcHeader(_fon, 0)._OffsetTable;
        // _ofl is 1-based, so index 2 reads the second offset; an index past the table stores a
        // null entry that later lookups return without reading the file.
        if (_ost.length < _ofl) {
          _br = false;
          _bfr = false;
          _otk = null;
        } else {
          //サブ・オブジェクト生成
          _br = true;
          _bfr = false;
          _otk = new OpenTypeKumihan(_fon, (int) _ost[_ofl - 1].get());
        }
      } else if (OPEN_TYPE_FILE == _hKey //otto...
          || 1D == _bas.toFixed16DOT16()) {
        // A single font is cached under both keys sharing one reference, so any index for this
        // path later finds it through _ffp2.
        _br = true;
        _bfr = true;
        //単体ファイルを指している事を通知
        _otk = new OpenTypeKumihan(_fon, 0);
      } else {
        // Unrecognized formats cache nothing, so each such call reads the file again.
        return null; //対応外
      }
      //[ハッシュ融合]
      OTK_MANAGER.add(_ffp1, _ffp2, _otk, _br, _bfr);
      return _otk;
    }
  }


  /**
   * [最終バイト配列]<br>
   * <br>
   * ストリームを最後まで読み込み、閉じます。<br>
   *
   * @param _inp 入力ストリーム
   * @return 読み込んだバイト配列
   */
  private static byte[] loadBytes(
      final InputStream _inp)
  throws IOException, OutOfMemoryError {
    final InputStream _i;
    if (true == _inp instanceof BufferedInputStream) {
      _i = _inp;
    } else {
      _i = new BufferedInputStream(_inp);
    }
    int i = 0;
    int _l = 1024;
    // The buffer starts at 1024 bytes and doubles whenever a read fills it; a 1500-byte stream
    // grows it to 2048 and the result is trimmed to exactly 1500 bytes.
    byte[] _ss = new byte[_l];
    try {
      do {
        //バッファの空き分だけ読み込む
        final int _lc = _i.read(_ss, i, _l - i);
        if (0 > _lc) { //lastbyte
          if (_l == i) {
            return _ss;
          }
          final byte[] _a2 = new byte[i];
          System.arraycopy(_ss, 0, _a2, 0, i);
          return _a2;
        }
        //更新R-位置
        i += _lc;
        if (_l == i) { //バッファが満杯なので倍に拡張
          final byte[] _a1 = new byte[_l <<= 1];
          System.arraycopy(_ss, 0, _a1, 0, i);
          _ss = _a1;
        }
      } while (true);
    } finally {
      // The stream passed in is closed here even on failure, and close errors are ignored.
      try { _i.close(); } catch (final IOException _x) {}
    }
  }


  /**非正規ファイルパス例外*/
  public static final class IllegalFontPathException
      extends RuntimeException {
    /**
     * Constructor with IOException<br>
     * <br>
     */
    public IllegalFontPathException(final IOException pio) {
      super("FONT ERROR: Invalid path in [Forme.FontPath]... caused by:".concat(
          String.valueOf(pio.getMessage())), pio);
    }

    @Override
    public Throwable fillInStackTrace() {
      // The superclass method is not called, so no stack is captured; the wrapped IOException
      // keeps its own trace.
      return null;
    }

    @Override
    public String toString() {
      return getMessage();
    }
  }
}
