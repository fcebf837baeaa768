/*
 * Joins CharSequence with ODFTextPropertySequence into one text type, adding a setter for the
 * enabled layer names list that may throw.
 */
package jp.co.cybelio.forme2.unit.item.text;

import java.util.List;

import jp.co.cybelio.forme2.unit.odf.ODFTextPropertySequence;

public interface TextCastReference extends ODFTextPropertySequence, CharSequence{

  /**
   * ユーザフィールドの値リストを変更する。
   * @param list ユーザフィールドのリスト
   * @throws Exception 変更中に例外が発生した
   */
  public abstract void setEnableLayerNames(List list) throws Exception;

}
