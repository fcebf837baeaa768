/*
 * Reports the available format names, the current format name and alternative values.
 */
package jp.co.cybelio.forme2.unit.odf;

public interface ODFMultiFormat {

  public String[] formatNames();

  public String nowFormatName();

  public String[] alternativeValue();

}
