package jp.co.cybelio.forme2.unit.function.region.text;

public interface WritingModeCoordinator {

  /**
   * 記述方向を水平にする
   *
   * @return true = 変更した false = 変えてない
   */
  public abstract boolean toHorizontal();

  /**
   * 記述方向を垂直にする
   *
   * @return true = 変更した false = 変えてない
   */
  public abstract boolean toVertical();
}
