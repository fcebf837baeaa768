/*
 * Round-trips a TextArea through an office:document-content DOM. sample builds an area with a
 * paragraph style, a colored range, repeated spaces, a line break and a user field; getODx writes
 * it out, and setODx or ODFLoader reads a DOM back into an area. Each test takes a fresh Kernel
 * from TextAreaTest.kernel, so no areas or regional maps are shared between tests. Results are
 * checked with XPath on the written DOM, or with TextAreaTest's bands and value on the area that
 * was read back.
 */
package jp.co.cybelio.forme2;

import static jp.co.cybelio.forme2.TextAreaTest.bands;
import static jp.co.cybelio.forme2.TextAreaTest.kernel;
import static jp.co.cybelio.forme2.TextAreaTest.value;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jp.co.cybelio.forme2.control.ODFLoader;
import jp.co.cybelio.forme2.control.ODFXMLController;
import jp.co.cybelio.forme2.function.struct.location.TextAlign;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.layer.text.customs.TextColor;
import jp.co.cybelio.forme2.util.xml.NSContext;

/** 領域をoffice:document-contentのDOMに書き出し、読み戻す。 */
class ODFTest {
	/**
	 * Pasted into every hand-built root element. Because parse is namespace aware, the office,
	 * style, text and fo prefixes would not resolve without these declarations.
	 */
	static final String NS = "xmlns:office='urn:oasis:names:tc:opendocument:xmlns:office:1.0'"
			+ " xmlns:style='urn:oasis:names:tc:opendocument:xmlns:style:1.0'"
			+ " xmlns:text='urn:oasis:names:tc:opendocument:xmlns:text:1.0'"
			+ " xmlns:fo='urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0'";

	/** T1: 24pt, T2: bold */
	static final String SPAN_STYLES =
			"<style:style style:name='T1' style:family='text'><style:text-properties fo:font-size='24pt'/></style:style>"
			+ "<style:style style:name='T2' style:family='text'><style:text-properties fo:font-weight='bold'/></style:style>";

	/**
	 * JUnit injects a fresh directory for each test; readsBackWhatItWrote saves content.xml here.
	 */
	@TempDir
	File tmp;

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness matters: aDomWithoutNamespacesLoadsNothing shows that a DOM parsed
		// without it loads no paragraph.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String xml(Document d) throws Exception {
		StringWriter w = new StringWriter();
		// Uses the default identity Transformer, which writes attributes with double quotes;
		// indentIsExportedOnlyWhereItDiffersFromTheKernel searches the result for that exact form.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	static String eval(Document d, String path) throws Exception {
		XPath x = XPathFactory.newInstance().newXPath();
		// Prefixes in the path resolve through NSContext.getNSURI, and only that direction is
		// needed for evaluation. evaluate returns the string value, so a missing attribute gives
		// "" and count() gives, for example, "1".
		x.setNamespaceContext(new javax.xml.namespace.NamespaceContext() {
			public String getNamespaceURI(String prefix) {return NSContext.getNSURI(prefix);}
			public String getPrefix(String uri) {return null;}
			public java.util.Iterator getPrefixes(String uri) {return null;}
		});
		return x.evaluate(path, d);
	}

	/** §5.2の見本: 段落スタイル、文字スタイル、空白、改行、ユーザーフィールド。 */
	static TextArea sample(Kernel k) {
		TextArea ta = k.makeTextArea("out");
		// Index trace: the two spaces sit at 5 and 6, "big" at 7..9, the newline at 16 and "NAME"
		// at 17..20, so every band ends at 20.
		ta.addSourceText("Hello  big world\nNAME");
		// FontSize is set on the area and FontWeight on the paragraph. Only the paragraph's
		// setting reaches style P1: the test expects bold there and no font size.
		ta.setTextLayerValue("FontSize", "12pt");
		ta.getParagraph().setTextLayerValue("FontWeight", "bold");
		((TextAlign) ta.getParagraph().functions().get("TextAlign")).toCenter();
		// Covers 7..9 inclusive, which is "big"; the writer emits this range as span T1 with the
		// red color.
		ta.getParagraph().getText().adhibitLayer(new TextColor("#ff0000", 7, 9));
		// Covers "NAME"; it is written as a user-field-decl of boolean type and a user-field-get
		// that share that name.
		ta.getParagraph().getText().declareUserFieldBound(17, 20);
		return ta;
	}

	@Test
	void writesTheAreaAsContentWithAutomaticStyles() throws Exception {
		Document d = sample(kernel()).getODx();
		assertEquals("office:document-content", d.getDocumentElement().getNodeName());
		String p1 = "//style:style[@style:name='P1'][@style:family='paragraph']";
		assertEquals("center", eval(d, p1 + "/style:paragraph-properties/@fo:text-align"));
		assertEquals("bold", eval(d, p1 + "/style:text-properties/@fo:font-weight"));
		assertEquals("", eval(d, p1 + "/style:text-properties/@fo:font-size"));
		assertEquals("#ff0000", eval(d, "//style:style[@style:name='T1'][@style:family='text']/style:text-properties/@fo:color"));
		assertEquals("NAME", eval(d, "//text:user-field-decls/text:user-field-decl/@text:name"));
		assertEquals("boolean", eval(d, "//text:user-field-decl/@office:value-type"));
		String p = "/office:document-content/office:body/office:text/text:p[@text:style-name='P1']";
		assertEquals("2", eval(d, p + "/text:s[1]/@text:c"));
		assertEquals("big", eval(d, p + "/text:span[@text:style-name='T1']"));
		assertEquals("1", eval(d, "count(" + p + "/text:line-break)"));
		assertEquals("NAME", eval(d, p + "/text:user-field-get[@text:name='NAME']"));
		// The paragraph's string value has no spaces and no newline. Every space, including the
		// single one before "world", is therefore written as a text:s element, and the break as
		// text:line-break; neither element has text content.
		assertEquals("HellobigworldNAME", eval(d, "string(" + p + ")"));

		TextArea plain = kernel().makeTextArea("plain");
		plain.addSourceText("abc");
		// An area with no paragraph-level settings refers to Standard instead of an automatic P
		// style.
		assertEquals("Standard", eval(plain.getODx(), "//text:p/@text:style-name"));
	}

	@Test
	void readsBackWhatItWrote() throws Exception {
		Kernel k = kernel();
		File f = new File(tmp, "content.xml");
		ODFXMLController.I_O.saveOdx(sample(k).getODx(), f.toString());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		TextArea tb = k.makeTextArea("in");
		// P1 carries no font size, so the 12pt band over [0,20] expected below comes from this
		// setting on the receiving area, not from the file.
		tb.setTextLayerValue("FontSize", "12pt");
		tb.setODx(dbf.newDocumentBuilder().parse(f));
		assertEquals("Hello  big world\nNAME", tb.getParagraph().getText().text().toString());
		assertEquals("12pt[0,20]", bands(tb, "FontSize"));
		assertEquals("bold[0,20]", bands(tb, "FontWeight"));
		// The default black fills the gaps around the red range, so the bands stay contiguous and
		// inclusive over 0..20.
		assertEquals("#000000[0,6] #ff0000[7,9] #000000[10,20]", bands(tb, "TextColor"));
		assertEquals("center", value(tb.getParagraph().functions(), "TextAlign"));
		assertEquals(1, tb.getParagraph().getText().userFieldDuration().size());
	}

	@Test
	void readsEveryParagraphAndNestedSpans() throws Exception {
		TextArea ta = kernel().makeTextArea("multi");
		ta.setODx(parse("<office:document-content " + NS + "><office:automatic-styles>"
				+ "<style:style style:name='P1' style:family='paragraph'><style:paragraph-properties fo:text-align='end' fo:line-height='150%'/>"
				+ "<style:text-properties fo:font-size='10pt'/></style:style>"
				+ SPAN_STYLES
				+ "</office:automatic-styles><office:body><office:text>"
				+ "<text:p text:style-name='P1'>ab<text:span text:style-name='T1'>cde</text:span>f</text:p>"
				+ "<text:p>g<text:s text:c='2'/><text:span text:style-name='T2'>hi</text:span><text:tab/>j</text:p>"
				+ "</office:text></office:body></office:document-content>"));
		// Paragraphs are joined with "\r\n". text:c='2' expands to two spaces and text:tab takes
		// one character. Indices: "abcdef" 0..5, the break 6..7, g 8, spaces 9..10, "hi" 11..12,
		// tab 13, j 14.
		assertEquals("abcdef\r\ng  hi j", ta.getParagraph().getText().text().toString());
		// P1's 10pt covers the second paragraph as well, which has no style name; only T1's "cde"
		// at [2,4] differs.
		assertEquals("10pt[0,1] 24pt[2,4] 10pt[5,14]", bands(ta, "FontSize"));
		assertEquals("normal[0,10] bold[11,12] normal[13,14]", bands(ta, "FontWeight"));
		assertEquals("end", value(ta.getParagraph().functions(), "TextAlign"));
		// startsWith is used because the string form of LineAperture holds more than the
		// percentage.
		assertTrue(String.valueOf(ta.getParagraph().functions().get("LineAperture")).startsWith("150%"));

		TextArea nested = kernel().makeTextArea("nested");
		nested.setODx(parse("<office:document-content " + NS + "><office:automatic-styles>"
				+ SPAN_STYLES
				+ "</office:automatic-styles><office:body><office:text><text:p>a<text:span text:style-name='T2'>b"
				+ "<text:span text:style-name='T1'>c</text:span>d</text:span>e</text:p></office:text></office:body>"
				+ "</office:document-content>"));
		// The inner T1 span sets 24pt only on "c" at [2,2] and keeps the outer T2 bold, which
		// covers "bcd" at [1,3]. Characters with no font size in the file get the kernel default
		// of 13.0pt.
		assertEquals("13.0pt[0,1] 24pt[2,2] 13.0pt[3,4]", bands(nested, "FontSize"));
		assertEquals("normal[0,0] bold[1,3] normal[4,4]", bands(nested, "FontWeight"));
	}

	@Test
	void aLoaderReturnsItsAreaAndLoadsOnIntoIt() throws Exception {
		TextArea ta = kernel().makeTextArea("twice");
		ODFLoader loader = new ODFLoader();
		loader.setTextArea(ta);
		String doc = "<office:document-content " + NS + "><office:body><office:text><text:p>ab</text:p></office:text>"
				+ "</office:body></office:document-content>";
		// transchange returns the area that was given to setTextArea.
		assertSame(ta, loader.transchange(parse(doc)));
		loader.transchange(parse(doc.replace("ab", "cd")));
		// A second transchange appends its paragraph after the first instead of replacing it, so
		// the text is "ab\r\ncd".
		assertEquals("ab\r\ncd", ta.getParagraph().getText().text().toString());
	}

	@Test
	void aDomWithoutNamespacesLoadsNothing() throws Exception {
		TextArea ta = kernel().makeTextArea("nons");
		// This factory is not namespace aware, so the office and text elements are not matched and
		// nothing is loaded.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<office:document-content " + NS + "><office:body><office:text><text:p>x</text:p></office:text>"
						+ "</office:body></office:document-content>").getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		ta.setODx(root.getOwnerDocument());
		assertNull(ta.getParagraph());
		assertEquals("0", eval(ta.getODx(), "count(//text:p)"));
		// clear gives an area with no loaded paragraph an empty one.
		ta.clear();
		assertEquals("", ta.getParagraph().getText().text().toString());
	}
}
