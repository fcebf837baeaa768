/*
 * Static helpers for font data. getBaseLineValue turns a baseline code and a script code into
 * their four-letter tags. It finds the baseline's slot in an axis's tag list and returns the
 * coordinate stored at that slot for the matching script; the base-table overload passes in the
 * horizontal axis. getLength maps integer type ids, each the String hash of a class name, to fixed
 * byte sizes. When a code, tag or type is not found, the lookups return a sentinel (0 or
 * Integer.MIN_VALUE).
 */
package jp.co.cybelio.forme2.documentparser.utility;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.co.cybelio.forme2.documentparser.table.base;
import jp.co.cybelio.forme2.documentparser.table.structure.Axis;
import jp.co.cybelio.forme2.documentparser.table.structure.BaseScriptList;
import jp.co.cybelio.forme2.documentparser.table.structure.BaseScriptRecord;
import jp.co.cybelio.forme2.documentparser.table.structure.BaseTagList;

/**
 * TrueTypeFont用のユーティリティです。
 */
public class TTFUtility {
	
	// ベースライン種類
	public static final byte IDEO_BASELINE				= 0x00;
	/**
	 * Together with IDEO_BASELINE, these baseline codes become tags in getBaseLineValue: 0 becomes
	 * "ideo", 1 "romn" and 2 "hang". Any other value matches no tag and yields 0.
	 */
	public static final byte ROMAN_BASELINE			= 0x01;
	public static final byte HANG_BASELINE				= 0x02;
	
	
	// 言語種類
	public static final byte CYRL_LANGUAGE				= 0x00;
	/**
	 * Together with CYRL_LANGUAGE, codes 0 to 4 become the script tags "cyrl", "devn", "hani",
	 * "latn" and "kana" in getBaseLineValue. Other values match no record and yield 0.
	 */
	public static final byte DEVN_LANGUAGE				= 0x01;
	public static final byte HANI_LANGUAGE				= 0x02;
	public static final byte LATN_LANGUAGE				= 0x03;
	public static final byte KANA_LANGUAGE				= 0x04;
	
	
	// 型（クラス名のハッシュ値を利用）
	public static final int Tag 							= "jp.c2software.documentparser.fonts.opentype.type.Tag".hashCode();
	
	/**
	 * Type ids are String.hashCode values of fully qualified class names, so the same name always
	 * yields the same id, and getLength compares them with ==.
	 */
	public static final int BASE_TYPE					= "jp.c2software.documentparser.fonts.BaseType".hashCode();
	public static final int BYTE							= "jp.c2software.documentparser.fonts.opentype.type.BYTE".hashCode();
	public static final int CHAR							= "jp.c2software.documentparser.fonts.opentype.type.CHAR".hashCode();
	public static final int F2DOT14						= "jp.c2software.documentparser.fonts.opentype.type.F2DOT14".hashCode();
	public static final int FIXED							= "jp.c2software.documentparser.fonts.opentype.type.Fixed".hashCode();
	public static final int FUNIT							= "jp.c2software.documentparser.fonts.opentype.type.FUNIT".hashCode();
	public static final int FWORD							= "jp.c2software.documentparser.fonts.opentype.type.FWORD".hashCode();
	public static final int GLYPHID						= "jp.c2software.documentparser.fonts.opentype.type.GlyphID".hashCode();
	public static final int LONG							= "jp.c2software.documentparser.fonts.opentype.type.LONG".hashCode();
	public static final int LONGDATETIME			= "jp.c2software.documentparser.fonts.opentype.type.LONGDATETIME".hashCode();
	public static final int OFFSET						= "jp.c2software.documentparser.fonts.opentype.type.Offset".hashCode();
	public static final int SHORT							= "jp.c2software.documentparser.fonts.opentype.type.SHORT".hashCode();
	public static final int UFWORD						= "jp.c2software.documentparser.fonts.opentype.type.UFWORD".hashCode();
	public static final int ULONG							= "jp.c2software.documentparser.fonts.opentype.type.ULONG".hashCode();
	public static final int USHORT						= "jp.c2software.documentparser.fonts.opentype.type.USHORT".hashCode();
	
	/**
	 * The table, cmap-format, structure and utility ids from here on have no branch in getLength,
	 * which returns Integer.MIN_VALUE for them.
	 */
	public static final int BASE_TABLE				= "jp.c2software.documentparser.fonts.opentype.type.table.BaseTable".hashCode();
	public static final int HMTX							= "jp.c2software.documentparser.fonts.opentype.type.table.hmtx".hashCode();
	public static final int CFF								= "jp.c2software.documentparser.fonts.opentype.type.table.CFF".hashCode();
	public static final int CVT								= "jp.c2software.documentparser.fonts.opentype.type.table.cvt".hashCode();
	public static final int FPGM							= "jp.c2software.documentparser.fonts.opentype.type.table.fpgm".hashCode();
	public static final int HEAD							= "jp.c2software.documentparser.fonts.opentype.type.table.head".hashCode();
	public static final int HHEA							= "jp.c2software.documentparser.fonts.opentype.type.table.hhea".hashCode();
	public static final int LOCA							= "jp.c2software.documentparser.fonts.opentype.type.table.loca".hashCode();
	public static final int MAXP							= "jp.c2software.documentparser.fonts.opentype.type.table.maxp".hashCode();
	public static final int OS_2							= "jp.c2software.documentparser.fonts.opentype.type.table.OS_2".hashCode();
	public static final int POST							= "jp.c2software.documentparser.fonts.opentype.type.table.post".hashCode();
	public static final int PREP							= "jp.c2software.documentparser.fonts.opentype.type.table.prep".hashCode();
	
	public static final int CmapFormat0				= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat0".hashCode();
	public static final int CmapFormat10			= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat10".hashCode();
	public static final int CmapFormat12			= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat12".hashCode();
	public static final int CmapFormat2				= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat2".hashCode();
	public static final int CmapFormat4				= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat4".hashCode();
	public static final int CmapFormat6				= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat6".hashCode();
	public static final int CmapFormat8				= "jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat8".hashCode();
	public static final int NameString				= "jp.c2software.documentparser.fonts.opentype.type.structure.NameString".hashCode();
	public static final int SfntHeader				= "jp.c2software.documentparser.fonts.opentype.type.structure.SfntHeader".hashCode();
	public static final int TableDirectory		= "jp.c2software.documentparser.fonts.opentype.type.structure.TableDirectory".hashCode();
	public static final int TtcHeader					= "jp.c2software.documentparser.fonts.opentype.type.structure.TtcHeader".hashCode();
	
	public static final int DocumentParserImplements	= "jp.c2software.documentparser.util.DocumentParserImplements".hashCode();
	public static final int ResourceLoader                = "jp.c2software.documentparser.util.ResourceLoader".hashCode();
	/**
	 * These are the byte sizes returned by getLength. Each pairs with the type id of the same
	 * name, and TAG_LENGTH pairs with the id Tag.
	 */
	public static final byte BYTE_LENGTH					= 0x1;
	public static final byte CHAR_LENGTH					= 0x1;
	public static final byte F2DOT14_LENGTH			= 0x2;
	public static final byte FIXED_LENGTH					= 0x4;
	public static final byte FUNIT_LENGTH					= 0x2;
	public static final byte FWORD_LENGTH					= 0x2;
	public static final byte GLYPHID_LENGTH				= 0x2;
	public static final byte LONG_LENGTH					= 0x4;
	public static final byte LONGDATETIME_LENGTH	= 0x8;
	public static final byte OFFSET_LENGTH				= 0x2;
	public static final byte SHORT_LENGTH					= 0x2;
	public static final byte UFWORD_LENGTH				= 0x2;
	public static final byte ULONG_LENGTH					= 0x4;
	public static final byte USHORT_LENGTH				= 0x2;
	public static final byte TAG_LENGTH						= 0x4;
	
	/**
	 * 指定した言語の指定したベースラインの基準値を取得します。
	 * 該当する言語種類が無い場合はデフォルトで未定義の値（0）を返します。
	 *
	 * @param baseline ベースライン
	 * @param language 言語
	 * @param axis 縦書き・横書きの指定
	 * @return 指定した言語の指定したベースラインのY座標値（デフォルトは未定義の値（0））
	 * @throws NullPointerException
	 */
	public static int getBaseLineValue(int baseline, int language, Axis axis) {
		
		
		// A missing axis yields the default 0 before any list is read.
		if (null == axis) {
			return 0;
		}
		
		BaseTagList baseTagList = axis.baseTagList();
		
		// A tag's position in this array is also the position of that baseline's coordinate in
		// each script's baseCoord array, which is why the index found below is reused at the end.
		Tag[] baseLineTags = baseTagList.baseLineTag();
		
		String searchTag = null;
		
		// An unknown baseline code leaves searchTag null. equals(null) is then false for every
		// tag, so index stays -1 and 0 is returned.
		if (IDEO_BASELINE == baseline) {
			
			searchTag = "ideo";
			
		} else if (ROMAN_BASELINE == baseline) {
			
			searchTag = "romn";
			
		} else if (HANG_BASELINE == baseline) {
			
			searchTag = "hang";
			
		}
		
		int index = -1;
		
		int baseTagCount = baseTagList.baseTagCount();
		
		// The loop is bounded by baseTagCount rather than the array length, so the array must hold
		// at least that many tags.
		for (int i = 0; baseTagCount > i; i++) {
			if (true == baseLineTags[i].get().equals(searchTag)) {
				index = i;
				break;
			}
		}
		if (-1 == index) {
			// 該当するbaselineがない場合はデフォルトの値
			return  0;
		}
		
		BaseScriptList baseScriptList = axis.baseScriptList();
		
		BaseScriptRecord[] records = baseScriptList.records();
		
		
		
		String searchScript = null;
		
		// An unknown language code leaves searchScript null, so no record matches and the method
		// ends at the final return 0.
		if (CYRL_LANGUAGE == language) {
			
			searchScript = "cyrl";
			
		} else if (DEVN_LANGUAGE == language) {
			
			searchScript = "devn";
			
		} else if (HANI_LANGUAGE == language) {
			
			searchScript = "hani";
			
		} else if (LATN_LANGUAGE == language) {
			
			searchScript = "latn";
			
		} else if (KANA_LANGUAGE == language) {
			
			searchScript = "kana";
			
		}
		
		int baseScriptCount = baseScriptList.baseScriptCount();
		
		// The first record whose script tag matches wins. Example: baseline tags ["hang", "ideo",
		// "romn"] with ROMAN_BASELINE give index 2, so for LATN_LANGUAGE the result is the value
		// of baseCoord()[2] in the "latn" record. This loop is also bounded by a count, so records
		// must hold at least baseScriptCount entries.
		for (int i = 0; baseScriptCount > i; i++) {
			if (true == records[i].baseScriptTag().get().equals(searchScript)) {
				return records[i].baseScript().baseValues().baseCoord()[index].getBaseLineValue();
			}
		}
		return 0;
		
	}
	
	/**
	 * 指定した言語の指定したベースラインの基準値を取得します。
	 * 該当する言語種類が無い場合は0を返します。
	 *
	 * @param baseline ベースライン
	 * @param language 言語
	 * @param base baseテーブル
	 * @return 指定した言語の指定したベースラインのY座標値
	 */
	public static int getBaseLineValue(int baseline, int language, base base){
		
		// Only the horizontal axis is consulted. A null table gives 0, and a table whose
		// horizontal axis is null also gives 0 through the other overload.
		if (null == base) {
			return 0;
		}
		
		return getBaseLineValue(baseline, language, base.horizonAxis());
		
	}
	
	/**
	 * 型長を返します。
	 *
	 * @param type 型
	 * @return 型長、存在しない場合は負数
	 */
	public static int getLength(int type) {
		
		
		
		// Ids are compared one by one in a fixed order, and each known type returns its byte size;
		// for example, LONGDATETIME gives 8 and FIXED gives 4.
		if (BYTE == type) {
			return BYTE_LENGTH;
			
		} else if (CHAR == type) {
			return CHAR_LENGTH;
			
		} else if (F2DOT14 == type) {
			return F2DOT14_LENGTH;
			
		} else if (FIXED == type) {
			return FIXED_LENGTH;
			
		} else if (FUNIT == type) {
			return FUNIT_LENGTH;
			
		} else if (FWORD == type) {
			return FWORD_LENGTH;
			
		} else if (GLYPHID == type) {
			return GLYPHID_LENGTH;
			
		} else if (LONG == type) {
			return LONG_LENGTH;
			
		} else if (LONGDATETIME == type) {
			return LONGDATETIME_LENGTH;
			
		} else if (OFFSET == type) {
			return OFFSET_LENGTH;
			
		} else if (SHORT == type) {
			return SHORT_LENGTH;
			
		} else if (UFWORD == type) {
			return UFWORD_LENGTH;
			
		} else if (ULONG == type) {
			return ULONG_LENGTH;
		
		} else if (USHORT == type) {
			return USHORT_LENGTH;
			
		} else if (Tag == type) {
			return TAG_LENGTH;
		}
		
		
		// Integer.MIN_VALUE marks an unknown id, so a caller must check for a negative result
		// before using it as a size or offset.
		return Integer.MIN_VALUE;
		
	}
	
}
