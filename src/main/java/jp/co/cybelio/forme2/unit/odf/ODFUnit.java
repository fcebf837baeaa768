/*
 * A serializable base ODF unit whose only operation sets a string value.
 */
package jp.co.cybelio.forme2.unit.odf;

import java.io.Serializable;

public interface ODFUnit extends Serializable {

  public void setValue(String str);

}
