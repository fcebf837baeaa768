/*
 * Declares one callback that updates state from a DOM element and an object map.
 */
package jp.co.cybelio.forme2.unit.function.struct;

import java.util.Map;

import org.w3c.dom.Element;

public interface ParagraphImplReader {

  public void updateFromElement(Element fnode, Map objects);

}
