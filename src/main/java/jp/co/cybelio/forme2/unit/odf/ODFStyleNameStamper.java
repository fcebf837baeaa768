package jp.co.cybelio.forme2.unit.odf;

/**
 * Item要素に対するwriter-styleとparagraph-style取得
 */
@Deprecated
public interface ODFStyleNameStamper {

  /**
   * 引数に対するODFスタイル名を文字列化
   *
   * @param code Forme記載のODF種別値
   * @return ODFスタイル名
   */
  public abstract String toStyleName(int code);

}
