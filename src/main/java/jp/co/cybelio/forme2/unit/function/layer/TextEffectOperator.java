/*
 * Declares a family of operators over text effect properties, built on a base pair that stores and
 * reads a character value per ODFProperty. Nested sub-interfaces add map conversion, text and
 * duration operations, and DOM-driven updates. ForTextArea and ForParagraph are the combined
 * contracts.
 */
package jp.co.cybelio.forme2.unit.function.layer;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

import org.w3c.dom.Element;

public interface TextEffectOperator {

  public void setNativeValue(ODFProperty property, CharSequence value);

  /**
   * Takes the same ODFProperty key as setNativeValue.
   */
  public CharSequence getNativeValue(ODFProperty property);

  public static interface Default extends TextEffectOperator {

    public Map getDefault(List functions);

    public Map toLocal(Map custom);

    public Map toCustom(Map rawprop, int length);

  }

  public static interface Custom extends TextEffectOperator {

    public boolean isNoncompetition(TextSilhouette text, BoundingAbility duration);

    public void updateSync(List functions, CharSequence text, StringBuilder buf);

    public void adhibitCustom(TextSilhouette cast, BoundingAbility duration);

  }

  /**
   * Combines the map conversions of Default with the DOM loading and range methods of
   * TextEffectReader.
   */
  public static interface ForTextArea extends TextEffectOperator.Default, TextEffectReader {

    public void updateWithLocalFromDOM(Map rawprop, ParagraphSilhouette paraFortify, Element element);

    public void updateWithLocal(Map rawprop, String name, ParagraphSilhouette paraFortify, CharSequence val);

  }

  /**
   * Combines the map conversions of Default with the text and duration methods of Custom.
   */
  public static interface ForParagraph extends TextEffectOperator.Default, TextEffectOperator.Custom {

    public void updateWithCustomFromDOM(Map rawprop, Map targetFunc, Element element);

    public void updateWithCustom(Map rawprop, Map target, String name, CharSequence value);

  }
}
