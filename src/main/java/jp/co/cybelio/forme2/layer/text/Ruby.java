/*
 * Holds ruby annotation data for a run of text: one RubyText above and one below, each wrapping an
 * EasyLetterItem, plus an alignment, a kuikomiMode flag and a ratio. The constructors fill both
 * text slots through setText. textAbove, textBelow and getRubyText hand those same objects back.
 * RubyText.replace rebuilds its letter item whenever it is given new text.
 */
package jp.co.cybelio.forme2.layer.text;

import java.io.Serializable;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme.util.text.FindSequence;
import jp.co.cybelio.forme2.function.struct.interspace.gap2.EasyLetterItem;
import jp.co.cybelio.forme2.function.text.ruby.RubyAlign;
import jp.co.cybelio.forme2.function.text.ruby.RubyPosition;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

/**
 * ルビ文字に関する情報を持つクラス。
 */
public final class Ruby implements Cloneable, Serializable, Destructor {
    
    private RubyAlign align;
    
    private RubyText above;
    private RubyText below;
    
    /**
     * Defaults to true and is read through getKuikomiMode.
     */
    private boolean kuikomiMode = true;
    
    /**
     * Defaults to 0.5 and is read through getRatio.
     */
    private double ratio = 0.5;
    
    private Ruby() {
        // Both text slots start as null, so textAbove and textBelow return null for an instance
        // built this way.
        setText(null, null);
    }
    
    protected Ruby(int start, int end) {
        // Each RubyText is an inner-class instance bound to this Ruby. Its letter stays null until
        // replace is called.
        setText(new RubyText(), new RubyText());
    }
    
    public void destroy() {
        
    }
    
    protected Ruby spinOff(int start, int end) {
        return null;
    }
    
    public Object clone() {
        return null;
    }
    
    private void setAlign(RubyAlign align) {
        this.align = align;
    }
    
    private RubyAlign align() {
        return this.align;
    }
    
    private void setPosition(RubyPosition position) {
        
    }
    
    private RubyPosition position() {
        return null;
    }
    
    private void setRubyText(String above, String below) {
        
    }
    
    /**
     * Stores the references as given, so the caller's RubyText objects become this Ruby's texts
     * without being copied.
     */
    private void setText(RubyText above, RubyText below) {
        this.above = above;
        this.below = below;
    }
    
    private RubyText getRubyText(boolean isAbove) {
        return isAbove == true ? this.above : this.below;
    }
    
    public RubyText textAbove() {
        return this.above;
    }
    
    public RubyText textBelow() {
        return this.below;
    }
    
    public CharSequence getText(boolean isAbove) {
        return null;
    }
    
    public boolean getKuikomiMode() {
        return this.kuikomiMode;
    }
    
    public double getRatio() {
        return this.ratio;
    }
    
    public void setLink(Ruby ruby) {
        
    }
    
    public Ruby next() {
        return null;
    }
    
    public Ruby previous() {
        return null;
    }
    
    public Ruby front() {
        return null;
    }
    
    public Ruby deadEnd() {
        return null;
    }
    
    public static Ruby unite(Ruby front, Ruby back) {
        return null;
    }
    
    public int alignMode() {
        return 0;
    }
    
    private final class RubyFontSize {
        
        public boolean isRatio() {
            return false;
        }
        
        public float get() {
            return 0.0f;
        }
    }
    
    /**
     * Wraps the letter item for one ruby text. As a non-static inner class, it can only be created
     * through an enclosing Ruby instance.
     */
    public final class RubyText implements Serializable {
        private EasyLetterItem letter;
        
        public RubyText() {
        }
        
        public RubyText(CharSequence text) {
            this();
            // Delegates to replace, so a null text here yields an empty letter item rather than
            // leaving letter null.
            replace(text);
        }
        
        public void replace(CharSequence text) {
            // -2 also stands for a null text, which is replaced by an empty one
            int idx = null != text ? FindSequence.indexOf(text, TextUtilityEx.CRLF)
                    : -2;
            if (-2 == idx) {
                text = "";
            }
            // Makes a fresh item on every call and drops any earlier one. A null text becomes ""
            // and gives adjustSize(0); a three-character text whose index is not -2 gives
            // adjustSize(3).
            this.letter = new EasyLetterItem();
            this.letter.adjustSize(text.length());
        }
        
        public boolean isEdit() {
            return false;
        }
        
        public EasyLetterItem letter() {
            return this.letter;
        }
    }
    
}
