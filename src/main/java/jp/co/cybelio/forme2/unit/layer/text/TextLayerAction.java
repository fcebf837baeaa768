package jp.co.cybelio.forme2.unit.layer.text;

import org.w3c.dom.Element;

public interface TextLayerAction {

  /**
   * 特定の名前を持つユーザフィールド、あるいはdurationに対して値を設定する。
   * @param name 名前
   * @param newValue 新しい値
   */
  public abstract void setTextLayerValue(String name, CharSequence newValue);

  /**
   * Unlike the name-based setter, this Element overload may throw any checked Exception.
   */
  public void setTextLayerValue(Element element) throws Exception;

  /**
   * 特定の名前を持つユーザフィールド、あるいはdurationの値を取得する。
   *
   * @param name 名前
   * @return 値
   */
  public abstract String getTextLayerValue(String name) throws Exception;

}
