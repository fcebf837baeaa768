package jp.co.cybelio.forme2.unit.function.layer;

import java.util.Collection;
import java.util.Map;

import jp.co.cybelio.forme2.unit.odf.ODFPropertyBuilder;

public interface TextLayerMapper extends ODFPropertyBuilder {

  /**
   * プロパティリストを書き出す。
   *
   * @param objects プロパティを持って情報オブジェクト
   * @return プロパティマップ
   * @throws Exception 書き出しエラー
   */
  public abstract Map pulloutProperties(Collection objects) throws Exception;

}
