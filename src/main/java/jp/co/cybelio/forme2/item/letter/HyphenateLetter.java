/*
 * Creates a GhostLetter whose character is fixed to a half-width hyphen, so callers choose only
 * the index. Both public constructors funnel into the private one, and destroy and clone hand
 * their work to the parent.
 */
package jp.co.cybelio.forme2.item.letter;

import jp.co.cybelio.forme.unit.Destructor;

/**
 * 半角ハイフンを指定して構築する<code>GhostLetter</code>です。<br />
 */
public final class HyphenateLetter extends GhostLetter
    implements Destructor, Cloneable {

  //////////////////////////////////
  // constant variables

  /** このオブジェクトが表す文字を固定する定数です。 */
  private static final char HYPHEN = '-';

  //////////////////////////////////
  // constructor

  /** <code>index()</code>と<code>NOT_INDEX</code>を同一にします。 */
  public HyphenateLetter() {
    this(NOT_INDEX);
  }

  public HyphenateLetter(int index) {
    // The character is always HYPHEN here, so no public path can build this letter with another
    // symbol.
    this(HYPHEN, index);
  }

  /**
   * 親コンストラクタを呼び出します。<br />
   */
  private HyphenateLetter(char symbol, int index) {
    super(symbol, index);
  }

  //////////////////////////////////
  // Destructor

  public void destroy() {
    super.destroy();
  }

  //////////////////////////////////
  // clone()

  public Object clone() {
    // The copy must exist before the inherited clone(newLetter) is called, because that call is
    // given the target object.
    HyphenateLetter newLetter = new HyphenateLetter(symbol(), index());
    clone(newLetter);
    return newLetter;
  }

}
