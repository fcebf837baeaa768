/*
 * Carries a single non-alphanumeric character and an insertion index on top of GhostSymbolItem,
 * with NOT_SYMBOL and NOT_INDEX marking unset values. clone passes both values to a new instance
 * and lets the superclass copy its own state into it.
 */
package jp.co.cybelio.forme2.item.letter;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.fictive.item.letter.GhostSymbolItem;

public class GhostLetter extends GhostSymbolItem
    implements Destructor, Cloneable {


  //////////////////////////////////
  // constant variables

  /**
   * Unicodeで規定される記号以外を表すマーカーを示す定数です。
   */
  public static final char NOT_SYMBOL = '\0';

  /** <code>index()</code>で使う未設定フラグです。 */
  public static final int NOT_INDEX = -1;

  //////////////////////////////////
  // variables

  /** このオブジェクトに持たせているUnicodeです。 */
  private char symbol;

  /** 挿入位置を示すインデックスです。 */
  private int insertIndex;

  //////////////////////////////////
  // constructor

  public GhostLetter() {
    this(NOT_SYMBOL, NOT_INDEX);
  }

  public GhostLetter(char symbol) {
    this(symbol, NOT_INDEX);
  }

  public GhostLetter(char symbol, int index) {
    setSymbol(symbol);
    setIndex(index);
  }

  //////////////////////////////////
  // clone()

  public Object clone() {
    // Passing the stored symbol through the constructor again keeps it as it is, because it is
    // already either a non-alphanumeric character or '\0', and setSymbol keeps both.
    GhostLetter newLetter = new GhostLetter(symbol(), index());
    super.clone(newLetter);
    return newLetter;
  }

  protected void clone(GhostLetter letter) {
    super.clone(letter);
    letter.setSymbol(symbol());
    letter.setIndex(index());
  }

  //////////////////////////////////
  // Destructor

  public void destroy() {
    super.destroy();
  }

  //////////////////////////////////
  // type

  public void setSymbol(char symbol) {
    // Letters and digits are replaced by NOT_SYMBOL. setSymbol('A') stores '\0', while
    // setSymbol('-') stores '-'.
    this.symbol = (true != Character.isLetterOrDigit(symbol)) ?
        symbol : NOT_SYMBOL;
  }

  public char symbol() {
    return symbol;
  }


  //////////////////////////////////
  // position

  public void setIndex(int index) {
    this.insertIndex = index;
  }

  public int index() {
    return this.insertIndex;
  }

  //////////////////////////////////
  // methods

  public String toString() {

    String strSuper = super.toString();
    String strIndex = String.valueOf(index());
    String strSymbol = String.valueOf(symbol());

    // The extra 8 covers the fixed text: one tab, the three-character insert label, and the four
    // characters of tab plus symbol label.
    StringBuilder buffer = new StringBuilder((strSuper.length() + strIndex.length() +
        strSymbol.length() + 8))
        .append(strSuper).append('\t')
        .append("挿入：").append(strIndex)
        .append("\t文字：").append(strSymbol);

    return buffer.toString();
  }

}
