/*
 * Holds the same rate and length bound strings as ApertureSignal, as public constants on a class
 * that cannot be subclassed.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

final class ApertureStricture {
	public static final String RATE_MIN = "50%";
	public static final String RATE_MAX = "200%";
	public static final String LEN_MIN = "0cm";
	public static final String LEN_MAX = "10cm";
	public static final String LEN_FIXED_MIN = "0.25cm";
	public static final String LEN_FIXED_MAX = "10cm";
}
