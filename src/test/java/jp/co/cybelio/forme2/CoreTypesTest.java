/*
 * Tests the parts of the ODF formatting layer that need only the JDK. These are TextFormat's
 * checks and reads, DataType's length patterns and conversions, paragraph functions updated from
 * style elements, and the paragraph library's reading and comparing of properties. It also covers
 * a minimal DOM element and the cache collections in Atomic. Test elements are built by parsing
 * small XML strings with namespace awareness.
 */
package jp.co.cybelio.forme2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import jp.co.cybelio.forme.odfstyle4.TextFormat;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.interspace.Indent;
import jp.co.cybelio.forme2.function.struct.interspace.LineAperture;
import jp.co.cybelio.forme2.function.struct.interspace.TextAutoSpace;
import jp.co.cybelio.forme2.function.struct.location.TextAlign;
import jp.co.cybelio.forme2.function.struct.location.VerticalAlign;
import jp.co.cybelio.forme2.function.struct.text.ParagraphCastDirection;
import jp.co.cybelio.forme2.function.struct.wrap.LineBreakTrigger;
import jp.co.cybelio.forme2.function.struct.wrap.PunctuationWrapTrigger;
import jp.co.cybelio.forme2.function.text.CharForwardDirection;
import jp.co.cybelio.forme2.function.text.ruby.RubyAlign;
import jp.co.cybelio.forme2.item.letter.HyphenateLetter;
import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.unit.control.UnitConverter;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFuncAccessor;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFuncMapper;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphImplReader;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyComparator;
import jp.co.cybelio.forme2.util.misc.Atomic;
import jp.co.cybelio.forme2.util.text.RegexLibrary;
import jp.co.cybelio.forme2.util.ver.LibVer;
import jp.co.cybelio.forme2.util.xml.dom.DefaultElement;

/** 第1層: 書式の判定、長さ、段落機能(JDKだけで動く部分)。 */
class CoreTypesTest {
	/**
	 * Declares the style and fo prefixes on every test element so that their attributes resolve to
	 * namespaces.
	 */
	static final String NS = " xmlns:style='urn:oasis:names:tc:opendocument:xmlns:style:1.0'"
			+ " xmlns:fo='urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0'";

	static Element element(String name, String attrs) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the prefixed attribute names would not map to namespace
		// URIs.
		f.setNamespaceAware(true);
		// attrs is pasted in raw, so callers use single quotes around attribute values to stay
		// inside the Java string.
		String xml = "<" + name + NS + " " + attrs + "/>";
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
	}

	static Element para(String attrs) throws Exception {
		return element("style:paragraph-properties", attrs);
	}

	@Test
	void textFormatJudgesReadsAndRefuses() throws Exception {
		assertTrue(TextFormat.judgeDataFormat(TextFormat.FONT_SIZE, "13.0pt"));
		assertTrue(TextFormat.judgeDataFormat(TextFormat.COLOR_BG_RECT, "transparent"));
		// A zero font size fails, 550 is not a valid weight, and transparent is accepted for the
		// background colour but not for the text colour.
		assertFalse(TextFormat.judgeDataFormat(TextFormat.FONT_SIZE, "0pt"));
		assertFalse(TextFormat.judgeDataFormat(TextFormat.FONT_WEIGHT, "550"));
		assertFalse(TextFormat.judgeDataFormat(TextFormat.COLOR_TEXT, "transparent"));
		// Kerning has no data-format check and throws.
		assertThrows(UnsupportedOperationException.class, () -> TextFormat.judgeDataFormat("Kerning", "0pt"));
		assertEquals("13.0pt", TextFormat.getDefaultValue(TextFormat.getFormatName(2)));
		assertEquals("transparent", TextFormat.getDefaultValue(TextFormat.getFormatName(6)));

		Element e = element("style:text-properties", "fo:font-size='24pt' fo:color='#FF0000'");
		assertEquals("24pt", TextFormat.fontSize(e));
		assertEquals("#FF0000", TextFormat.textColor(e));
		// A missing background colour falls back to transparent.
		assertEquals("transparent", TextFormat.textBgColor(e));
		Element bad = element("style:text-properties", "fo:font-size='0pt'");
		RuntimeException ex = assertThrows(RuntimeException.class, () -> TextFormat.fontSize(bad));
		assertEquals("The value [0pt] of the [fo:font-size] property that I appointed is invalid.", ex.getMessage());
		// The two-argument form returns the invalid 0pt instead of throwing.
		assertEquals("0pt", TextFormat.fontSize(bad, "x"));
	}

	@Test
	void textFormatReadsTheUndeclaredKinds() throws Exception {
		Element e = element("style:text-properties", "xmlns:text='urn:oasis:names:tc:opendocument:xmlns:text:1.0'"
				+ " text:display='false' style:text-outline='true' style:letter-kerning='true' fo:letter-spacing='0.5pt'"
				+ " style:text-blinking='true' style:text-underline-type='double' style:text-underline-style='dash'"
				+ " style:text-underline-width='bold' style:text-underline-color='#FF0000' style:text-underline-mode='skip-white-space'");
		assertEquals("false true true 0.5pt true double dash bold #FF0000 skip-white-space",
				String.join(" ", TextFormat.textHidden(e), TextFormat.textOutline(e), TextFormat.kerning(e), TextFormat.tracking(e),
						TextFormat.blinking(e), TextFormat.underlineType(e), TextFormat.underlineStyle(e),
						TextFormat.underlineWidth(e), TextFormat.underlineColor(e), TextFormat.underlineMode(e)));
		Element bare = element("style:text-properties", "");
		// With no attributes, alphaCaps reads false, tracking reads normal and the underline width
		// reads auto.
		assertEquals("false normal auto", String.join(" ", TextFormat.alphaCaps(bare), TextFormat.tracking(bare),
				TextFormat.underlineWidth(bare)));
		Element bad = element("style:text-properties", "style:text-underline-type='triple'");
		// triple is not an accepted underline type, so the strict reader throws.
		assertThrows(RuntimeException.class, () -> TextFormat.underlineType(bad));
	}

	@Test
	void lengthRegexesAndConversions() {
		DataType t = new DataType();
		// .5pt matches through the leading-dot branch of NUMBER, and -0.5in through the optional
		// sign.
		assertTrue(".5pt".matches(t.getTypeRegex((byte) 1)) && "-0.5in".matches(t.getTypeRegex((byte) 1)));
		assertFalse("1e2pt".matches(t.getTypeRegex((byte) 1)) || "100%".matches(t.getTypeRegex((byte) 1)));
		// Type 2 allows no sign, type 3 rejects zero, percent takes integers only, and a colour
		// needs six hex digits.
		assertFalse("-1cm".matches(t.getTypeRegex((byte) 2)));
		assertFalse("0pt".matches(t.getTypeRegex((byte) 3)));
		assertFalse("150.5%".matches(t.getTypeRegex((byte) 4)));
		assertFalse("#fff".matches(t.getTypeRegex((byte) 5)));

		DataType.Length2NumberConverter c = DataType.getLen2NumConverter();
		// 2.54cm × 72 / 2.54 = 72, 10mm × 72 / 25.4 = 28.346…, 12px × 0.75 = 9, and 1pc × 12 = 12.
		assertEquals(72.0, c.toPoint("2.54cm"));
		assertEquals(72.0, c.toPoint("1in"));
		assertEquals(28.34645669291339, c.toPoint("10mm"));
		assertEquals(9.0, c.toPoint("12px"));
		assertEquals(12.0, c.toPoint("1pc"));
		// A space between the number and the unit breaks the whole-string match, giving NaN.
		assertTrue(Double.isNaN(c.toPoint("1 cm")));
		// mm is divided by 10 directly, so 10mm gives 1.0.
		assertEquals(1.0, c.toCenti("10mm"));
		// BigDecimal.valueOf(1e-4) is built from 1.0E-4, whose plain string is 0.00010.
		assertEquals("0.00010pt", c.toConfigValue(1e-4));
		// 1e7 becomes 10000000pt with no exponent, so toPoint can read it back.
		assertEquals(1e7, c.toPoint(c.toConfigValue(1e7)));
		ParagraphEffectLibrary2 lib = new ParagraphEffectLibrary2();
		// The library's packed UnitConverter writes 10 as 10.0pt, the same form DataType's
		// converter gives.
		assertEquals("10.0pt", ((UnitConverter) lib.pack(UnitConverter.class, lib)).toConfigValue(10));
	}

	@Test
	void numberRegexesTellDecimalsFromIntegers() {
		RegexLibrary r = new RegexLibrary();
		Matcher d = Pattern.compile(r.actual_number()).matcher("pi 3.14");
		assertTrue(d.find());
		// The decimal pattern finds 3.14 whole.
		assertEquals("3.14", d.group());
		Matcher i = Pattern.compile(r.integral_number()).matcher("12.5 and 30");
		assertTrue(i.find());
		// The integer pattern skips the digits of 12.5 and finds 30.
		assertEquals("30", i.group());
	}

	@Test
	void mainVersionOutsideAJarIsNoError() {
		// When run from class folders rather than a jar, the main version is null instead of an
		// error.
		assertNull(LibVer.mainVersion());
	}

	@Test
	void paragraphFunctionsChangeBySettersAndElements() throws Exception {
		Indent indent = new Indent();
		indent.setLeft(12.0);
		indent.setLeft1st(-10);
		indent.setTop(-5);
		assertEquals(12.0, indent.left());
		assertEquals(-10.0, indent.left1st());
		// A negative top is stored as 0, while a negative first-line indent is kept.
		assertEquals(0.0, indent.top());
		indent.update(para("fo:margin-left='2.54cm' fo:text-indent='-0.5in'"));
		// 2.54cm gives 72pt, and -0.5in gives -36pt.
		assertEquals(72.0, indent.left());
		assertEquals(-36.0, indent.left1st());

		LineAperture line = new LineAperture();
		// toSingleMoreHalfFeed returns true and leaves the value shown as 150% in mode 1.
		assertTrue(line.toSingleMoreHalfFeed());
		assertTrue(line.toString().startsWith("150%(mode=1;"));
		line.toOptionalRatio((short) 300);
		// A requested ratio of 300 is stored as 200.
		assertEquals(200, line.value().intValue());
		line.toFix(14f);
		assertEquals(0, line.mode());
		line.update(para("fo:line-height='0.5cm'"));
		// 0.5cm gives 0.5 × 72 / 2.54 = 14.173228346456693 pt.
		assertEquals(14.173228346456693, line.value().doubleValue());

		TextAlign align = new TextAlign();
		align.update(para("fo:text-align='center'"));
		align.update(para("fo:text-align='middle'"));
		// The invalid middle is ignored, so the earlier center stays.
		assertEquals("center", align.odfValue());
		VerticalAlign valign = new VerticalAlign();
		valign.update(para("style:vertical-align='middle'"));
		assertEquals("middle", valign.odfValue());
		TextAutoSpace space = new TextAutoSpace();
		space.update(para("style:text-autospace='none'"));
		assertEquals("none", space.odfValue());
		LineBreakTrigger lb = new LineBreakTrigger();
		lb.update(para("style:line-break='normal'"));
		assertEquals("normal", lb.odfValue());
		PunctuationWrapTrigger pw = new PunctuationWrapTrigger();
		pw.update(para("style:punctuation-wrap='simple'"));
		assertEquals("simple", pw.odfValue());
		ParagraphCastDirection dir = new ParagraphCastDirection(CharForwardDirection.newInstance(), null);
		dir.update(para("style:writing-mode='tb-rl'"));
		assertTrue(dir.isVertical());
		dir.update(para("style:writing-mode='rl-tb'"));
		// After tb-rl, an update with rl-tb leaves the value at tb-rl.
		assertEquals("tb-rl", dir.odfValue());
	}

	@Test
	void newInstancesTakeTheGivenValue() {
		assertEquals("center", ((TextAlign) new TextAlign().newInstance("center")).odfValue());
		assertEquals("middle", ((VerticalAlign) new VerticalAlign().newInstance("middle")).odfValue());
		assertEquals('-', new HyphenateLetter().symbol());
		// The five RubyAlign constants are all distinct.
		assertEquals(5, new HashSet<>(Arrays.asList(RubyAlign.LEFT, RubyAlign.RIGHT, RubyAlign.CENTER,
				RubyAlign.CENTER_JUSTIFY, RubyAlign.CENTER_SPACE)).size());
	}

	@Test
	void castDirectionComparesValuesAndStandsAlone() throws Exception {
		ParagraphCastDirection h = new ParagraphCastDirection(CharForwardDirection.newInstance(), "lr-tb");
		ParagraphCastDirection v = new ParagraphCastDirection(CharForwardDirection.newInstance(), "tb-rl");
		// Directions compare by value: horizontal and vertical differ, and a clone equals its
		// source.
		assertNotEquals(h, v);
		assertEquals(v, v);
		assertEquals(v, v.clone());
		ParagraphCastDirection page = new ParagraphCastDirection();
		page.update(para("style:writing-mode='page'"));
		// The no-argument constructor works on its own, and page reads as horizontal.
		assertTrue(page.isHorizontal());
	}

	@Test
	void libraryReadsAndComparesParagraphProperties() throws Exception {
		ParagraphEffectLibrary2 lib = new ParagraphEffectLibrary2();
		// Starts from the library's default functions as a local map, which updateFromElement then
		// fills from the element.
		Map f = lib.global2local(lib.defaultFunctions(), CharForwardDirection.newInstance());
		((ParagraphImplReader) lib.pack(ParagraphImplReader.class, lib)).updateFromElement(para(
				"fo:text-align='end' style:vertical-align='middle' style:line-break='normal'"
						+ " style:punctuation-wrap='simple' style:text-autospace='none' style:writing-mode='tb-rl'"
						+ " fo:margin-left='1cm' fo:line-height='150%'"), f);
		// TreeMap sorts the keys so the string check does not depend on map order. Unset margins
		// and text-indent come out as 0cm, and style:writing-mode is absent although the element
		// sets it.
		Map props = new TreeMap(((ParagraphFuncMapper) lib.pack(ParagraphFuncMapper.class, lib)).pulloutProperties(f));
		assertEquals("{fo:line-height=150%, fo:margin-bottom=0cm, fo:margin-left=1cm, fo:margin-right=0cm,"
				+ " fo:margin-top=0cm, fo:text-align=end, fo:text-indent=0cm, style:line-break=normal,"
				+ " style:punctuation-wrap=simple, style:text-autospace=none, style:vertical-align=middle}",
				props.toString());

		Map a = new HashMap();
		a.put("fo:margin-left", "1cm");
		a.put("fo:text-align", "start");
		a.put("fo:margin-right", "1mm");
		Map b = new HashMap();
		b.put("fo:margin-left", "1.0cm");
		b.put("fo:text-align", "end");
		b.put("fo:margin-right", "1.0mm");
		// compareProperties returns true and leaves only fo:margin-right and fo:text-align in b.
		// fo:margin-left, 1cm against 1.0cm, is removed.
		assertTrue(((ODFPropertyComparator) lib.pack(ODFPropertyComparator.class, lib)).compareProperties(a, b));
		assertEquals("{fo:margin-right=1.0mm, fo:text-align=end}", new TreeMap(b).toString());
	}

	@Test
	void libraryListsItsFunctionClasses() {
		ParagraphEffectLibrary2 lib = new ParagraphEffectLibrary2();
		List l = ((ParagraphFuncAccessor) lib.pack(ParagraphFuncAccessor.class, lib)).getEnableFunc();
		// The enabled function classes come back in this fixed order.
		assertEquals(Arrays.asList(ParagraphCastDirection.class, Indent.class, LineAperture.class, TextAlign.class,
				VerticalAlign.class, PunctuationWrapTrigger.class, LineBreakTrigger.class, TextAutoSpace.class), l);
		assertTrue(l.contains(TextAutoSpace.class));
	}

	@Test
	void defaultElementServesAnySourceOfAttributes() throws Exception {
		final Attr attr = para("").getOwnerDocument().createAttribute("fo:text-align");
		attr.setValue("justify");
		// Overriding only the node name and the attribute lookup is enough for TextAlign.update to
		// read the value.
		Element e = new DefaultElement() {
			public String getNodeName() {return "style:paragraph-properties";}
			public Attr getAttributeNode(String name) {return "fo:text-align".equals(name) ? attr : null;}
		};
		TextAlign align = new TextAlign();
		align.update(e);
		assertEquals("justify", align.odfValue());
		// Unknown attributes read as an empty string, and setting an attribute throws
		// DOMException.
		assertEquals("", e.getAttribute("zz"));
		assertEquals(Element.ELEMENT_NODE, e.getNodeType());
		assertThrows(DOMException.class, () -> e.setAttribute("a", "b"));
	}

	@Test
	void atomicMapsAndSetsTakeTheirFirstEntries() {
		Atomic.CacheMapImpl<String> plain = new Atomic.CacheMapImpl<String>();
		Atomic.AtomicCacheMap<String> locked = new Atomic.AtomicCacheMap<String>();
		String v = "v";
		plain.put(1, v);
		locked.put(1, v);
		// Both cache maps hand back the very instance that was stored.
		assertSame(v, plain.getCache(1));
		assertSame(v, locked.getCache(1));

		Atomic.AtomicHashArray set = new Atomic.AtomicHashArray();
		String[] added = Atomic.AtomicHashArray.addAll(set, new int[] {7, 9}, new String[] {"a", "b"}, String.class, 2);
		// addAll leaves two entries, get(1) gives the second key 9, and the returned array equals
		// the values passed in.
		assertEquals(2, set.getLength());
		assertEquals(9, set.get(1));
		assertArrayEquals(new String[] {"a", "b"}, added);
	}
}
