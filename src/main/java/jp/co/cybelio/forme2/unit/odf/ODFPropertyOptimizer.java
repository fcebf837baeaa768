package jp.co.cybelio.forme2.unit.odf;

import java.util.Map;

public interface ODFPropertyOptimizer {

  /**
   * 不要なプロパティを取り除く。
   *
   * @param properties ODF形式プロパティ
   * @throws Exception プロパティ整理中に問題発生
   */
  public abstract void removeGarbageProperty(Map properties) throws Exception;

}
