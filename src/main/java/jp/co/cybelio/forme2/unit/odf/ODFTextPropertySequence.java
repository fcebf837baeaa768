/*
 * Extends the property sequence with its underlying text and a split of that sequence into a list.
 */
package jp.co.cybelio.forme2.unit.odf;

import java.util.List;

public interface ODFTextPropertySequence extends ODFPropertySequence {

  public CharSequence text() throws Exception;

  public List split() throws Exception;

}
