/*
 * Declares a factory from text and an int array, with value and bound accessors.
 */
package jp.co.cybelio.forme2.unit.layer.text;

public interface CustomLayerHelper {

  public Object newInstance(CharSequence text, int[] duration);

  public CharSequence value();

  public int[] bound();

}
