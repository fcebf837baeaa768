/*
 * Checks how range bands are split and merged: UserField lists joined by DurationToolKit.unite,
 * Text refusing a field or layer that crosses an existing band edge, TextEffectLibrary2 reading
 * and comparing properties, underline-type layers, and the wrap word lists. text() gives the ten
 * characters "ABCDEFGHIJ", indices 0..9, with the library's default layers.
 */
package jp.co.cybelio.forme2.item.text;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import jp.co.cybelio.forme.odfstyle4.TextFormat;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.wrap.Wrap;
import jp.co.cybelio.forme2.function.struct.wrap.rules.DivideKeywordWrap;
import jp.co.cybelio.forme2.layer.text.customs.FontSize;
import jp.co.cybelio.forme2.layer.text.defaults.TextLayer;
import jp.co.cybelio.forme2.layer.text.defaults.UnderlineColor;
import jp.co.cybelio.forme2.layer.text.defaults.UnderlineMode;
import jp.co.cybelio.forme2.layer.text.defaults.UnderlineStyle;
import jp.co.cybelio.forme2.layer.text.defaults.UnderlineType;
import jp.co.cybelio.forme2.layer.text.defaults.UnderlineWidth;
import jp.co.cybelio.forme2.layer.text.field.UserField;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectOperator;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectReader;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyComparator;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.util.duration.DurationToolKit;

/** 文字範囲の帯(ユーザーフィールドと文字属性)の分割と結合。 */
class TextBandsTest {

	static Text text() {
		TextEffectLibrary2 tl = new TextEffectLibrary2();
		// pack returns an implementation of the requested interface that works on tl; the same
		// call is used for the reader and the comparator below.
		TextEffectOperator.Default d = (TextEffectOperator.Default) tl.pack(TextEffectOperator.Default.class, tl);
		return new Text(d.getDefault(Arrays.asList(TextFormat.FONT_NAME_ASIAN, TextFormat.FONT_NAME_LATIN,
				TextFormat.FONT_SIZE, TextFormat.FONT_STYLE, TextFormat.FONT_WEIGHT, TextFormat.COLOR_TEXT,
				TextFormat.COLOR_BG_RECT)), "ABCDEFGHIJ");
	}

	static String bands(List l) {
		StringBuilder sb = new StringBuilder();
		for (Object o : l) {
			BoundingAbility b = (BoundingAbility) o;
			// User fields are not TextLayers, so only their ranges are printed.
			sb.append(o instanceof TextLayer ? ((TextLayer) o).odfValue() : "")
					.append('[').append(b.boundStart()).append(',').append(b.boundEnd()).append("] ");
		}
		return sb.toString().trim();
	}

	@Test
	void userFieldsUniteInOrderAndLeaveTheirList() {
		LinkedList l = new LinkedList();
		// With a list argument the field adds itself to that list.
		UserField f = new UserField(l, 2, 4);
		assertEquals(Arrays.asList(f), l);
		DurationToolKit.unite(f, new UserField(7, 8));
		DurationToolKit.unite(f, new UserField(0, 0));
		UserField g = new UserField(5, 6);
		// Fields are kept in start order whichever member unite is called on, and a field united
		// into the list reports that list as its duration. destroy removes it again.
		DurationToolKit.unite((BoundingAbility) l.getFirst(), g);
		assertEquals("[0,0] [2,4] [5,6] [7,8]", bands(l));
		assertSame(l, g.duration());
		g.destroy();
		assertEquals("[0,0] [2,4] [7,8]", bands(l));
	}

	@Test
	void userFieldsUniteOverTheRangesTheyCover() {
		UserField a = new UserField(2, 4);
		// unite returns its first argument. A field made without a list still has its own duration
		// list, which the second field joins.
		assertSame(a, DurationToolKit.unite(a, new UserField(7, 8)));
		assertEquals("[2,4] [7,8]", bands(a.duration()));

		LinkedList l = new LinkedList();
		// [0,4] covers [2,4] completely, so only [0,4] remains.
		DurationToolKit.unite(new UserField(l, 2, 4), new UserField(0, 4));
		assertEquals("[0,4]", bands(l));
		LinkedList m = new LinkedList();
		UserField f = new UserField(m, 2, 4);
		DurationToolKit.unite(f, new UserField(6, 8));
		DurationToolKit.unite(f, new UserField(1, 7));
		// Trace: [1,7] swallows [2,4] whole and cuts [6,8], leaving [8,8] after it.
		assertEquals("[1,7] [8,8]", bands(m));
	}

	@Test
	void textDeclaresFieldsOnlyWhereNoBandOrFieldIsCut() {
		Text t = text();
		t.declareUserFieldBound(2, 4);
		t.declareUserFieldBound(6, 7);
		t.declareUserFieldBound(0, 0);
		// Fields declared in any order come back sorted by start.
		assertEquals("[0,0] [2,4] [6,7]", bands(t.userFieldDuration()));
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
				() -> t.declareUserFieldBound(3, 8));
		// [3,8] crosses the fields [2,4] and [6,7]; the message ends with the rejected range.
		assertTrue(e.getMessage().endsWith("UserField[3,8] already exist TextLayer!"));
		// 10 is past the last index 9.
		assertThrows(IndexOutOfBoundsException.class, () -> t.declareUserFieldBound(9, 10));

		Text u = text();
		u.adhibitLayer(new FontSize("20pt", 5, 6));
		// One range in the middle splits the default into three bands.
		assertEquals("13.0pt[0,4] 20pt[5,6] 13.0pt[7,9]", bands((List) u.textProperty().get("FontSize")));
		u.declareUserFieldBound(2, 3);
		// A layer at [3,4] would cross the end of the field [2,3], so it is refused.
		assertThrows(UnsupportedOperationException.class, () -> u.adhibitLayer(new FontSize("8pt", 3, 4)));

		Text v = text();
		v.adhibitLayer(new FontSize("20pt", 5, 6));
		// [4,5] crosses the start of the 20pt band at 5. [0,1] lies inside the band [0,4] and
		// crosses no edge, so it is accepted.
		assertThrows(UnsupportedOperationException.class, () -> v.declareUserFieldBound(4, 5));
		v.declareUserFieldBound(0, 1);
		assertEquals("[0,1]", bands(v.userFieldDuration()));
	}

	@Test
	void libraryLoadsPastUnknownLayersAndComparesLineGroupsWhole() throws Exception {
		TextEffectLibrary2 tl = new TextEffectLibrary2();
		Map layers = text().textProperty();
		// Kerning is added as an extra layer with a base value in local. Loading a font-size
		// element over [2,4] must still split FontSize correctly.
		layers.put("Kerning", new LinkedList(Arrays.asList(new FontSize("8pt", 0, 9))));
		Map local = new LinkedHashMap();
		local.put("Kerning", "0pt");
		local.put("FontSize", "13.0pt");
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<style:text-properties fo:font-size='20pt'/>"))).getDocumentElement();
		((TextEffectReader) tl.pack(TextEffectReader.class, tl)).loadProperties(e, local, layers, 2, 4);
		assertEquals("13.0pt[0,1] 20pt[2,4] 13.0pt[5,9]", bands((List) layers.get("FontSize")));

		Map a = new HashMap();
		a.put("fo:font-size", "12pt");
		a.put("style:text-underline-style", "solid");
		a.put("style:text-underline-width", "auto");
		a.put("style:text-line-through-style", "solid");
		a.put("style:text-line-through-width", "auto");
		Map b = new HashMap(a);
		b.put("fo:font-size", "13pt");
		b.put("style:text-line-through-style", "dotted");
		// compareProperties returns true here and also edits b. Both underline entries, which
		// equal a's, are removed; both line-through entries stay, although only the style differs.
		// The line attributes are thus kept or dropped as a group.
		assertTrue(((ODFPropertyComparator) tl.pack(ODFPropertyComparator.class, tl)).compareProperties(a, b));
		assertEquals("{fo:font-size=13pt, style:text-line-through-style=dotted, style:text-line-through-width=auto}",
				new TreeMap(b).toString());
	}

	@Test
	void underlineTypeBecomesACustomBandAndVentsItsSlaves() throws Exception {
		// The default UnderlineType has a private String constructor and a private setSlaves, so
		// both are reached by reflection.
		java.lang.reflect.Constructor<UnderlineType> c = UnderlineType.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		UnderlineType type = c.newInstance("single");
		assertEquals("style:text-underline-type", type.formatName());
		assertEquals("none", type.denyValue());
		// Cloning with a range gives the customs UnderlineType with the same value.
		TextLayer custom = TextLayer.clone(type, 0, 4);
		assertEquals(jp.co.cybelio.forme2.layer.text.customs.UnderlineType.class, custom.getClass());
		assertEquals("single", custom.odfValue());

		Map slaves = new HashMap();
		TextLayer[] all = {new UnderlineStyle(), new UnderlineWidth(), new UnderlineColor(), new UnderlineMode()};
		for (TextLayer s : all) slaves.put(s.getName(), s);
		Method m = UnderlineType.class.getDeclaredMethod("setSlaves", Map.class);
		m.setAccessible(true);
		m.invoke(type, slaves);
		type.handleVent(true);
		// handleVent(true) on the type passes the vent on to each of its four slaves.
		for (TextLayer s : all) assertTrue(s.isVent(), s.getName());
	}

	@Test
	void wrapKeepsDivideWordsOnce() {
		// Wrap.WRAP is one static instance, so its words last beyond this test. Adding a word that
		// is already present returns false.
		assertTrue(Wrap.WRAP.addDivideWrapWord("foo"));
		assertTrue(Wrap.WRAP.addDivideWrapWord("bar"));
		assertFalse(Wrap.WRAP.addDivideWrapWord("foo"));
		// "bar" comes before "foo" although it was added second, so the list is sorted.
		assertEquals(Arrays.asList("bar", "foo"), Arrays.asList(Wrap.WRAP.getRuleWords("")));
		assertTrue(Wrap.WRAP.removeDivideWrapWord("foo"));
		assertEquals(Arrays.asList("bar"), Arrays.asList(Wrap.WRAP.getRuleWords("")));
	}

	@Test
	void divideWordsCopyAndListOnlyTheirWords() {
		DivideKeywordWrap w = new DivideKeywordWrap();
		// A clone of an empty rule holds no words.
		assertEquals(0, ((DivideKeywordWrap) w.clone()).configValue().toArray(new String[0]).length);
		w.add("foo");
		assertArrayEquals(new String[] {"foo"}, w.configValue().toArray(new String[0]));
		// The string starts with a surrogate pair, so char indices and code points differ; with
		// these arguments the result is 1.
		assertEquals(1, Wrap.setLineEndIndexCP("\uD842\uDFB7\u3042\u3044", 0, 1, 4, true, true));
	}
}
