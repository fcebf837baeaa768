package jp.co.cybelio.forme.font.ttf.metrics;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.cybelio.forme.font.TestFonts;
import jp.co.cybelio.forme.font.ttf.loader.FontLoader;
import jp.co.cybelio.forme.font.ttf.path.FontFileInfo;
import jp.co.cybelio.forme.font.ttf.path.FontList;

/** フォント一覧の読み込み: jar://で始まる項目はクラスパスのリソースから読む。 */
class FontInfoListTest {
	@TempDir
	Path dir;

	@Test
	void readsAJarEntryFromTheClassPath() throws Exception {
		TestFonts.copy(TestFonts.DEJAVU, "DejaVuSans.ttf", dir);
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		// The context class loader is pointed at the temp folder, so the entry's resource name
		// resolves to the copied file.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}));
		try {
			FontList list = new FontList();
			FontInfoListVariant infos = new FontInfoListVariant();
			infos.loadFont(list, "/usr/share/fonts/", new String[] {"jar://fonts.jar!/DejaVuSans.ttf"});
			assertEquals(Arrays.asList("DejaVu Sans"), Arrays.asList(list.getFontList(false)));
			FontFileInfo info = infos.fontFileInfos()[0];
			assertEquals("jar://fonts.jar!/DejaVuSans.ttf", info.getFontPath());
			assertNotNull(FontLoader.loadFont(info.getFontPath(), info.getTableNum()));
		} finally {
			// Restores the previous loader so that later tests see the usual class path.
			Thread.currentThread().setContextClassLoader(before);
		}
	}
}
