/*
 * Reads text-style attributes from an ODF style-properties DOM element and checks their values.
 * Each property has a pair of static getters. The two-argument form only reads the named
 * attribute, falling back to the caller's default when it is absent. The one-argument form
 * supplies a fixed default, matches the result against a keyword pattern or a DataType pattern,
 * and throws TextFormatValueException on a mismatch. Seven property kinds are also keyed by string
 * constants, which getFormatID maps to IDs 0–6 for the switches in judgeDataFormat and
 * getDefaultValue.
 */
package jp.co.cybelio.forme.odfstyle4;

import java.util.regex.Pattern;

import jp.co.cybelio.forme2.odf.DataType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class TextFormat {
	/**
	 * These are the kind keys for judgeDataFormat and getDefaultValue. getFormatID maps the seven
	 * constants to IDs 0 through 6 in declaration order, starting with FONT_NAME_ASIAN, and
	 * getFormatName maps them back.
	 */
	public static final String FONT_NAME_ASIAN = "FontNameAsian";

	public static final String FONT_NAME_LATIN = "FontNameLatin";

	public static final String FONT_SIZE = "FontSize";

	public static final String FONT_STYLE = "FontStyle";

	public static final String FONT_WEIGHT = "FontWeight";

	public static final String COLOR_TEXT = "TextColor";

	public static final String COLOR_BG_RECT = "TextBgColor";

	/**
	 * One shared DataType whose getTypeRegex supplies value patterns by byte code. Several
	 * properties share a code: text color, background color and underline color all use code 5.
	 */
	private static final DataType TYPE = new DataType();

	/**
	 * Validates data for a kind by whole-string regex match, since Pattern.matches rejects partial
	 * matches. Both font-name kinds share one pattern. Any other kind maps to ID -1 and falls
	 * through the switch to the UnsupportedOperationException, including null and a string equal
	 * to a constant but not identical to it.
	 */
	public static boolean judgeDataFormat(String kind, CharSequence data) {
		switch (getFormatID(kind)) {
		case 0:
		case 1:
			return Pattern.matches(TYPE.getTypeRegex((byte) 8), data);
		case 2:
			return true == Pattern.matches(TYPE.getTypeRegex((byte) 3), data);
		case 3:
			return Pattern.matches(TYPE.getTypeRegex((byte) 7), data);
		case 4:
			return Pattern.matches(TYPE.getTypeRegex((byte) 6), data);
		case 5:
			return Pattern.matches(TYPE.getTypeRegex((byte) 5), data);
		case 6:
			// The background color accepts the literal "transparent" in addition to the text-color
			// pattern.
			return true == "transparent".equals(data) || true == Pattern.matches(TYPE.getTypeRegex((byte) 5), data);
		}
		throw new UnsupportedOperationException("undeclared!!!!!");
	}

	/**
	 * Returns the same fallback values the one-argument getters pass in, chosen by the same IDs;
	 * for example FONT_SIZE gives ID 2 and so "13.0pt". Unknown kinds throw, with the kind in the
	 * message.
	 */
	public static String getDefaultValue(String kind) {
		switch (getFormatID(kind)) {
		case 0:
			return "和田研細丸ゴシック2000P";
		case 1:
			return "和田研細丸ゴシック2000P";
		case 2:
			return "13.0pt";
		case 3:
			return "normal";
		case 4:
			return "normal";
		case 5:
			return "#000000";
		case 6:
			return "transparent";
		}
		throw new UnsupportedOperationException('[' + kind + "] is undeclared!!!!!");
	}

	/**
	 * The default is used only when the attribute node is absent. An attribute that is present
	 * with an empty value comes back as the empty string. A null styprop throws
	 * NullPointerException.
	 */
	private static String getPropertyValue(Element styprop, String name, String _default) {
		Node node = styprop.getAttributeNode(name);
		return null != node ? node.getNodeValue() : _default;
	}

	/**
	 * Reads style:font-name with the built-in font default and validates it with the FontNameLatin
	 * pattern. An invalid value throws TextFormatValueException naming the attribute. The other
	 * one-argument getters below follow the same read, validate and throw sequence.
	 */
	public static String fontNameLatin(Object styprop) {
		String output = fontNameLatin(styprop, "和田研細丸ゴシック2000P");
		if (true == judgeDataFormat(FONT_NAME_LATIN, output)) {
			return output;
		}
		throw new TextFormatValueException("style:font-name", output);
	}

	/**
	 * Unvalidated read: returns whatever the attribute holds, or _default when it is absent. The
	 * cast throws ClassCastException if styprop is not a DOM Element, and every two-argument
	 * getter shares this.
	 */
	public static String fontNameLatin(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:font-name", _default);
	}

	public static String fontNameAsian(Object styprop) {
		String output = fontNameAsian(styprop, "和田研細丸ゴシック2000P");
		if (true == judgeDataFormat(FONT_NAME_ASIAN, output)) {
			return output;
		}
		throw new TextFormatValueException("style:font-name-asian", output);
	}

	public static String fontNameAsian(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:font-name-asian", _default);
	}

	public static String fontStyle(Object styprop) {
		String output = fontStyle(styprop, "normal");
		if (true == judgeDataFormat(FONT_STYLE, output)) {
			return output;
		}
		throw new TextFormatValueException("fo:font-style", output);
	}

	public static String fontStyle(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "fo:font-style", _default);
	}

	public static String fontWeight(Object styprop) {
		String output = fontWeight(styprop, "normal");
		if (true == judgeDataFormat(FONT_WEIGHT, output)) {
			return output;
		}
		throw new TextFormatValueException("fo:font-weight", output);
	}

	public static String fontWeight(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "fo:font-weight", _default);
	}

	public static String fontSize(Object styprop) {
		String output = fontSize(styprop, "13.0pt");
		if (true == judgeDataFormat(FONT_SIZE, output)) {
			return output;
		}
		throw new TextFormatValueException("fo:font-size", output);
	}

	public static String fontSize(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "fo:font-size", _default);
	}

	public static String textColor(Object styprop) {
		String output = textColor(styprop, "#000000");
		if (true == judgeDataFormat(COLOR_TEXT, output)) {
			return output;
		}
		throw new TextFormatValueException("fo:color", output);
	}

	public static String textColor(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "fo:color", _default);
	}

	public static String textBgColor(Object styprop) {
		String output = textBgColor(styprop, "transparent");
		if (true == judgeDataFormat(COLOR_BG_RECT, output)) {
			return output;
		}
		throw new TextFormatValueException("fo:background-color", output);
	}

	public static String textBgColor(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "fo:background-color", _default);
	}

	/**
	 * text:display("true" / "false")
	 */
	public static String textHidden(Object styprop) {
		// Defaults to "true" when text:display is absent. The check accepts exactly "true" or
		// "false", case-sensitive, so "True" throws.
		String output = textHidden(styprop, "true");
		if (true == Pattern.matches("true|false", output)) {
			return output;
		}
		throw new TextFormatValueException("text:display", output);
	}

	/**
	 * text:display("true" / "false")
	 */
	public static String textHidden(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "text:display", _default);
	}

	/**
	 * style:text-outline("true" / "false")
	 */
	public static String textOutline(Object styprop) {
		String output = textOutline(styprop, "false");
		if (true == Pattern.matches("true|false", output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-outline", output);
	}

	/**
	 * style:text-outline("true" / "false")
	 */
	public static String textOutline(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-outline", _default);
	}

	/**
	 * style:letter-kerning("true" / "false")
	 */
	public static String kerning(Object styprop) {
		String output = kerning(styprop, "false");
		if (true == Pattern.matches("true|false", output)) {
			return output;
		}
		throw new TextFormatValueException("style:letter-kerning", output);
	}

	/**
	 * style:letter-kerning("true" / "false")
	 */
	public static String kerning(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:letter-kerning", _default);
	}

	/**
	 * fo:letter-spacing( <length> / "normal")
	 */
	public static String tracking(Object styprop) {
		String output = tracking(styprop, "normal");
		// "normal" is tested first by equality; anything else must fully match DataType pattern 1.
		if (true == "normal".equals(output) || true == Pattern.matches(TYPE.getTypeRegex((byte) 1), output)) {
			return output;
		}
		throw new TextFormatValueException("fo:letter-spacing", output);
	}

	/**
	 * fo:letter-spacing( <length> / "normal")
	 */
	public static String tracking(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "fo:letter-spacing", _default);
	}

	/**
	 * style:text-blinking( "true" / "false")
	 */
	public static String blinking(Object styprop) {
		String output = blinking(styprop, "false");
		if (true == Pattern.matches("true|false", output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-blinking", output);
	}

	/**
	 * style:text-blinking( "true" / "false")
	 */
	public static String blinking(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-blinking", _default);
	}

	/**
	 * AlphaCaps( "All is Ciaps" / "All Is Caps" )<br />
	 * "false" / "true"をいれても対応する概念が無い・・・。
	 */
	public static String alphaCaps(Object styprop) {
		// Passes "false" as the default, so the two-argument form below settles the result.
		String output = alphaCaps(styprop, Boolean.FALSE.toString());
		if (null != output) {
			return output;
		}
		throw new TextFormatValueException("fo:font-variant or fo:text-transform", output);
	}

	/**
	 * AlphaCaps( "All is Ciaps" / "All Is Caps" )
	 */
	public static String alphaCaps(Object styprop, String _default) {
		// AlphaCapsの該当はfo:font-variant=”small-caps”もしくは
		// fo:text-transform=”lowercase / uppercase / capitalize”となる。
		String fontVariant = getPropertyValue((Element) styprop, "fo:font-variant", _default);
		// Missing attributes take _default. With the default "false", a style carrying neither
		// attribute reaches the last check and returns "false".
		String textTransform = getPropertyValue((Element) styprop, "fo:text-transform", _default);

		// Only the explicit pair normal/none yields "false" here. A font-variant of "normal" with
		// any other transform value falls through to the later branches.
		if (true == "normal".equals(fontVariant) && true == "none".equals(textTransform)) {
			return Boolean.FALSE.toString();
		} else if (true == "small-caps".equals(fontVariant)) {
			// small-caps wins over any text-transform: font-variant="small-caps" with
			// text-transform="uppercase" returns "small-caps".
			return fontVariant;
		} else if (true == "uppercase".equals(textTransform) || true == "lowercase".equals(textTransform)
				|| true == "capitalize".equals(textTransform)) {
			// Reached, for example, with font-variant absent and text-transform="capitalize",
			// which returns "capitalize".
			return textTransform;
		} else if (null == _default || true == Pattern.matches("false|small-caps|uppercase|lowercase|capitalize", _default)) {
			// No recognised attribute value was found. The default itself is returned when it is
			// null or one of the five accepted results; otherwise it is rejected below.
			return _default;
		} else {
			throw new TextFormatValueException("fo:font-variant or fo:text-transform", _default);
		}
	}

	/**
	 * style:text-underline-type(none/single/double)
	 */
	public static String underlineType(Object styprop) {
		String output = underlineType(styprop, "none");
		if (true == Pattern.matches("none|single|double", output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-underline-type", output);
	}

	/**
	 * style:text-underline-type(none/single/double)
	 */
	public static String underlineType(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-underline-type", _default);
	}

	/**
	 * style:text-underline-styleFormat(none/solid/dot/dash/long-dash/dot-dash/dot-dot-dash/wave)
	 */
	public static String underlineStyle(Object styprop) {
		String output = underlineStyle(styprop, "none");
		if (true == Pattern.matches("none|solid|dot|dash|long-dash|dot-dash|dot-dot-dash|wave", output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-underline-style", output);
	}

	/**
	 * style:text-underline-styleFormat(none/solid/dot/dash/long-dash/dot-dash/dot-dot-dash/wave)
	 */
	public static String underlineStyle(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-underline-style", _default);
	}

	/**
	 * style:text-underline-width( "auto" / "normal" / "bold" / <length> > <percentage> )
	 */
	public static String underlineWidth(Object styprop) {
		String output = underlineWidth(styprop, "auto");
		// Accepts one of three keywords or a full match of either DataType pattern 1 or 4.
		if (true == Pattern.matches("auto|normal|bold", output) || true == Pattern.matches(TYPE.getTypeRegex((byte) 1), output)
				|| true == Pattern.matches(TYPE.getTypeRegex((byte) 4), output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-underline-width", output);
	}

	/**
	 * style:text-underline-width( "auto" / "normal" / "bold" / <length> > <percentage> )
	 */
	public static String underlineWidth(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-underline-width", _default);
	}

	/**
	 * style:text-underline-color( font-color / color )
	 */
	public static String underlineColor(Object styprop) {
		String output = underlineColor(styprop, "font-color");
		// The default "font-color" is accepted by equality; otherwise the value must match the
		// same pattern as text color.
		if (true == "font-color".equals(output) || true == Pattern.matches(TYPE.getTypeRegex((byte) 5), output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-underline-color", output);
	}

	/**
	 * style:text-underline-color( font-color / color )
	 */
	public static String underlineColor(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-underline-color", _default);
	}

	/**
	 * style:text-underline-mode( "continuous" / "skip-white-space" )
	 */
	public static String underlineMode(Object styprop) {
		String output = underlineMode(styprop, "continuous");
		if (true == Pattern.matches("continuous|skip-white-space", output)) {
			return output;
		}
		throw new TextFormatValueException("style:text-underline-mode", output);
	}

	/**
	 * style:text-underline-mode( "continuous" / "skip-white-space" )
	 */
	public static String underlineMode(Object styprop, String _default) {
		return getPropertyValue((Element) styprop, "style:text-underline-mode", _default);
	}

	/**
	 * Inverse of getFormatID for 0 through 6: getFormatName(3) is FONT_STYLE, and
	 * getFormatID(FONT_STYLE) gives 3 back. Any other int throws, with the number as the message.
	 */
	public static String getFormatName(int kind) throws IndexOutOfBoundsException {
		switch (kind) {
		case 0:
			return FONT_NAME_ASIAN;
		case 1:
			return FONT_NAME_LATIN;
		case 2:
			return FONT_SIZE;
		case 3:
			return FONT_STYLE;
		case 4:
			return FONT_WEIGHT;
		case 5:
			return COLOR_TEXT;
		case 6:
			return COLOR_BG_RECT;
		default:
			throw new IndexOutOfBoundsException(Integer.toString(kind));
		}
	}
	
	/**
	 * Compares with ==, so only the constant objects, or identical interned literals, map to 0–6.
	 * A string with equal content built at run time, or null, gives -1.
	 */
	public static int getFormatID(String kind)
	{
		if(null == kind)
			return -1;
		else if(FONT_NAME_ASIAN == kind)
			return 0;
		else if(FONT_NAME_LATIN == kind)
			return 1;
		else if(FONT_SIZE == kind)
			return 2;
		else if(FONT_STYLE == kind)
			return 3;
		else if(FONT_WEIGHT == kind)
			return 4;
		else if(COLOR_TEXT == kind)
			return 5;
		else if(COLOR_BG_RECT == kind)
			return 6;
		else
			return -1;
	}
}
