package jp.co.cybelio.forme2.unit.control;

public interface UnitConverter {

  /**
   * 外部単位を内部単位に変換する。
   * @param value 値
   * @return 変換後の値
   */
  public abstract String toConfigValue(double value);

}
