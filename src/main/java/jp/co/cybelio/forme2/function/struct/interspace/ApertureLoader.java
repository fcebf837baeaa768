/*
 * Turns line-height settings into ApertureValue objects, either from a fixed default through
 * load(String) or from the line-height attributes of a DOM element through load(ApertureValue,
 * Element). Both paths try three attributes in the same priority: fo:line-height first, then
 * style:line-height-at-least, then style:line-spacing. Each accepted value passes through one of
 * three clamping helpers. normalizeLength, normalizeFixedLength and normalizePercentage are
 * package-visible, so LineAperture can clamp values it builds itself. Their bounds are the LEN_,
 * LEN_FIXED_ and RATE_ constants inherited through ApertureSignal.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.odf.DataType;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

final class ApertureLoader implements ApertureSignal {

    /**
     * Builds the starting value. With the three locals as set here, the else branch runs.
     * getLineHeightValue turns "normal" into "100%" and clamps it, so the result is fo:line-height
     * at 100%, or the nearer RATE_ bound if 100% lies outside them.
     */
    ApertureValue load(String rc) {

        // the argument is not consulted; the default line height is used
        String lineHeightValue = "normal";
        String lineHeightAtLeastValue = null;
        String lineSpacingValue = null;

        ApertureValue valueInstance = null;

        if (null != lineHeightValue && null != lineHeightAtLeastValue
                && null != lineSpacingValue) {

            valueInstance = getLineHeightValue(lineHeightValue);

        } else if (null == lineHeightValue && null == lineHeightAtLeastValue
                && null == lineSpacingValue) {

            // When no source value exists, this falls back to single spacing, 100% under
            // fo:line-height.
            valueInstance = makeInstance("fo:line-height",
                    "100%");
        } else {

            // Fallback chain: each later attribute is tried only while valueInstance is still
            // null. The final 100% default means this branch never returns null.
            if (null != lineHeightValue) {
                valueInstance = getLineHeightValue(lineHeightValue);

            }
            // At-least and spacing values must match the DataType pattern for type 1 before they
            // are clamped with normalizeLength.
            if ((null == valueInstance)
                    && (null != lineHeightAtLeastValue
                    && true == lineHeightAtLeastValue.matches(new DataType()
                    .getTypeRegex((byte) 1)))) {

                valueInstance = makeInstance(
                        "style:line-height-at-least",
                        normalizeLength(lineHeightAtLeastValue));
            }
            if (null == valueInstance
                    && (null != lineSpacingValue && true == lineSpacingValue.matches(new DataType()
                    .getTypeRegex((byte) 1)))) {
           
                valueInstance = makeInstance(
                        "style:line-spacing",
                        normalizeLength(lineSpacingValue));

            }

            if (null == valueInstance) {
                valueInstance = makeInstance(
                        "fo:line-height", "100%");
            }

        }
        return valueInstance;
    }

    /**
     * Copies the first usable line-height attribute of dest into src. It sets both the format
     * name, which is the attribute's qualified name, and the clamped value. If no attribute
     * qualifies, src is left unchanged.
     */
    void load(ApertureValue src, final Element dest) {

        Attr lineHeightNode = dest.getAttributeNode("fo:line-height");
        // lineHeightValue returns null when the text matches neither accepted pattern; in that
        // case the lower-priority attributes are tried instead.
        if (null != lineHeightNode && null != lineHeightValue(lineHeightNode.getValue())) {

            src.setFormatName(lineHeightNode.getName());
            src.setValue(lineHeightValue(lineHeightNode.getValue()));

        } else {

            Attr lineHeightAtLeastNode = dest.getAttributeNode("style:line-height-at-least");

            DataType type = new DataType();
            if (null != lineHeightAtLeastNode
                    && true == lineHeightAtLeastNode.getValue().matches(
                            type.getTypeRegex((byte) 1))) {

                src.setFormatName(lineHeightAtLeastNode.getName());
                src.setValue(normalizeLength(lineHeightAtLeastNode.getValue()));

            } else {
                Attr lineSpacingNode = dest.getAttributeNode("style:line-spacing");
                if (null != lineSpacingNode
                        && true == lineSpacingNode
                                .getValue()
                                .matches(
                                        type.getTypeRegex((byte) 1))) {

                    src.setFormatName(lineSpacingNode.getName());
                    src
                            .setValue(normalizeLength(lineSpacingNode
                                    .getValue()));
                }
            }
        }
    }

    /**
     * Returns null rather than an instance when the text is not a usable line height, which lets
     * load(String) move on to the next attribute.
     */
    private ApertureValue getLineHeightValue(String lineHeightValue) {

        String lineValueStr = lineHeightValue(lineHeightValue);
        if (null == lineValueStr)
            return null;

        return makeInstance("fo:line-height", lineValueStr);

    }

    /**
     * Maps the keyword "normal" to "100%". A value matching DataType pattern 2 is then clamped as
     * a fixed length, one matching pattern 4 as a percentage, and anything else yields null. The
     * argument must not be null, since matches is called on it.
     */
    private String lineHeightValue(String lineHeight) {
        String value = lineHeight;
        if (true == "normal".equals(lineHeight)) {
             value = "100%";
        }
        
        DataType type = new DataType();
        if (true == value.matches(type
                .getTypeRegex((byte) 2))) {
            return normalizeFixedLength(value);
        } else if (true == value.matches(type
                .getTypeRegex((byte) 4))) {
            return normalizePercentage(value);
        }
        return null;
    }

    /**
     * Clamps a length to LEN_MIN..LEN_MAX, comparing all three after conversion to points but
     * returning the original text when it is in range. A length the converter reads as NaN maps to
     * LEN_MIN, because NaN fails every comparison and would otherwise fall to LEN_MAX.
     */
    String normalizeLength(String length) {
        double lengthMax = ParagraphEffectLibrary2.LEN2NUM_CONVERTER
                .toPoint(ApertureLoader.LEN_MAX);
        double lengthMin = ParagraphEffectLibrary2.LEN2NUM_CONVERTER
                .toPoint(ApertureLoader.LEN_MIN);
        double lengthPoint = ParagraphEffectLibrary2.LEN2NUM_CONVERTER
                .toPoint(length);

        if (lengthMin <= lengthPoint && lengthMax >= lengthPoint) {
            return length;
        }

        return (lengthMin > lengthPoint || true == Double.isNaN(lengthPoint)) ? ApertureLoader.LEN_MIN
                : ApertureLoader.LEN_MAX;
    }

    /**
     * Same clamping against LEN_FIXED_MIN..LEN_FIXED_MAX; here a NaN point value fails both tests
     * and so returns LEN_FIXED_MAX.
     */
    String normalizeFixedLength(String length) {
        double lengthMax = ParagraphEffectLibrary2.LEN2NUM_CONVERTER
                .toPoint(ApertureLoader.LEN_FIXED_MAX);
        double lengthMin = ParagraphEffectLibrary2.LEN2NUM_CONVERTER
                .toPoint(ApertureLoader.LEN_FIXED_MIN);
        double lengthPoint = ParagraphEffectLibrary2.LEN2NUM_CONVERTER
                .toPoint(length);

        if (lengthMin <= lengthPoint && lengthMax >= lengthPoint) {
            return length;
        }

        return lengthMin > lengthPoint ? ApertureLoader.LEN_FIXED_MIN
                : ApertureLoader.LEN_FIXED_MAX;

    }

    /**
     * Clamps a percentage such as "150%" by dropping its last character and parsing the rest as an
     * integer, giving 150. That number is checked against RATE_MIN and RATE_MAX, parsed the same
     * way. In range, the input string is returned as is; otherwise the nearer bound string is
     * returned. Text that is not an integer followed by one trailing character throws
     * NumberFormatException.
     */
    String normalizePercentage(String rateStr) {
        final double rateMax = Integer.parseInt(ApertureLoader.RATE_MAX
                .substring(0, ApertureLoader.RATE_MAX.length() - 1));
        final double rateMin = Integer.parseInt(ApertureLoader.RATE_MIN
                .substring(0, ApertureLoader.RATE_MIN.length() - 1));

        double rate = Integer.parseInt(rateStr.substring(0, rateStr.length()
                - 1));

        if (rateMin <= rate && rateMax >= rate) {
            return rateStr;
        }

        return rateMin > rate ? ApertureLoader.RATE_MIN
                : ApertureLoader.RATE_MAX;
    }

    /**
     * Wraps a format name and a value in a fresh ApertureValue, set together through setParameter.
     */
    private ApertureValue makeInstance(String format, String param) {
        ApertureValue val = new ApertureValue();
        val.setParameter(format, param);
        return val;
    }
}
