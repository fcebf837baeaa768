/*
 * Abstract vertical header type whose subclasses report getNumOfLongVerMetrics from parsed bytes.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

public abstract class VerticalHeader
{
  public abstract int getNumOfLongVerMetrics();
}
