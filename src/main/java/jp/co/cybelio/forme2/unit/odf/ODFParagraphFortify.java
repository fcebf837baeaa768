/*
 * Adds to ODFCustomValue an update step that synchronises the property with a DOM element.
 */
package jp.co.cybelio.forme2.unit.odf;

import org.w3c.dom.Element;

public interface ODFParagraphFortify extends ODFCustomValue {

  /**
   * ODFProp同期更新
   *
   * @param element 同期対象の要素
   */
  public abstract void update(Element element);

}
