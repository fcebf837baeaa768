package jp.co.cybelio.forme2.unit.control;

import jp.co.cybelio.forme2.item.region.TextArea;

import org.w3c.dom.Document;

public interface TextAreaMeetsODF {

  /**
   * TextAreaをセットする。
   *
   * @param area TextArea
   */
  public abstract void setTextArea(TextArea area);

  /**
   * オブジェクトを交換する。
   *
   * @param from 変換元 Object
   *
   * @return 変換先 Object
   */
  public abstract Object transchange(Object from);

  /**
   * ODF形式で保存する。
   *
   * @param node ノード
   *
   * @throws Exception 保存例外
   */
  public abstract void saveODF(Document node) throws Exception;

}
