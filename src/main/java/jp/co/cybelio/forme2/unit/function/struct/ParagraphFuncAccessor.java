/*
 * Declares one method that returns the enabled paragraph functions as a raw list.
 */
package jp.co.cybelio.forme2.unit.function.struct;

import java.util.List;

public interface ParagraphFuncAccessor {

  public List getEnableFunc();

}
