/*
 * Compares an assist map against a target map and returns the result as a boolean.
 */
package jp.co.cybelio.forme2.unit.odf;

import java.util.Map;

public interface ODFPropertyComparator {

  public boolean compareProperties(Map assist, Map target) throws IllegalArgumentException;

}
