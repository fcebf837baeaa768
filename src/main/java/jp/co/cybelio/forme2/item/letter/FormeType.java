/*
 * Holds one laid-out character as an Item: its value, font, type and background colours, writing
 * mode, background rectangle and two names, with its position kept as the item's child point.
 * destroy clears the font and both colours before handing over to Item's own destroy.
 */
package jp.co.cybelio.forme2.item.letter;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.fictive.item.Item;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;

public final class FormeType extends Item implements Destructor {

  //////////////////////////////////
  // variables

  private int type;

  /**
   * 型の値をコードポイントとして扱うか否かを示す値です。<br />
   */
  private final boolean isCodePoint;

  private Font font;
  private String jName;
  private String eName;

  /**
   * These defaults give black type on a white background until a setter replaces them.
   */
  private Color type_color = Color.black;
  private Color background_color = Color.white;
  private WritingModeVerifier writingMode;
  private Rectangle2D background;

  @Deprecated
  private List lines;
  @Deprecated
  private Map lineProps;

  //////////////////////////////////
  // constructor

  /**
   * このクラスのオブジェクトを構築します。<br />
   */
  public FormeType(int type, boolean isCodePoint) {
    // position() casts the child back to Point2D.Double, so this child must stay a Point2D.Double
    // for setLocation and position to work.
    setChild(new Point2D.Double());
    this.type = type;
    this.isCodePoint = isCodePoint;

    // The deprecated line list and property map start empty, and getLines hands out this same list
    // object.
    lines = new LinkedList();
    lineProps = new HashMap();
  }

  //////////////////////////////////
  // Destructor

  public void destroy() {
    // After this, typeColor still answers black because it substitutes black for null, while
    // backgroundColor returns null.
    setFont(null);
    setTypeColor(null);
    setBackgroundColor(null);
    super.destroy();
  }

  //////////////////////////////////
  // public methods


  public void setLocation(double x, double y) {
    position().setLocation(x, y);
  }

  public Point2D.Double position() {
    return (Point2D.Double) getChild();
  }

  //////////////////////////////////
  // type

  public int typeInt() {
    return type;
  }

  /**
   * Narrows the int to char, dropping the bits above 16: a value of 0x1F600 comes back as 0xF600.
   * typeInt returns the full value.
   */
  public char type() {
    return (char) type;
  }

  //////////////////////////////////


  public void setFont(Font objectFont) {
    this.font = objectFont;
  }

  public Font font() {
    return font;
  }

  public void setTypeColor(Color objectColor) {
    this.type_color = objectColor;
  }

  public Color typeColor() {
    return (null == type_color) ? Color.black : type_color;
  }

  public void setBackgroundColor(Color objectColor) {
    this.background_color = objectColor;
  }

  public Color backgroundColor() {
    return background_color;
  }

  public void setWritingMode(WritingModeVerifier writingMode) {
    this.writingMode = writingMode;
  }

  public WritingModeVerifier writingMode() {
    return writingMode;
  }


  public Rectangle2D getBackground() {
    return background;
  }

  public void setBackground(Rectangle2D background) {
    this.background = background;
  }

  public void setJName(String jName) {
    this.jName = jName;
  }

  public String getJName() {
    return this.jName;
  }

  public void setEName(String eName) {
    this.eName = eName;
  }

  public String getEName() {
    return this.eName;
  }

  @Deprecated
  public List getLines() {
    return lines;
  }

  @Deprecated
  public Object getLineProp(String key) {
    return lineProps.get(key);
  }

}
