/*
 * Builds a result property map from a map of individual properties, and may throw.
 */
package jp.co.cybelio.forme2.unit.odf;

import java.util.Map;

public interface ODFPropertyBuilder {

  public Map pulloutProperties(Map individualProperties) throws Exception;

}
