/*
 * Contract that returns allocated styles as an untyped Map and may throw any exception.
 */
package jp.co.cybelio.forme2.control;

import java.util.Map;

interface ODFAutomaticStyleReference {
	Map allocatedStyle() throws Exception;
}
