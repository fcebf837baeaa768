/*
 * Joins text layer actions and text property access with a functions map, a text that can be set
 * and read, and a factory that builds a new instance from a character sequence.
 */
package jp.co.cybelio.forme2.unit.item.struct;

import java.util.Map;

import jp.co.cybelio.forme2.item.text.Text;
import jp.co.cybelio.forme2.unit.item.text.TextEffectSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.layer.text.TextLayerAction;

public interface ParagraphSilhouette
  extends TextLayerAction, TextEffectSilhouette {

  public Map functions();

  /**
   * Accepts a Text, while getText returns a TextSilhouette.
   */
  public void setText(Text cast);

  public TextSilhouette getText();

  public ParagraphSilhouette create(CharSequence text);

}
