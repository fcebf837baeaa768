/*
 * Package-private contract extending the property sequence and optimizer types with two methods
 * returning raw Maps, each possibly throwing.
 */
package jp.co.cybelio.forme2.control;

import java.util.Map;

import jp.co.cybelio.forme2.unit.odf.ODFPropertyOptimizer;
import jp.co.cybelio.forme2.unit.odf.ODFTextPropertySequence;

interface ODFTextOutputReference extends ODFTextPropertySequence,
	ODFPropertyOptimizer {

	Map relativeSegmentWithProperty() throws Exception;

	Map relativeSegmentWithUserField() throws Exception;
}
