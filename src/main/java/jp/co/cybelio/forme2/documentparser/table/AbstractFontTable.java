/*
 * Base for font tables, holding a tag built from a string; subclasses supply the table's bytes.
 */
package jp.co.cybelio.forme2.documentparser.table;

import jp.c2software.documentparser.fonts.opentype.type.Tag;

abstract public class AbstractFontTable {
	public final Tag _tag;
	
	protected AbstractFontTable(String tag) {
		_tag = new Tag(Tag.get(tag));
	}
	
	abstract public byte[] getBytes();
}
