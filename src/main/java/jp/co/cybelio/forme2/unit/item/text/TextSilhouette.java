/*
 * Combines effect data and layer committing with text access, a LinkedList of user field ranges,
 * and declaring one range by start and end.
 */
package jp.co.cybelio.forme2.unit.item.text;

import java.util.LinkedList;

import jp.co.cybelio.forme2.unit.function.layer.TextLayerCommitter;

public interface TextSilhouette extends TextEffectSilhouette , TextLayerCommitter {

  public void setText(CharSequence text);

  public CharSequence text();

  public LinkedList userFieldDuration();

  public void setUserFieldDuration(LinkedList userFieldDuration);

  public void declareUserFieldBound(int start, int end);

}
