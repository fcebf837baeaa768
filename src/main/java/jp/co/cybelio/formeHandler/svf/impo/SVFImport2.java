/*
 * Parses SVF XML read from the URL given as source with a SAX parser that has external entities
 * switched off, feeding every event to an SVFImportDirectHandler that writes into the given
 * TextArea, and returns whether that handler met a surrogate character. Both branches run the same
 * parse. With isUseByteBuffer set, a logger records the mode, the outcome and the elapsed time,
 * and a failure is rethrown with its stack trace as the message. Otherwise the handler gets no
 * logger and any failure is wrapped as it is.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;

import jp.co.cybelio.forme2.item.region.TextArea;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SVFオブジェクトをフォームテンプレートへインポートをするクラスです。
 */
public class SVFImport2 {

    /**
     * SVFのXMLをSAXで解析してテキスト領域へ取り込み、サロゲート文字を使用したかどうかを返します。
     * isUseByteBufferがtrueの場合は解析結果のログをcmdXHTMLBufferへ出力します。
     */
    public static boolean importHybrid(String source, String format, String cmdRoot, String cmdWrap, String[] nameForCmds, String[] valueOfCmds, String[] cmdAttrKeys, Map<String, String> cmdAttrValue, StringBuilder cmdXHTMLBuffer, TextArea textArea, float svfVersion, boolean isUseByteBuffer) {
        // Keeps the failure caught in the logging branch, so it can be rethrown after the result
        // line is written.
        Throwable e = null;
        long xmlParseStarted = 0;
        long xmlParseEnded = -1;
        boolean hasSurrogateChar = false;
        if(true == isUseByteBuffer) {
            PrintWriter logger = new PrintWriter(cmdXHTMLBuffer);
            SVFImportDirectHandler handler = new SVFImportDirectHandler(format, cmdRoot, cmdWrap, nameForCmds, valueOfCmds, cmdAttrKeys, cmdAttrValue, logger, source, true);
            // Versions below 9 are logged as char-using and 9 and above as code-point; for
            // example, 8.5 gives "for char-using".
            logger.println(new StringBuilder(60).append("     SVFImport2.importHybrid[mode:SAX-Direct, ").append(9f > svfVersion? "for char-using": "for char-codePoint").append(']'));
            handler.setTextArea(textArea);
            handler.setSVFVersion(svfVersion);
            try {
                XMLReader parser = XMLReaderFactory.createXMLReader();
                // Must run before parse, because external entities are resolved while parsing.
                disableExternalEntities(parser);
                parser.setContentHandler(handler);
                xmlParseStarted = System.currentTimeMillis();
                // The source must be a URL string; the stream is opened here and closed in the
                // finally below even if parse throws.
                InputStream xmlStream = new URL(source).openStream();
                try {
                    parser.parse(new InputSource(xmlStream));
                    xmlParseEnded = System.currentTimeMillis();
                    // Read only after a full parse, so a failed import never reports surrogates.
                    hasSurrogateChar = handler.useSurrogateChar();
                }
                finally {
                    try {
                        // A close failure is ignored so it cannot replace the parse result.
                        xmlStream.close();
                    } catch(IOException ie) {}
                }
            } catch (Throwable e2) {
                e = e2;
                // Reset so the check below sees a failure even when the end time was recorded
                // before a later call threw.
                xmlParseStarted = 0;
                xmlParseEnded = -1;
            }
            logger.print("     loading result: ");
            logger.println(-1 < xmlParseEnded? "OKAY" : "FAILED");
            // Here e is always set, because xmlParseEnded stays below zero only when the catch
            // ran.
            if(0 > xmlParseEnded) {
                StringWriter sw = new StringWriter(1024);
                e.printStackTrace(new java.io.PrintWriter(sw, true));
                throw new RuntimeException(sw.toString(), e);
            }
            logger.print("loding total time: ");
            logger.println(xmlParseEnded - xmlParseStarted + " mili seconds.");
        }
        else {
            // The same parse with a null logger; the false passed here matches isUseByteBuffer.
            SVFImportDirectHandler handler = new SVFImportDirectHandler(format, cmdRoot, cmdWrap, nameForCmds, valueOfCmds, cmdAttrKeys, cmdAttrValue, null, source, false);
            handler.setTextArea(textArea);
            handler.setSVFVersion(svfVersion);
            try {
                XMLReader parser = XMLReaderFactory.createXMLReader();
                disableExternalEntities(parser);
                parser.setContentHandler(handler);
                xmlParseStarted = System.currentTimeMillis();
                InputStream xmlStream = new URL(source).openStream();
                try {
                    parser.parse(new InputSource(xmlStream));
                    xmlParseEnded = System.currentTimeMillis();
                    hasSurrogateChar = handler.useSurrogateChar();
                }
                finally {
                    try {
                        xmlStream.close();
                    } catch(IOException ie) {}
                }
            } catch (Throwable e1) {
                throw new RuntimeException(e1);
            }
        }
        return hasSurrogateChar;
    }

    /* 外部実体を読み込まないようにする（未対応のパーサではそのまま続行） */
    private static void disableExternalEntities(XMLReader reader) {
        // A SAXException thrown by a parser that does not know the first feature skips the second
        // call as well, and the parse still goes ahead.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(SAXException se) {}
    }
}
