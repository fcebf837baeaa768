package jp.co.cybelio.forme.font.ttf.loader;

import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;

/**
 * OpenType永続連関クラス<br>
 * コア回収Ver.<br>
 *
 */
interface OTKManager {

  /**
   * 正常な永続コア取得か<br>
   *
   * @return boolean true:true/false:false
   */
  public boolean isGetInstance();

  /**
   * TTCOpenType処理<br>
   * (静的ローダー・バイナリ使用版)<br>
   *
   * @param _hKey
   *          ハッシュキー
   * @param _fon
   *          TrueFont<br>
   * @param _ost
   *          OffsetTable<br>
   * @param _lis
   *          フォントリスト<br>
   */
  public void put(final int _hKey, final byte[] _fon,
      final ULONG[] _ost, final FontList _lis);

  /**
   * OpenType永続コア登録処理<br>
   *
   * @param _ffp ハッシュキー(OTKT)
   * @param _otk otk
   */
  public void putOpenType(
      final long _ffp, final OpenTypeKumihan _otk);

  /**
   * OpenTypeインスタンス接続認証処理<br>
   *
   * @param _ffp1 ハッシュキー(OTKT単体)
   * @param _ffp2 ハッシュキー(TTC)
   * @param _otk その他くみOTK
   * @param _br その他くみOTKがコアか
   * @param _bfr その他vs単数OTKか
   */
  public void add(final long _ffp1, final long _ffp2,
      final OpenTypeKumihan _otk, final boolean _br,
      final boolean _bfr);

  /**
   * OpenTypeキャッシュ取得処理<br>
   * (コア回収Ver.)<br>
   * <br>
   * @param _ffp1 ハッシュキー(OTKT単体)
   * @param _ffp2 ハッシュキー(TTC単体)
   * @return 取得OTKT
   */
  public OpenTypeKumihan get(
      final long _ffp1, final long _ffp2);

  /**
   * コア・コンテナ長
   *
   * @return 現在の許可コンテナ長
   */
  public int getLength();
}
