/*
 * Gathers the text of an XHTML command body from SAX events into a growable char buffer and
 * records the character range covered by each font element that has text decoration. startElement
 * resets state on body, gives each font a generated style key and its start offset, and pushes
 * font and br markers onto elmLvStack. characters keeps only text lying directly under body or a
 * font. endElement closes the range of a decorated font into fontBoundStack and turns br into a
 * line feed. toString drains the buffer, and fillTagNotifierStack caches the collected font ranges
 * under a path in the shared handler.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import jp.co.cybelio.forme2.util.text.TextUtilityEx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * text要素のXHTMLコマンドでのフォーム要素生成をSAX-DOM処理するためのノードハンドラです。
 */
class XHTMLFormeCommandHandler extends DefaultHandler implements CharSequence {

    protected SVFImportDirectHandler handle;
    /**
     * Characters seen since the last body start, line feeds included; it supplies the start and
     * end offsets of font ranges.
     */
    private int txtLength;
    private char[] textBuf;
    /**
     * Packs the buffer capacity in the upper 16 bits and the used count in the lower 16 bits. A
     * value of 0 means no buffer exists yet, and both values must stay below 65536.
     */
    private int textBufManage;
    /**
     * Reusable prefix made of "fff", the hash code and '-', used to build style keys; it is
     * cleared at body end.
     */
    private StringBuilder stampBuf;
    private int styleIdx;
    protected ProxyNotifyingStack elmLvStack;
    /**
     * Closed decorated fonts; it is not cleared at body end, so ranges from every body add up
     * until they are cached.
     */
    private ProxyNotifyingStack fontBoundStack;

    protected XHTMLFormeCommandHandler(SVFImportDirectHandler handle) {
        this.handle = handle;
    }

    public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        switch(getCmdTagID(localName)) {
            case 0: // body
                elmLvStack = new ProxyNotifyingStack();
                styleIdx = 1;
                txtLength = 0;
            break;
            case 1: { // font
                StringBuilder stampBuf = this.stampBuf;
                if(null == stampBuf) {
                    stampBuf = new StringBuilder(128).append("fff")
                    .append(this.hashCode()).append('-');
                    this.stampBuf = stampBuf;
                }
                int cutbackIdx = stampBuf.length();
                // With the prefix fff12345- and styleIdx 3 this yields fff12345-3; the builder is
                // then cut back to the prefix so the next font can reuse it.
                String styleKey = stampBuf.append(styleIdx).toString();
                styleIdx++;
                stampBuf.setLength(cutbackIdx);
                // The font starts at the current txtLength, which is the offset of its first
                // character.
                ProxyCmdFontNotifier font = new ProxyCmdFontNotifier(handle, localName, txtLength);
                font.putDynamicStyleName(styleKey);
                font.setTextDecorCmd(styleKey, atts);
                elmLvStack.push(font);
            } break;
            case 2: { // br
                // While this marker is on top, characters ignores text, because only an empty
                // stack or a font on top lets text through; endElement pops it.
                elmLvStack.push(new ProxyTagNotifier(localName));
            } break;
        }
    }

    public final void endElement(String uri, String localName, String qName) throws SAXException {
        switch(getCmdTagID(localName)) {
            case 1:el_fnt:{ // font
                ProxyCmdFontNotifier font = (ProxyCmdFontNotifier)elmLvStack.pop();
                // Undecorated fonts are popped and dropped without a range.
                if(true != font.isTextDecor()) break el_fnt;
                // The end is inclusive: a font opened at 3 around "abc" closes with txtLength 6
                // and gets 5.
                font.putRel(txtLength - 1);
                ProxyNotifyingStack stack = fontBoundStack;
                if(null == stack)
                    stack = fontBoundStack = new ProxyNotifyingStack();
                stack.push(font);
            } break;
            case 0: // body
                elmLvStack = null;
                stampBuf = null;
            break;
            case 2: { // br
                char[] chars = this.textBuf;
                int allocated = this.textBufManage;
                // First write: a one-slot buffer holding the line feed, with capacity 1 and used
                // 1.
                if(0 == allocated) {
                    this.textBuf = chars = new char[]{TextUtilityEx.LF};
                    this.textBufManage = 1 << 16 | 1;
                }
                else {
                    int size = allocated >>> 16;
                    int idx = allocated << 16 >>> 16;
                    // A full buffer grows by exactly one slot for the line feed.
                    if(size == idx) {
                        size++;
                        char[] buf = new char[size];
                        System.arraycopy(chars, 0, buf,0 , idx);
                        this.textBuf = chars = buf;
                    }
                    chars[idx] = TextUtilityEx.LF;
                    this.textBufManage = size << 16 | idx + 1;
                }
                txtLength++;
                /* br のタグ通知を取り除く */
                elmLvStack.pop();
            } break; 
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        ProxyNotifyingStack stack = this.elmLvStack;
        if(null != stack && (true == stack.empty() ||
            1 == getCmdTagID(stack.peek().getName()))) {
            /* body直下またはfont要素直下の文字のみを蓄積する */
             append(ch, start, length);
        }
    }

    /**
     * 接頭辞を除いたタグ名をコマンドタグIDへ解決します。
     * body は 0、font は 1、br は 2、それ以外は -1 を返します。
     */
    protected final int getCmdTagID(String name) {
        // pos is the index after the prefix colon, or 0 when there is no colon because indexOf
        // gives -1; last is the length of the local name. For example, xhtml:Font gives pos 6 and
        // last 4, and returns 1.
        int pos = 1 + name.indexOf(':'); int last = name.length() - pos;
        char c = name.charAt(pos++);
        if(2 == last && ('b' == c || 'B' == c)) {
            c = name.charAt(pos++);
            if('r' == c || 'R' == c)
                 return 2;
        }
        else if(4 == last) {
            if('b' == c || 'B' == c) {
                c = name.charAt(pos++);
                if('o' == c || 'O' == c) {
                    c = name.charAt(pos++);
                    if('d' == c || 'D' == c) {
                       c = name.charAt(pos++);
                        if('y' == c || 'Y' == c)
                            return 0;
                    }
                }
            }
            else if('f' == c || 'F' == c) {
                c = name.charAt(pos++);
                if('o' == c || 'O' == c) {
                    c = name.charAt(pos++);
                    if('n' == c || 'N' == c) {
                        c = name.charAt(pos++);
                        if('t' == c || 'T' == c)
                            return 1;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * contextの通知情報スタックを再利用可能な実装に変換してパス名をキーとしてキャッシュへ配置します。
     */
    protected void fillTagNotifierStack(String path) {
        // Nothing is cached when no decorated font has closed.
        ProxyNotifyingStack s = fontBoundStack;
        if(null != s)
            handle.cmdExpansionCache.put(path, new ProxyReusableStack(s));
    }

    protected final void append(char[] ch, int offset, int length) {
        char[] chars = this.textBuf;
        int allocated = this.textBufManage;
        txtLength += length;
        if(0 == allocated) {
            /* 一文字も書かれていない */
            this.textBuf = chars = new char[length];
            System.arraycopy(ch, offset, chars, 0, length);
            this.textBufManage = length << 16 | length;
        } else { // allocated != 0.
            int size = allocated >>> 16; // パックされた確保済みサイズ情報
            int used = allocated << 16 >>> 16; // パックされた使用済み文字数
            int idx = used + length;
            // Growth is just enough to fit: capacity 10, used 8 and length 5 give idx 13 and delta
            // 3, so the new buffer has 13 slots; a full buffer grows by length.
            int delta = (size == used)? length:
                (idx > size)? idx - size: 0; // 増加必須の大きさ算定
            if(0 < delta) {
                size += delta;
                char[] buf = new char[size];
                System.arraycopy(chars, 0, buf,0 , used);
                this.textBuf = chars = buf;
            }
            System.arraycopy(ch, offset, chars, used, length);
            // packedBound情報を再設定
            this.textBufManage = size << 16 | idx;
        }
    }

    public final int length() {
        return 0;
    }

    public final char charAt(int index) {
        return '\0';
    }

    public final CharSequence subSequence(int start, int end) {
        return null;
    }

    /**
     * 処理済の文字の連続列を単一の文字列に変換します。
     */
    public final String toString() {
        int txtMng = this.textBufManage;
        // Only the used count matters here; capacity and contents stay in place for reuse.
        int last = txtMng << 16 >>> 16; // txtBufの現在の論理的な文字数
        if(1 > last) return "";
        String str = new String(textBuf, 0, last);
        /* txtBufについて論理的な文字列サイズのみをゼロクリアする */
        this.textBufManage = txtMng >>> 16 << 16; // "AAAA 0000".
        return str;
    }
}
