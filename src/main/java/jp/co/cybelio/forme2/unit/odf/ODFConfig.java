/*
 * A named configuration entry holding a value of type T, with a shared title constant, its own
 * config title and a container name.
 */
package jp.co.cybelio.forme2.unit.odf;

public interface ODFConfig <T> {

  public static final String TITLE = "configuration-settings";

  public void setName(String newName);

  public String name();

  public void setValue(T configValue);

  public String configTitle();

  public T configValue();

  public String containerName();

}
