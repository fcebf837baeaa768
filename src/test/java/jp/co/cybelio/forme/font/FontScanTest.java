package jp.co.cybelio.forme.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;

/** フォルダの走査と一覧(フォントの登録はJVMで共有されるので、このクラスだけで走査する)。 */
class FontScanTest {
	@TempDir
	Path dir;

	@Test
	void scansAFolderAndListsEachFontOnce() throws Exception {
		TestFonts.copy(TestFonts.DEJAVU, "DejaVuSans.ttf", dir);
		TestFonts.copy(TestFonts.DEJAVU, "DejaVuSansMono.ttf", dir);
		TestFonts.copy(TestFonts.IPA, "ipag.ttf", dir);
		TestFonts.copy(TestFonts.IPA, "ipagp.ttf", dir);
		// The folder is passed with a trailing separator.
		CharMetrix.loadFont(dir.toString() + "/");
		// 0 lists only Japanese fonts, under their Japanese names. 1 lists all fonts, under their
		// English names.
		String[] jp = CharMetrix.getFontList(0);
		String[] all = CharMetrix.getFontList(1);
		assertEquals(new HashSet<>(Arrays.asList("IPAゴシック", "IPA Pゴシック")), new HashSet<>(Arrays.asList(jp)));
		assertEquals(2, jp.length);
		assertEquals(new HashSet<>(Arrays.asList("DejaVu Sans", "DejaVu Sans Mono", "IPAGothic", "IPAPGothic")),
				new HashSet<>(Arrays.asList(all)));
		// Each font appears once, even though a family has several names.
		assertEquals(4, all.length);
		assertEquals(9.19921875, CharMetrix.charWidth("IPA Pゴシック", 0, 10f, 'あ'));
		// The font can also be measured under its other family name.
		assertEquals(6.8408203125, CharMetrix.charWidth("DejaVuSans", 0, 10f, 'A'));
		assertEquals(6.0205078125, CharMetrix.charWidth("DejaVu Sans Mono", 0, 10f, 'i'));
	}

	@Test
	void scansPastAFileThatIsNoFont() throws Exception {
		Files.write(dir.resolve("notes.ttf"), "not a font".getBytes("UTF-8"));
		// A ".ttf" file that is not a font is passed over and leaves the list unchanged.
		String[] before = CharMetrix.getFontList(1);
		CharMetrix.loadFont(dir.toString() + "/");
		assertArrayEquals(before, CharMetrix.getFontList(1));
	}

	@Test
	void listsAJapaneseFamilyWithTwoNames() throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(TestFonts.find(TestFonts.DEJAVU, "DejaVuSans.ttf")));
		int r = 12;
		while (b.getInt(r) != 0x4F532F32) r += 16;
		// ulCodePageRange1 sits at OS/2 offset 78. In big-endian order byte 79 holds bits 16-23,
		// so the value 2 sets bit 17.
		b.put(b.getInt(r + 8) + 79, (byte) 2); // OS/2 ulCodePageRange1 bit 17: JIS
		FontList list = new FontList();
		list.addFontName(new OpenTypeKumihan(b.array(), 0));
		// Only one of the family's two names is listed.
		assertEquals(Arrays.asList("DejaVu Sans"), Arrays.asList(list.getFontList(true)));
	}
}
