/*
 * Reads and replaces a text property map through a getter and setter pair.
 */
package jp.co.cybelio.forme2.unit.item.text;

import java.util.Map;

public interface TextEffectSilhouette {

  public Map textProperty();

  public void setTextProperty(Map textProp);

}
