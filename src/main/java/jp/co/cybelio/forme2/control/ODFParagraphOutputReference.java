/*
 * Indexed access to text outputs, combined with property sequencing, optimizing and destruction in
 * one type.
 */
package jp.co.cybelio.forme2.control;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyOptimizer;
import jp.co.cybelio.forme2.unit.odf.ODFPropertySequence;

interface ODFParagraphOutputReference extends ODFPropertySequence,
	ODFPropertyOptimizer, Destructor {

	/**
	 * Pairs with size() so callers can walk the text outputs by position.
	 */
	ODFTextOutputReference numberOf(int index) throws Exception;

	int size() throws Exception;
}
