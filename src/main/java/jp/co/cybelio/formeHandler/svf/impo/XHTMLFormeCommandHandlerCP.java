/*
 * Appends character data when the element stack is empty or its top tag has command ID 1, then
 * sets the shared handler's surrogateManage to 3 if that chunk holds a high surrogate directly
 * followed by a low surrogate.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import org.xml.sax.SAXException;

/**
 * 蓄積する文字列中にサロゲートペアを検出した場合、surrogateManageを3に設定するハンドラです。
 */
final class XHTMLFormeCommandHandlerCP extends XHTMLFormeCommandHandler {

    protected XHTMLFormeCommandHandlerCP(SVFImportDirectHandler handle) {
        super(handle);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        ProxyNotifyingStack stack = this.elmLvStack;
        if(null != stack && (true == stack.empty() ||
            1 == getCmdTagID(stack.peek().getName()))) {
            /* body直下またはfont要素直下の文字のみを蓄積する */
            append(ch, start, length);
            // A pair needs two chars, and the loop below reads ch[start + 1] before its first
            // bound check.
            if(2 > length) return;
            char c = ch[start]; char next;
            int i = start + 1; int cnt = length + start;
            document:
            do {
                next = ch[i];
                if(('\uD800' <= c && '\uDBFF' >= c) &&
                    ('\uDC00' <= next && '\uDFFF' >= next)) {
                    // The first pair found ends the scan, since one hit is enough to set the flag.
                    handle.surrogateManage = 3; break document;
                }
                // This slides the two-char window one step, so a pair that starts at any index is
                // still checked.
                c = next;
            } while(cnt > ++i);
        }
    }
}
