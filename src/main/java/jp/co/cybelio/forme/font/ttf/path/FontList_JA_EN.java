/*
 * Declares a font selector that collects family-name arrays tagged with a byte flag and exposes
 * them as a collection, hash keys, names and a type bit set.
 */
package jp.co.cybelio.forme.font.ttf.path;

import java.util.BitSet;
import java.util.Collection;

/**
 * フォント選択オブジェクトのインターフェイス
 *
 */
interface FontList_JA_EN {

	public void add(String[] family, byte isJp);

	public void addInheritAll(FontList_JA_EN selector);

	/**
	 * 要素数を取得する。
	 */
	public int getSize();

	public Collection<String[]> getIterableCollection();

	/**
	 * ハッシュキーのリストを取得する。
	 */
	public int[] getKeys();

	public String[][] getFamilyNames();

	public BitSet getTypes();

}
