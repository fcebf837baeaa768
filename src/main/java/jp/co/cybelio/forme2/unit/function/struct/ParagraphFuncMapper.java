/*
 * Adds to the property builder an overload that pulls a property map from a document concept root
 * instead of a plain map.
 */
package jp.co.cybelio.forme2.unit.function.struct;

import java.util.Map;

import jp.co.cybelio.forme2.unit.item.core.DocumentConcept;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyBuilder;

public interface ParagraphFuncMapper extends ODFPropertyBuilder {

  public Map pulloutProperties(DocumentConcept root) throws Exception;

}
