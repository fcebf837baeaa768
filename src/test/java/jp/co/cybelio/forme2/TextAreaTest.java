/*
 * Builds TextAreas from a Kernel and checks default properties, source text, text-layer values set
 * on the area, the paragraph or a range, user-field declaration, clear, destroy and indent export.
 * kernel, bands and value are static helpers that ODFTest also imports.
 */
package jp.co.cybelio.forme2;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jp.co.cybelio.forme2.function.struct.interspace.Indent;
import jp.co.cybelio.forme2.function.struct.location.TextAlign;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.layer.text.customs.TextColor;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

/** Kernelから領域を作り、テキストと文字属性、段落機能を載せる。 */
class TextAreaTest {

	static Kernel kernel() {
		// makeTextArea needs a regional map; the bare Kernel below shows that without one it
		// throws NullPointerException.
		Kernel k = Kernel.newInstance();
		k.setRegionalMap(Kernel.newRegionalMap());
		return k;
	}

	/** 文字属性の帯を「値[開始,終了]」で並べる。 */
	static String bands(TextArea ta, String layer) {
		StringBuilder sb = new StringBuilder();
		// Each band in a layer list is both an ODFProperty and a BoundingAbility. They are joined
		// as "value[start,end]" with inclusive ends, for example "#000000[0,0] #ff0000[1,3]
		// #000000[4,5]".
		for (Object o : (List) ta.getParagraph().getText().textProperty().get(layer)) {
			BoundingAbility b = (BoundingAbility) o;
			sb.append(((ODFProperty) o).odfValue()).append('[').append(b.boundStart()).append(',')
					.append(b.boundEnd()).append("] ");
		}
		return sb.toString().trim();
	}

	static String value(Map m, String name) {
		return ((ODFProperty) m.get(name)).odfValue();
	}

	@Test
	void kernelMakesNamedAreasWithTheDefaults() {
		Kernel k = kernel();
		assertEquals("13.0pt", value(k.textProperty(), "FontSize"));
		assertEquals("和田研細丸ゴシック2000P", value(k.textProperty(), "FontNameAsian"));
		// paragraphProperty stays null until the first area is made; after that it has seven
		// entries.
		assertNull(k.paragraphProperty());
		TextArea a = k.makeTextArea("a1");
		k.makeTextArea("b1");
		assertSame(a, k.regionalMap().get("a1"));
		assertEquals(2, k.regionalMap().size());
		assertEquals(2, k.regionalMap().entrySet().size());
		assertEquals("", a.getParagraph().getText().text().toString());
		assertEquals(8, a.getParagraph().functions().size());
		assertEquals(7, k.paragraphProperty().size());
		assertEquals("start", value(a.getParagraph().functions(), "TextAlign"));

		Kernel bare = Kernel.newInstance();
		assertThrows(NullPointerException.class, () -> bare.makeTextArea("x"));
	}

	@Test
	void areaWithoutKernelClearsToNothing() {
		TextArea a = new TextArea();
		a.clear();
		assertEquals("", a.toString());
	}

	@Test
	void textPropertiesGoOnAreaParagraphAndRanges() throws Exception {
		TextArea ta = kernel().makeTextArea("a1");
		ta.addSourceText("Hello\r\nWorld");
		ta.addSourceText("again");
		// Only "Hello\r\n" is kept: "World" and the whole second call are dropped. The FontSize
		// band therefore covers seven characters, [0,6].
		assertEquals("Hello\r\n", ta.getParagraph().getText().text().toString());
		assertEquals("13.0pt[0,6]", bands(ta, "FontSize"));

		ta = kernel().makeTextArea("a2");
		ta.addSourceText("abcdef");
		ta.setTextLayerValue("FontSize", "20pt");
		assertEquals("20pt", value(ta.textProperty(), "FontSize"));
		assertEquals("20pt[0,5]", bands(ta, "FontSize"));
		ta.getParagraph().getText().adhibitLayer(new TextColor("#ff0000", 1, 3));
		// The red range splits the default black into three bands. The paragraph-level FontWeight
		// below leaves that split unchanged.
		assertEquals("#000000[0,0] #ff0000[1,3] #000000[4,5]", bands(ta, "TextColor"));
		ta.getParagraph().setTextLayerValue("FontWeight", "bold");
		assertEquals("bold[0,5]", bands(ta, "FontWeight"));
		assertEquals("#000000[0,0] #ff0000[1,3] #000000[4,5]", bands(ta, "TextColor"));
		// Takes a style:text-properties element instead of a name and value, and turns
		// fo:font-style into the FontStyle layer.
		ta.setTextLayerValue(ODFTest.parse("<style:text-properties " + ODFTest.NS + " fo:font-style='italic'/>")
				.getDocumentElement());
		assertEquals("italic[0,5]", bands(ta, "FontStyle"));

		ta.getParagraph().getText().declareUserFieldBound(4, 5);
		assertEquals(1, ta.getParagraph().getText().userFieldDuration().size());
		TextArea t = ta;
		// [2,4] overlaps the field at [4,5], and [0,1] crosses the color bands [0,0] and [1,3], so
		// both are refused. [5,6] runs past the last index 5 of "abcdef".
		assertThrows(UnsupportedOperationException.class, () -> t.getParagraph().getText().declareUserFieldBound(2, 4));
		assertThrows(UnsupportedOperationException.class, () -> t.getParagraph().getText().declareUserFieldBound(0, 1));
		assertThrows(IndexOutOfBoundsException.class, () -> t.getParagraph().getText().declareUserFieldBound(5, 6));

		((TextAlign) ta.getParagraph().functions().get("TextAlign")).toCenter();
		// clear empties the text and keeps the area-level 20pt and italic. It resets what was set
		// on the paragraph: FontWeight goes back to normal and TextAlign to start.
		ta.clear();
		assertEquals("", ta.getParagraph().getText().text().toString());
		assertEquals("20pt", value(ta.getParagraph().textProperty(), "FontSize"));
		assertEquals("italic", value(ta.getParagraph().textProperty(), "FontStyle"));
		assertEquals("normal", value(ta.getParagraph().textProperty(), "FontWeight"));
		assertEquals("start", value(ta.getParagraph().functions(), "TextAlign"));
	}

	@Test
	void destroyEmptiesEveryBand() {
		TextArea ta = kernel().makeTextArea("a1");
		ta.addSourceText("abc");
		((jp.co.cybelio.forme.unit.Destructor) ta.getParagraph().getText()).destroy();
		for (Object bandList : ta.getParagraph().getText().textProperty().values()) {
			assertTrue(((List) bandList).isEmpty());
		}
	}

	@Test
	void indentIsExportedOnlyWhereItDiffersFromTheKernel() throws Exception {
		TextArea ta = kernel().makeTextArea("a1");
		ta.addSourceText("abc");
		((Indent) ta.getParagraph().functions().get("Indent")).setLeft(12);
		String xml = ODFTest.xml(ta.getODx());
		assertTrue(xml.contains("fo:margin-left=\"12.0pt\""), xml);
		assertFalse(xml.contains("fo:margin-right"), xml);
	}
}
