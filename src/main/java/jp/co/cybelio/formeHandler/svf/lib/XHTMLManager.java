/*
 * Parses XHTML strings into DOM Documents with JTidy, after teaching Tidy an extra field tag and
 * the apos entity. Class loading adds apos to Tidy's static entity table through reflection and
 * fails with an Error if that step or the library itself is missing. parseField and
 * parseCommandXHTML differ only in how field is defined. Both go through parseByTidy, which
 * installs that definition into the configuration's private tag table and feeds the UTF-8 bytes of
 * the string through an in-memory stream. When the IBM XSLT runtime is detected, parseByTidy also
 * copies Tidy's DOM into a standard one with DOMNormalizer.
 */
package jp.co.cybelio.formeHandler.svf.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.tidy.Configuration;
import org.w3c.tidy.Dict;
import org.w3c.tidy.Entity;
import org.w3c.tidy.EntityTable;
import org.w3c.tidy.ParserImpl;
import org.w3c.tidy.TagTable;
import org.w3c.tidy.Tidy;

/**
 * JTidyを使用してXHTMLをDOMへ解析するクラスです。
 */
public final class XHTMLManager {

    /**
     * Decided once at class load from the name of the TransformerFactory implementation class;
     * this flag alone selects the DOM copy in parseByTidy.
     */
    private static final boolean isIBMJDK6XMLLibrary = TransformerFactory.newInstance().getClass().getName().startsWith("com.ibm.xtq.xslt.jaxp");

    static {
        // Runs once per class load. Exception covers reflection failures, while
        // NoClassDefFoundError is an Error and needs its own clause for a missing Tidy library.
        try{ installApos();}
        catch(Exception e) {
            throw new Error("『&apos;』実体参照登録エラー！", e);
        }
        catch(NoClassDefFoundError ne) {
            throw new Error("tidy library not found!", ne);
        }
    }

    /**
     * apos実体参照を登録します。
     */
    private static void installApos() throws Exception {
        // Reads the static entities array, copies it into an array one longer with the same
        // component type and stores that back, so apos is appended after the existing entries; 39
        // is the apostrophe's character code. Each run appends another entry.
        Field f = EntityTable.class.getDeclaredField("entities");
        boolean was = f.isAccessible();
        f.setAccessible(true);
        Object table = f.get(null);
        int last = java.lang.reflect.Array.getLength(table);
        Object newTable = java.lang.reflect.Array.newInstance(table.getClass().getComponentType(), last + 1);
        System.arraycopy(table, 0, newTable, 0, last);
        java.lang.reflect.Array.set(newTable, last, new Entity("apos", 39));
        f.set(null, newTable);
        f.setAccessible(was);
    }

    private Document parseByTidy(final String src, Dict dict) {
        Tidy tidy = new Tidy();
        String encoding = "utf-8";
        tidy.setInputEncoding(encoding);
        tidy.setOutputEncoding(encoding);
        // Errors and warnings are silenced and errout goes to a discarded StringWriter, while
        // forced output keeps a document coming even from markup Tidy complains about.
        tidy.setShowErrors(0);
        tidy.setShowWarnings(false);
        tidy.setForceOutput(true);
        tidy.setErrout(new PrintWriter(new StringWriter()));
        // Adds the field definition to this Tidy's tag table before parsing, so the tag is
        // recognised.
        extractTagTable(tidy.getConfiguration()).install(dict);
        InputStream is = null;

        final String _ENCODING = encoding.toUpperCase();
        Document doc = null;
        try {
             is = new InputStream() {

                // The string is encoded when the stream is built, so an unsupported encoding name
                // fails inside the try.
                final byte[] srcBytes = src.getBytes(_ENCODING);
                // 上位32ビットに全体のバイト数、下位32ビットに読み込み位置を保持する
                private long manage = (long)srcBytes.length << 32;

                @Override
                public int read() throws IOException {
                    long management = manage;
                    int total = (int)(management >>> 32);
                    int pos = (int)(management << 32 >>> 32);
                    if(total > pos) {
                        manage = (long)total << 32 | 1 + pos;
                        // Masking gives a value from 0 to 255, so a byte such as 0xE3 is not
                        // returned as a negative number that would look like end of stream.
                        return srcBytes[pos] & 0x000000FF;
                    }
                    return -1;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    long management = manage;
                    int total = (int)(management >>> 32);
                    int pos = (int)(management << 32 >>> 32);

                    int size = total - pos;
                    // Copies at most what is left: with 10 bytes and position 7, a request for 8
                    // copies 3 and moves to 10, and the next call returns -1.
                    if(1 > size) return -1;
                    else if(len > size) len = size;
                    System.arraycopy(srcBytes, pos, b, off, len);
                    manage = (long)total << 32 | pos + len;
                    return len;
                }

                @Override
                public int available() throws IOException {
                    long management = manage;
                    // Remaining bytes: the total minus the position.
                    return (int)((management >>> 32) - (management << 32 >>> 32));
                }
            };
            doc = tidy.parseDOM(is, null);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {}
        }

        if(true == isIBMJDK6XMLLibrary) {
            // IBM JDK 6 のXMLライブラリ使用時は標準のDOM実装へ再構築する
            doc = new DOMNormalizer(doc).normalize();
        }
        return doc;
    }


    /**
     * field要素を空要素として定義してTidyで解析します。
     */
    public Document parseField(String src) {
        // Here field is declared as an empty element in the head content model, parsed with Tidy's
        // empty-element parser.
        Dict dict = new Dict("field", (short)(Dict.VERS_ALL | Dict.VERS_XML), Dict.CM_HEAD, ParserImpl.EMPTY, null);
        return parseByTidy(src, dict);
    }

    /**
     * field要素をテキストを持つ要素として定義してTidyで解析します。
     */
    public Document parseCommandXHTML(String src) {
        // Here field is an XHTML 1.1 inline element parsed with Tidy's text parser.
        Dict dict = new Dict("field", Dict.VERS_XHTML11, Dict.CM_INLINE | Dict.CM_EMPTY, ParserImpl.TEXT, null);
        return parseByTidy(src, dict);
    }

    /**
     * Configurationの非公開フィールドからTagTableを取得します。
     */
    private TagTable extractTagTable(Configuration configuration) {
        try {
            // Configuration keeps its TagTable in the private field tt. The accessibility flag is
            // restored in finally even when the read fails, and any failure becomes a
            // RuntimeException.
            Field f = Configuration.class.getDeclaredField("tt");
            boolean was = f.isAccessible();
            f.setAccessible(true);
            try {
                return (TagTable)f.get(configuration);
            } finally {
                f.setAccessible(was);
            }
        }
        catch (Exception e) {
            throw new RuntimeException("TagTableフィールドへのアクセスに失敗！",e);
        }
    }

    /**
     * Tidyが生成したDOMを標準のDOM実装へ複製します。meta要素とtitle要素は複製しません。
     */
    private class DOMNormalizer {

        /**
         * Source DOM; it is set to null after normalize, so each instance serves one copy.
         */
        private Document tidy;

        protected DOMNormalizer(Document tidy) {
            this.tidy = tidy;
        }

        public Document normalize() {
            try {
                // Copying starts at the document element, so nodes outside it, such as top-level
                // comments, are not carried over.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                normalizeDescendantOrSelf(doc, tidy.getDocumentElement());
                tidy = null;
                return doc;
            } catch (ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        }

        private void normalizeDescendantOrSelf(final Node parent, final Node n) {
            // Node types not listed here, such as CDATA sections or entity references, are left
            // out of the copy.
            switch(n.getNodeType()) {
            case Node.ELEMENT_NODE: normalizeElement(parent, (Element)n); break;
            case Node.TEXT_NODE: normalizeText(parent, (Text) n);  break;
            case Node.PROCESSING_INSTRUCTION_NODE: normalizePI(parent, (ProcessingInstruction)n); break;
            case Node.ATTRIBUTE_NODE:  normalizeAttr((Element)parent, (Attr)n);  break;
            case Node.COMMENT_NODE:  normalizeComment(parent, (Comment)n); break;
            }
        }

        private Document getDocument(final Node n) {
            // getOwnerDocument is null for a Document, so the first copy, made under the new
            // document, must use the document itself.
            if(true == n instanceof Document) return (Document)n;
            else return n.getOwnerDocument();
        }

        private void normalizeElement(Node parent, Element e) {
            String name = e.getNodeName();
            // Returning here drops the whole meta or title subtree, children included.
            if(true == name.equalsIgnoreCase("meta") || true == name.equalsIgnoreCase("title"))
                return;
            Element copy = getDocument(parent).createElement(name);
            parent.appendChild(copy);
            NamedNodeMap attributes = e.getAttributes();
            int last = attributes.getLength();
            for(int i = 0; last > i; i++)
                normalizeAttr(copy, (Attr)attributes.item(i));
            // Children are copied recursively onto the new element in source order.
            NodeList list = e.getChildNodes();
            last = list.getLength();
            for(int i = 0; last > i; i++)
                normalizeDescendantOrSelf(copy, list.item(i));
        }

        private void normalizeAttr(Element parent, Attr attr) {
            // Copied by name and value only, with no namespace.
            parent.setAttribute(attr.getName(), attr.getValue());
        }

        private void normalizeText(Node parent, Text text) {
            parent.appendChild(getDocument(parent).createTextNode(text.getNodeValue()));
        }

        private void normalizePI(Node parent, ProcessingInstruction pi) {
            parent.appendChild(getDocument(parent).createProcessingInstruction(pi.getTarget(), pi.getData()));
        }

        private void normalizeComment(Node parent, Comment comment) {
            parent.appendChild(getDocument(parent).createComment(comment.getNodeValue()));
        }
    }
}
