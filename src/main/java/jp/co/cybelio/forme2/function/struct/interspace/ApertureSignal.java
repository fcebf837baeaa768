/*
 * Byte codes that ApertureValue.mode returns to classify a line-spacing attribute, plus rate and
 * length bounds held as unit-bearing strings such as 50% or 0.25cm.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

interface ApertureSignal {
	static final byte LINE_HEIGHT_FIX = 0;
	static final byte LINE_HEIGHT_AUTO = 1;
	static final byte LINE_AUTO_LEAST = 2;
	static final byte LINE_AUTO_SPACE = 4;

    static final String RATE_MIN = "50%";
    static final String RATE_MAX = "200%";
    static final String LEN_MIN = "0cm";
    static final String LEN_MAX = "10cm";
    static final String LEN_FIXED_MIN = "0.25cm";
    static final String LEN_FIXED_MAX = "10cm";
}
