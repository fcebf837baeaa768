/*
 * Declares lookup of a property Map by index, which may throw.
 */
package jp.co.cybelio.forme2.unit.odf;

import java.util.Map;

public interface ODFPropertySequence {

  public Map propertyAt(int index) throws Exception;

}
