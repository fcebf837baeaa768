/*
 * Holds up to five font paths, each paired with a table number. The constructor fills only the
 * first slot, and the indexed getters pick a slot by position 0 to 4.
 */
package jp.co.cybelio.forme.font.ttf.path;

/**
 * フォントファイルの情報を保持する。
 *
 */
public class FontFileInfo {

	private int tableNum1, tableNum2, tableNum3, tableNum4, tableNum5;
	//CHECKSTYLE:OFF 640
	private String fontPath1, fontPath2, fontPath3, fontPath4, fontPath5;
	//CHECKSTYLE:ON 640

	public FontFileInfo(String fontPath, int tableNum1) {
		this.fontPath1 = fontPath;
		this.tableNum1 = tableNum1;
	}

	public String getFontPath(int index) {
		// Any index outside 0 to 4 yields null.
		return (0 == index ? fontPath1 : //0
				1 == index ? fontPath2 : //1
				2 == index ? fontPath3 : //2
				3 == index ? fontPath4 : //3
				4 == index ? fontPath5 : //4
						null);
	}

	/**
	 * 先頭のフォントパスを取得する。
	 * @return
	 */
	public String getFontPath() {
		return fontPath1;
	}

	/**
	 * 先頭のテーブル番号を取得する。
	 * @return
	 */
	public int getTableNum() {
		return tableNum1;
	}

	public int getTableNum(int index) {
		// Indexes above 4 fall back to the first table number, while negative ones give -1. For
		// example, 7 returns tableNum1 and -1 returns -1.
		return (4 < index ? tableNum1 : //
				0 == index ? tableNum1 : //
				1 == index ? tableNum2 : //
				2 == index ? tableNum3 : //
				3 == index ? tableNum4 : //
				4 == index ? tableNum5 : -1);
	}

	@Override
	public String toString() {
		// String.valueOf keeps the size estimate from failing on a null first path. Unassigned
		// paths print as "null", and every path is followed by one space, including the last.
		return new StringBuilder(
						String.valueOf(fontPath1).length() + 20) //
				.append(fontPath1) //
				.append(' ') //
				.append(fontPath2) //
				.append(' ') //
				.append(fontPath3) //
				.append(' ') //
				.append(fontPath4) //
				.append(' ') //
				.append(fontPath5) //
				.append(' ')//
				.toString();
	}

}
