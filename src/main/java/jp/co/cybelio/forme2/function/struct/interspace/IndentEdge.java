/*
 * Marks ODF properties that are paragraph edges, requiring public clone and toString.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import jp.co.cybelio.forme2.unit.odf.ODFProperty;

interface IndentEdge extends ODFProperty {

	public Object clone();

	public String toString();
}
