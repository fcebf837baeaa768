/*
 * Finds font files of installed packages by listing each package's contents with dpkg, then copies
 * them into a test directory. A missing package skips the calling test.
 */
package jp.co.cybelio.forme.font;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Debianのフォントパッケージからフォントファイルを探し、一時フォルダに写す。 */
public final class TestFonts {
	public static final String DEJAVU = "fonts-dejavu-core";
	public static final String IPA = "fonts-ipafont-gothic";

	private TestFonts() {
	}

	/** パッケージのファイル一覧(dpkg -L)からファイル名で探す。無ければテストを飛ばす。 */
	public static Path find(String pkg, String name) throws Exception {
		// Error output is merged, so an error message is read as just another line that matches no
		// file name.
		Process p = new ProcessBuilder("dpkg", "-L", pkg).redirectErrorStream(true).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; null != (line = r.readLine());) {
				// The leading slash makes the match cover whole file names only.
				if (line.endsWith("/" + name) && Files.isRegularFile(Paths.get(line))) return Paths.get(line);
			}
		}
		// assumeTrue(false) aborts the test as skipped, so the null return is never reached.
		assumeTrue(false, name + " of " + pkg + " is not installed");
		return null;
	}

	public static Path copy(String pkg, String name, Path dir) throws Exception {
		// REPLACE_EXISTING lets the same file be copied twice into one directory.
		return Files.copy(find(pkg, name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
	}
}
