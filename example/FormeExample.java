/*
 * Reads a UTF-8 text file and lays it out in a text area of a given size, optionally with a
 * TrueType font, then prints each line with its y position. It then writes the area's ODF DOM to
 * content.xml, parses that file into a second area and prints the second area's text. With a fifth
 * argument it also imports that XML file into a third area and prints the result with the import
 * log.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.cybelio.forme.font.ttf.loader.FontLoader;
import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme2.Kernel;
import jp.co.cybelio.forme2.control.ODFXMLController;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.item.struct.TextLine;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.formeHandler.svf.impo.SVFImport2;

/**
 * Forme coreの短い例: テキストを組版して行を表示し、content.xmlに書き出して読み戻し、SVFのXMLを取り込む。
 * 引数: テキストファイル(UTF-8) [TrueTypeフォント|- [幅 高さ(pt) [SVFのXML]]]
 */
public class FormeExample {

	public static void main(String[] args) throws Exception {
		// With no arguments it prints usage and exits with status 2; every argument after the text
		// file is optional.
		if (1 > args.length) {
			System.err.println("usage: FormeExample TEXT.txt [FONT.ttf|- [WIDTH HEIGHT [SVF.xml]]]");
			System.exit(2);
		}
		final String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		// Width and height are read only when given as the third and fourth arguments, and
		// otherwise default to 200 by 400 pt. For example "a.txt - 300" gives width 300 and height
		// 400; a non-numeric value makes parseDouble throw.
		final double width = 2 < args.length ? Double.parseDouble(args[2]) : 200;
		final double height = 3 < args.length ? Double.parseDouble(args[3]) : 400;

		final Kernel kernel = Kernel.newInstance();
		kernel.setRegionalMap(Kernel.newRegionalMap());
		final TextArea area = kernel.makeTextArea("example");
		// A second argument of "-" skips font loading but keeps the later arguments in their
		// positions.
		if (1 < args.length && false == "-".equals(args[1])) {
			// the area's font names become the font's full name, registered with the file's metrics
			final String name = FontLoader.loadFont(args[1], 1).getFamilyNames()[1];
			for (String layer : new String[] {"FontNameAsian", "FontNameLatin"}) {
				// The layer value is set before the property is read on the next line, so the ODF
				// value given to setFontPath already carries the new name.
				area.setTextLayerValue(layer, name);
				CharMetrix.setFontPath(((ODFProperty) area.textProperty().get(layer)).odfValue(), 1, args[1]);
			}
			System.out.println("== font " + name + " from " + args[1]);
		}
		// Text and size are set before infuse(), and the line count and lines are read only after
		// it.
		area.addSourceText(text);
		area.setAreaSize(0, 0, width, height);
		area.infuse();
		final CharSequence laid = area.getParagraph().getText().text();
		System.out.println("== " + area.textLinesCount() + " lines in " + width + " x " + height + " pt");
		for (int i = 0; area.textLinesCount() > i; i++) {
			final TextLine line = area.textLines()[i];
			System.out.println(String.format("%3d y=%8.3f | %s", i, line.lineSendPoint(),
					laid.subSequence(line.boundStart(), line.boundEnd() + 1).toString().replace("\r", "").replace("\n", "")));
		}

		final File content = new File("content.xml");
		ODFXMLController.I_O.saveOdx(area.getODx(), content.getPath());
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps the prefixed ODF element and attribute names bound to their
		// URIs in the parsed document.
		factory.setNamespaceAware(true);
		// A separate area receives the parsed file, so the printed text comes from the XML rather
		// than from the first area.
		final TextArea back = kernel.makeTextArea("readback");
		back.setODx(factory.newDocumentBuilder().parse(content));
		System.out.println("== written to " + content.getAbsolutePath() + " and read back:");
		System.out.println(back.getParagraph().getText().text());

		if (4 < args.length) {
			final TextArea svf = kernel.makeTextArea("svf");
			final StringBuilder log = new StringBuilder();
			// The import writes its messages into log, which is printed after the imported text.
			SVFImport2.importHybrid(new File(args[4]).toURI().toString(), "item", "name", "Memo1",
					new String[] {"MS Gothic", "MS Mincho"}, new String[] {"Arial", "Century"},
					new String[] {"0,0,0", "0,0,255", "255,0,0"}, null, log, svf, 9f, true);
			System.out.println("== imported from " + args[4] + ":");
			System.out.println(svf.getParagraph().getText().text());
			System.out.print(log);
		}
	}
}
