/*
 * Imports a TextArea from an SVF-style XML file with SVFImport2.importHybrid. The import picks the
 * item whose name attribute is Memo1, reads its office:document-content, maps numbered font and
 * color attributes through the tables passed in, and can replace user fields with XHTML fragments
 * from a command map. Results are read back as text, bands that differ from the defaults, and
 * user-field ranges. The last test checks XHTMLManager's fragment parsing.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import jp.co.cybelio.forme2.Kernel;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.formeHandler.svf.lib.XHTMLManager;

/** SVFのXMLからTextAreaへの取り込みと、フィールドのXHTMLコマンド。 */
class SVFImportTest {
	/**
	 * Memo0 has the wrong name and is not imported. fo:color='3' yields the third color entry,
	 * shown as #FF0000, and font-name-asian='1' yields the second asian name. Field names are
	 * escaped field fragments, and F1's value also carries nonDivideWord.
	 */
	static final String SAMPLE = "<?xml version='1.0' encoding='UTF-8'?>\n<svf>"
			+ "<item type='TextArea' name='Memo0'><ignored/></item>"
			+ "<item type='TextArea' name='Memo1'><office:document-content"
			+ " xmlns:office='urn:oasis:names:tc:opendocument:xmlns:office:1.0'"
			+ " xmlns:style='urn:oasis:names:tc:opendocument:xmlns:style:1.0'"
			+ " xmlns:text='urn:oasis:names:tc:opendocument:xmlns:text:1.0'"
			+ " xmlns:fo='urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0'>"
			+ "<office:automatic-styles>"
			+ "<style:style style:name='P1' style:family='paragraph'><style:paragraph-properties fo:text-align='center'/></style:style>"
			+ "<style:style style:name='T1' style:family='text'><style:text-properties fo:font-size='12pt' fo:color='3' style:font-name-asian='1'/></style:style>"
			+ "</office:automatic-styles><office:body><office:text><text:user-field-decls>"
			+ "<text:user-field-decl text:name=\"&lt;field name='F1'/&gt;\" office:value-type='string'"
			+ " office:string-value=\"&lt;field name='F1' nonDivideWord='true'/&gt;\"/>"
			+ "<text:user-field-decl text:name=\"&lt;field name='F2'/&gt;\" office:value-type='string'"
			+ " office:string-value=\"&lt;field name='F2'/&gt;\"/></text:user-field-decls>"
			+ "<text:p text:style-name='P1'>Hello <text:span text:style-name='T1'>World</text:span><text:line-break/>"
			+ "Name:<text:s text:c='2'/><text:user-field-get text:name=\"&lt;field name='F1'/&gt;\">F1</text:user-field-get>/"
			+ "<text:user-field-get text:name=\"&lt;field name='F2'/&gt;\">F2</text:user-field-get></text:p>"
			+ "</office:text></office:body></office:document-content></item></svf>";

	@TempDir
	Path tmp;

	String write(String xml) throws Exception {
		// Returns a file URI, the form importHybrid takes as its source.
		return Files.write(Files.createTempFile(tmp, "svf", ".xml"), xml.getBytes(StandardCharsets.UTF_8)).toUri().toString();
	}

	static TextArea area() {
		Kernel k = Kernel.newInstance();
		k.setRegionalMap(Kernel.newRegionalMap());
		return k.makeTextArea("Memo1");
	}

	static boolean run(String url, Map<String, String> cmds, StringBuilder buf, TextArea area, float version) {
		// Logging is on only when buf is not null. The version picks the load mode: 9 logs "for
		// char-codePoint" and 8.5 logs "for char-using".
		return SVFImport2.importHybrid(url, "item", "name", "Memo1", new String[] {"MS Gothic", "MS Mincho"},
				new String[] {"Arial", "Century"}, new String[] {"0,0,0", "0,0,255", "255,0,0"}, cmds, buf, area,
				version, null != buf);
	}

	static String text(TextArea a) {
		return a.getParagraph().getText().text().toString();
	}

	/** 既定の値と違う帯だけを「値[開始,終了]」で並べる。 */
	static String custom(TextArea a, String layer, String def) {
		StringBuilder sb = new StringBuilder();
		for (Object o : (List) a.getParagraph().getText().textProperty().get(layer)) {
			String v = ((ODFProperty) o).odfValue();
			// Bands equal to def are skipped, so only overrides are printed.
			if (false == def.equals(v)) {
				sb.append(v).append('[').append(((BoundingAbility) o).boundStart()).append(',')
						.append(((BoundingAbility) o).boundEnd()).append("] ");
			}
		}
		return sb.toString().trim();
	}

	static String fields(TextArea a) {
		StringBuilder sb = new StringBuilder();
		for (Object o : a.getParagraph().getText().userFieldDuration()) {
			sb.append('[').append(((BoundingAbility) o).boundStart()).append(',').append(((BoundingAbility) o).boundEnd()).append(']');
		}
		return sb.toString();
	}

	@Test
	void importsTheTargetItemAndExpandsFieldCommands() throws Exception {
		Map<String, String> cmds = new LinkedHashMap<>();
		// Trace: "Hello World\nName:  " fills 0..18, so "Taro" is at 19..22 and gets the font's
		// size, color and weight. The surrogate pair takes two indices, 30..31, and after the
		// break "x" lands at 33.
		cmds.put("F1", "<font color=\"#ff0000\" size=\"14PT\" weight=\"bold\">Taro</font> Yamada\uD842\uDF9F<br/>"
				+ "<font name-asian=\"MS Mincho\" color=\"#123456\">x</font>");
		cmds.put("F2", "Plain");
		// F3 is not declared in the file. Afterwards the map holds only F1, with its markup
		// stripped.
		cmds.put("F3", "never declared");
		StringBuilder buf = new StringBuilder();
		TextArea area = area();
		assertTrue(run(write(SAMPLE), cmds, buf, area, 9f));
		assertEquals("Hello World\nName:  Taro Yamada\uD842\uDF9F\nx/Plain", text(area));
		assertEquals("center", ((ODFProperty) area.getParagraph().functions().get("TextAlign")).odfValue());
		assertEquals("12pt[6,10] 14pt[19,22]", custom(area, "FontSize", "13.0pt"));
		assertEquals("#FF0000[6,10] #FF0000[19,22]", custom(area, "TextColor", "#000000"));
		assertEquals("bold[19,22]", custom(area, "FontWeight", "normal"));
		assertEquals("MS Mincho[6,10] MS Mincho[33,33]", custom(area, "FontNameAsian", "和田研細丸ゴシック2000P"));
		assertEquals("{F1=Taro Yamada\uD842\uDF9F\nx}", cmds.toString());
		assertTrue(buf.toString().contains("     SVFImport2.importHybrid[mode:SAX-Direct, for char-codePoint]"), buf.toString());
		assertTrue(buf.toString().contains("     loading result: OKAY"), buf.toString());

		Map<String, String> again = new LinkedHashMap<>();
		again.put("F1", "Taro\uD842\uDF9F");
		StringBuilder log = new StringBuilder();
		assertFalse(run(write(SAMPLE), again, log, area(), 8.5f));
		assertTrue(log.toString().contains("for char-using"), log.toString());
	}

	@Test
	void withoutCommandsTheFieldsStayAndAreDeclared() throws Exception {
		TextArea area = area();
		assertFalse(run(write(SAMPLE), null, null, area, 9f));
		assertEquals("Hello World\nName:  F1/F2", text(area));
		// With no commands the placeholder text stays: "F1" at 19..20, "/" at 21, "F2" at 22..23.
		assertEquals("[19,20][22,23]", fields(area));
		assertEquals("12pt[6,10]", custom(area, "FontSize", "13.0pt"));

		TextArea single = area();
		run(write(SAMPLE.replace(">F1<", ">X<")), null, null, single, 9f);
		assertEquals("Hello World\nName:  X/F2", text(single));
		// A one-character placeholder gives [19,19] and moves F2 back by one.
		assertEquals("[19,19][21,22]", fields(single));
	}

	@Test
	void elementsWithoutAStyleNameAreImported() throws Exception {
		TextArea area = area();
		// A paragraph without a style name is still read, and T1's 12pt span is kept.
		run(write(SAMPLE.replace("<text:p text:style-name='P1'>", "<text:p>")), null, null, area, 9f);
		assertEquals("Hello World\nName:  F1/F2", text(area));
		assertEquals("12pt[6,10]", custom(area, "FontSize", "13.0pt"));

		TextArea inner = area();
		// A span without a style inside T1 does not break T1's range [6,10].
		run(write(SAMPLE.replace(">World<", ">W<text:span>or</text:span>ld<")), null, null, inner, 9f);
		assertEquals("Hello World\nName:  F1/F2", text(inner));
		assertEquals("12pt[6,10]", custom(inner, "FontSize", "13.0pt"));
	}

	@Test
	void aParagraphStyleAppliesAllItsProperties() throws Exception {
		TextArea area = area();
		// The paragraph style's text-properties set the paragraph's FontSize to 20pt, and T1 still
		// overrides it at [6,10].
		run(write(SAMPLE.replace("center'/>", "center'/><style:text-properties fo:font-size='20pt'/>")), null, null, area, 9f);
		assertEquals("center", ((ODFProperty) area.getParagraph().functions().get("TextAlign")).odfValue());
		assertEquals("20pt", ((ODFProperty) area.getParagraph().textProperty().get("FontSize")).odfValue());
		assertEquals("12pt[6,10]", custom(area, "FontSize", "20pt"));
	}

	@Test
	void aListStyleAmongTheStylesIsSkipped() throws Exception {
		TextArea area = area();
		// A list style among the automatic styles is passed over without changing the text or
		// bands.
		run(write(SAMPLE.replace("<office:automatic-styles>", "<office:automatic-styles><text:list-style style:name='L1'>"
				+ "<text:list-level-style-bullet text:level='1'/></text:list-style>")), null, null, area, 9f);
		assertEquals("Hello World\nName:  F1/F2", text(area));
		assertEquals("12pt[6,10]", custom(area, "FontSize", "13.0pt"));
	}

	@Test
	void aLeadingBreakCountsBeforeTheFollowingFont() throws Exception {
		Map<String, String> cmds = new LinkedHashMap<>();
		cmds.put("F1", "<br/>A<font color=\"#ff0000\">B</font>");
		cmds.put("F2", "Plain");
		TextArea area = area();
		run(write(SAMPLE), cmds, new StringBuilder(), area, 9f);
		// The leading break takes index 19, so "A" is at 20 and the red "B" at 21.
		assertEquals("Hello World\nName:  \nAB/Plain", text(area));
		assertEquals("#FF0000[6,10] #FF0000[21,21]", custom(area, "TextColor", "#000000"));
	}

	@Test
	void aMissingSourceFailsWithItsCauseLogged() {
		StringBuilder buf = new StringBuilder();
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> run(tmp.resolve("missing.xml").toUri().toString(), new LinkedHashMap<>(), buf, area(), 9f));
		assertInstanceOf(java.io.FileNotFoundException.class, e.getCause());
		assertTrue(buf.toString().trim().endsWith("loading result: FAILED"), buf.toString());
	}

	@Test
	void parsesCommandFragmentsIntoXhtml() {
		// The fragment is wrapped in an html document with one head. &apos; is resolved, and the
		// field element stays in the body.
		Document d = new XHTMLManager().parseCommandXHTML("It&apos;s <field name='F1'>x</field> ok");
		assertEquals("html", d.getDocumentElement().getNodeName());
		assertEquals(1, d.getElementsByTagName("head").getLength());
		assertEquals("It's ", d.getElementsByTagName("body").item(0).getFirstChild().getNodeValue());
		assertEquals("F1", ((org.w3c.dom.Element) d.getElementsByTagName("field").item(0)).getAttribute("name"));
		Document f = new XHTMLManager().parseField("It&apos;s <field name='F1'>x</field> ok");
		// parseField places the field element under head instead.
		assertEquals("head", f.getElementsByTagName("field").item(0).getParentNode().getNodeName());
	}
}
