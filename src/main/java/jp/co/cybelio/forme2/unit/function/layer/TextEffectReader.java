/*
 * Declares loading of properties from a DOM Element into local and custom maps over a start-to-end
 * range.
 */
package jp.co.cybelio.forme2.unit.function.layer;

import java.util.Map;

import org.w3c.dom.Element;

public interface TextEffectReader {

  public void toOptimumCustoms(Map custom);

  public void loadProperties(Element element, Map local, Map custom, int start, int end);

  public void extendDuration(Map local, Map custom, int start, int end);

}
