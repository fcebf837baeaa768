/*
 * Declares two queries: a character-type flag and a WritingModeVerifier for reading the writing
 * direction.
 */
package jp.co.cybelio.forme2.unit.item.core;

import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;

public interface DocumentAccelerator {

  /**
   * 文字型を判別する。
   */
  public boolean isCharTypeCodePoint();

  /**
   * 記述方向を参照する。
   *
   * @return 記述方向の判定オブジェクト
   */
  public WritingModeVerifier referCastDirection();

}
