/*
 * Holds whole-string regular expressions for ODF attribute value types, looked up by a byte code.
 * It also provides one shared converter between ODF length strings and point or centimetre values.
 */
package jp.co.cybelio.forme2.odf;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.unit.control.UnitConverter;

/**
 * ODFの属性値のデータ型(正規表現)と長さの単位変換を提供する。
 */
public class DataType {
	/**
	 * Matches an unsigned decimal with no exponent: it accepts 3, 3., 3.5 and .5 but not a lone
	 * dot.
	 */
	private static final String NUMBER = "([0-9]+(\\.[0-9]*)?|\\.[0-9]+)";

	/**
	 * Needs at least one non-zero digit, so 0 and 0.0 fail, while 0.5 passes through the second
	 * alternative.
	 */
	private static final String POSITIVE_NUMBER = "([0-9]*[1-9][0-9]*(\\.[0-9]*)?|[0-9]*\\.[0-9]*[1-9][0-9]*)";

	private static final String UNIT = "(cm|mm|in|pt|pc|px)";

	/**
	 * Index 0 is null so that codes start at 1.
	 */
	private static final String[] TYPE_REGEX = {
		null,
		"-?" + NUMBER + UNIT,          // 1:length
		NUMBER + UNIT,                 // 2:nonNegativeLength
		POSITIVE_NUMBER + UNIT,        // 3:positiveLength
		"-?[0-9]+%",                   // 4:percent
		"#[0-9a-fA-F]{6}",             // 5:color
		"normal|bold|[1-9]00",         // 6:fontWeight
		"normal|italic|oblique",       // 7:fontStyle
		".+",                          // 8:font family
	};

	private static final Length2NumberConverter LEN2NUM = new Length2NumberConverter();

	public DataType() {
	}

	/**
	 * データ型の正規表現(全体一致)
	 * @param code 1:length 2:nonNegativeLength 3:positiveLength 4:percent 5:color 6:fontWeight 7:fontStyle 8:font family
	 * @return 正規表現
	 */
	public String getTypeRegex(byte code) {
		// Code 0 yields null, and any code outside 0 to 8 throws ArrayIndexOutOfBoundsException.
		return TYPE_REGEX[code];
	}

	/**
	 * 長さと数値(ポイント)の変換器
	 * @return 共有のインスタンス
	 */
	public static Length2NumberConverter getLen2NumConverter() {
		return LEN2NUM;
	}

	/**
	 * ODFの長さとポイント値を相互に変換する。
	 */
	public static class Length2NumberConverter implements UnitConverter {
		/**
		 * Group 1 is the signed number and group 4 is the unit, because groups 2 and 3 lie inside
		 * NUMBER.
		 */
		private static final Pattern LENGTH = Pattern.compile("(-?" + NUMBER + ")" + UNIT);

		/**
		 * 長さをポイントに変換
		 * @param length 長さ
		 * @return ポイント値、長さでなければNaN
		 */
		public double toPoint(String length) {
			final Matcher m = null == length ? null : LENGTH.matcher(length);
			if (null == m || false == m.matches()) {
				return Double.NaN;
			}
			final double v = Double.parseDouble(m.group(1));
			final String unit = m.group(4);
			// All factors use 72 pt per inch: 2.54cm gives 72.0, 12px gives 9.0, and pt falls
			// through unchanged.
			if (true == "in".equals(unit)) {
				return v * 72.0;
			} else if (true == "cm".equals(unit)) {
				return v * 72.0 / 2.54;
			} else if (true == "mm".equals(unit)) {
				return v * 72.0 / 25.4;
			} else if (true == "pc".equals(unit)) {
				return v * 12.0;
			} else if (true == "px".equals(unit)) {
				return v * 0.75;
			}
			return v;
		}

		/**
		 * 長さをセンチに変換
		 * @param length 長さ
		 * @return センチ値、長さでなければNaN
		 */
		public double toCenti(String length) {
			final Matcher m = null == length ? null : LENGTH.matcher(length);
			if (null == m || false == m.matches()) {
				return Double.NaN;
			}
			final String unit = m.group(4);
			// cm and mm are read directly instead of going through points: 10mm gives 1.0. Other
			// units go through points, so 1in gives 72 × 2.54 / 72 = 2.54.
			if (true == "cm".equals(unit)) {
				return Double.parseDouble(m.group(1));
			} else if (true == "mm".equals(unit)) {
				return Double.parseDouble(m.group(1)) / 10.0;
			}
			return toPoint(length) * 2.54 / 72.0;
		}

		/**
		 * ポイント値をODFの長さに変換
		 * @param value ポイント値
		 * @return 長さ(pt)
		 */
		public String toConfigValue(double value) {
			// BigDecimal avoids the exponent form that LENGTH would reject: 1e-4 gives 0.00010pt
			// and 1e7 gives 10000000pt.
			return BigDecimal.valueOf(value).toPlainString() + "pt";
		}
	}
}
