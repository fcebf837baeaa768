/*
 * Exposes a document's text and paragraph properties as two untyped maps.
 */
package jp.co.cybelio.forme2.unit.item.core;

import java.util.Map;

public interface DocumentConcept {

  public Map textProperty();

  public Map paragraphProperty();

}
