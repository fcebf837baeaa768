package jp.co.cybelio.forme2.unit.function.region.text;

/**
 * Both methods may return false for the same object when its direction is not fixed.
 */
public interface WritingModeVerifier {

  /**
   * 水平な記述方向であることが確定しているオブジェクトか？ <p>
   * すべての文字が縦中横にされるようなオブジェクトは対象外。
   *
   * @return true = 水平な記述方向 false = ?
   */
  public abstract boolean isHorizontal();

  /**
   * 垂直な記述方向であることが確定しているオブジェクトか？ <p>
   * すべての文字がタテ横にされるようなオブジェクトは対象外。
   *
   * @return true = 垂直な記述方向 false = ?
   */
  public abstract boolean isVertical();

}
