package jp.co.cybelio.forme.core;

/**名前空間を定義するクラス*/
public interface NameSpace {
  /**URI*/
  public static final String URI = "http://wiki.typesetter.example/kumihan/";
  /**prefix*/
  public static final String PREFIX = "fff";
}
