/*
 * Declares one method that applies a BoundingAbility layer to the implementor.
 */
package jp.co.cybelio.forme2.unit.function.layer;

import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

public interface TextLayerCommitter {

  public void adhibitLayer(BoundingAbility layer);

}
