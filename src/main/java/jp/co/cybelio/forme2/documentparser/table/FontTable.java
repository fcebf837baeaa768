/*
 * Keeps its own copy of a slice of raw table bytes and returns that copy from getBytes. Subclasses
 * set it in the constructor or later through setRawData.
 */
package jp.co.cybelio.forme2.documentparser.table;

/**
 * 生データをそのまま保持するテーブル型の簡易版。
 */
abstract class FontTable extends AbstractFontTable {
	private byte[] fRaw;
	
	/**
	 * 継承クラスではサイズを知る必要がある場合に、後から setRawData で読み込むべき。
	 * @param tag
	 */
	protected FontTable(String tag) {
		super(tag);
	}
	
	protected FontTable(String tag, byte[] bytes, int offset, int size) {
		super(tag);
		setRawData(bytes, offset, size);
	}
	
	protected final void setRawData(byte[] bytes, int offset, int size) {
		fRaw = new byte[size];
		System.arraycopy(bytes, offset, fRaw, 0, size);
	}
	
	@Override
	final public byte[] getBytes() {
		return fRaw;
	}
	
	/**
	 * fRaw stays null until setRawData runs, so calling size() before then throws
	 * NullPointerException, and getBytes returns null.
	 */
	protected final int size() {
		return fRaw.length;
	}
}
