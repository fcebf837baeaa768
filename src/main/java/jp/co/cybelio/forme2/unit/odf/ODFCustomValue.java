package jp.co.cybelio.forme2.unit.odf;

import java.util.List;
import java.util.Map;

public interface ODFCustomValue {

  /**
   * ODFProp同期解除
   *
   * @param element 同期対象の要素
   * @param domedArguments 引き上げ対象になるODF
   */
  public abstract void pullUp(Object element, List domedArguments);

  /**
   * ODFProp同期解除
   *
   * @param element 同期対象の要素
   */
  public abstract void pullUp(Map element);

}
