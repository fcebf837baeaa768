/*
 * Builds a TrueType collection in memory from two single font files. It checks that members are
 * loaded by number, listed, scanned from a folder and measured, and it tests the two-key lookup of
 * the font managers.
 */
package jp.co.cybelio.forme.font.ttf.loader;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.c2software.documentparser.fonts.opentype.type.structure.TtcHeader;
import jp.co.cybelio.forme.font.TestFonts;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;

/** TrueTypeコレクション(.ttc): 各フォントを番号で読み、計測し、走査で登録する。 */
class TtcFontTest {
	@TempDir
	Path dir;

	/** 2つの.ttfからコレクションを作る(各テーブルのオフセットはファイルの先頭から)。 */
	static byte[] ttc(byte[]... fonts) {
		// The header is 12 bytes plus a 4-byte offset per font, so with two fonts the first one
		// starts at 20.
		int n = fonts.length, pos = 12 + 4 * n;
		int[] off = new int[n];
		for (int i = 0; i < n; i++) {
			// Rounds up to a multiple of 4; for example, 21 becomes 24.
			pos = (pos + 3) & ~3;
			off[i] = pos;
			pos += fonts[i].length;
		}
		ByteBuffer b = ByteBuffer.allocate(pos);
		// Writes the tag, version 1.0 as 0x00010000, and the font count.
		b.put("ttcf".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x00010000).putInt(n);
		for (int o : off) b.putInt(o);
		for (int i = 0; i < n; i++) {
			b.position(off[i]);
			b.put(fonts[i]);
			// numTables sits at +4 of each font's own header and is read unsigned.
			int numTables = b.getShort(off[i] + 4) & 0xFFFF;
			for (int t = 0; t < numTables; t++) {
				int r = off[i] + 12 + 16 * t + 8;
				// Each record's offset field at +8 is relative to its own font, so the font's
				// start within the collection is added.
				b.putInt(r, b.getInt(r) + off[i]);
			}
		}
		return b.array();
	}

	@Test
	void loadsMeasuresAndScansTheMembersOfACollection() throws Exception {
		byte[] bytes = ttc(Files.readAllBytes(TestFonts.find(TestFonts.DEJAVU, "DejaVuSans.ttf")),
				Files.readAllBytes(TestFonts.find(TestFonts.DEJAVU, "DejaVuSansMono.ttf")));
		String p = Files.write(dir.resolve("pair.ttc"), bytes).toString();

		FontList list = new FontList();
		// Putting the collection's offset table fills list with both family names.
		new OTKManagerImpl().put(p.hashCode(), bytes, new TtcHeader(bytes, 0)._OffsetTable, list);
		assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Mono"), Arrays.asList(list.getFontList(false)));

		CharMetrix.loadFont(dir.toString() + "/");
		assertEquals(Arrays.asList("DejaVuSans", "DejaVu Sans"), Arrays.asList(FontLoader.loadFont(p, 1).getFamilyNames()));
		assertEquals(Arrays.asList("DejaVuSansMono", "DejaVu Sans Mono"),
				Arrays.asList(FontLoader.loadFont(p, 2).getFamilyNames()));
		// Number 3 is past the two members, so null is returned.
		assertNull(FontLoader.loadFont(p, 3));
		assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Mono"), Arrays.asList(CharMetrix.getFontList(1)));
		assertEquals(6.0205078125, CharMetrix.charWidth("DejaVu Sans Mono", 0, 10f, 'A'));
		assertEquals(6.8408203125, CharMetrix.charWidth("DejaVu Sans", 0, 10f, 'A'));

		// Registering member 2 under a new name makes it measure like the monospaced member.
		CharMetrix.setFontPath("Ttc Mono2", 2, p);
		assertEquals(6.0205078125, CharMetrix.charWidth("Ttc Mono2", 0, 10f, 'A'));
	}

	@Test
	void findsASingleFileByItsSecondKey() throws Exception {
		// Both keys share the high word 7 and differ in the low word, which is 1 in one and
		// 0xFFFFFFFF in the other.
		long first = 7L << 32 | 1, second = 7L << 32 | 0xFFFFFFFFL;
		OTKManagerAtomic atomic = new OTKManagerAtomic(new OTKManagerImpl(), null);
		OpenTypeKumihan k = new OpenTypeKumihan(Files.readAllBytes(TestFonts.find(TestFonts.DEJAVU, "DejaVuSans.ttf")), 0);
		atomic.putOpenType(second, k);
		// The font is stored under the second key only, yet get with both keys finds it.
		assertSame(k, atomic.get(first, second));

		for (OTKManager m : new OTKManager[] {new OTKManagerImpl(), new OTKManagerAtomic(new OTKManagerImpl(), null)}) {
			m.add(first, second, null, false, true);
			// The same checks run for the plain manager and for the atomic one.
			assertNull(m.get(7L << 32 | 2, second));
			assertTrue(m.isGetInstance());
		}
	}
}
