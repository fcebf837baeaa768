/*
 * Declares a factory that creates an object from a node name.
 */
package jp.co.cybelio.forme2.unit.function.struct;

public interface ParagraphFunctionHelper {

  public Object newInstance(String nodeName);

}
