/*
 * Wraps a font data source and converts its widths and line height from font units into values
 * where getUnit() corresponds to 100; the other queries pass straight through.
 */
package jp.co.cybelio.forme.font.ttf.metrics;

import jp.co.cybelio.forme2.documentparser.TTFDataInterface;

public class TTFMetrics {

  private final TTFDataInterface fFont;

  public TTFMetrics(TTFDataInterface font){
    this.fFont = font;
  }

  /**
   * For example, a width of 500 with a unit of 1000 gives 500 * 100 / 1000 = 50.
   */
  public double charWidth(char c){
    return this.fFont.getWidthDouble(c) * 100
             / this.fFont.getUnit();
  }

  public double charWidth(int c){
    return this.fFont.getWidthDouble(c) * 100
             / this.fFont.getUnit();
  }

  /**
   * The absolute value keeps a negative line gap from shrinking the height.
   */
  public double getHeight() {
    return (this.fFont.getAscentDouble() +
                      this.fFont.getDescentDouble() +
                      Math.abs(this.fFont.getLineGap())) * 100
             / this.fFont.getUnit();
  }

  /**
   * Returned unscaled, in raw font units.
   */
  public double getDescent() {
    return this.fFont.getDescentDouble();
  }

  public int getUnit(){
    return this.fFont.getUnit();
  }

  public boolean isPossibleChar(char c){
    return this.fFont.isPossibleChar(c);
  }

  public boolean isPossibleChar(int c){
    return this.fFont.isPossibleChar(c);
  }

  public boolean isProportionalFont(){
    return this.fFont.isProportionalFont();
  }

}
