/*
 * Parses a vertical header record from a font byte array at a given offset and keeps only the
 * count returned by getNumOfLongVerMetrics. The constructor steps through the fields in order with
 * a running offset, then reads the final USHORT count.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class VerticalHeader_V_1_1 extends VerticalHeader
{
  protected USHORT     _numOfLongVerMetrics;

  /**
   * Record size: fifteen SHORT-sized fields (ten named, four reserved, metricDataFormat) plus the
   * trailing USHORT count, in the order the constructor consumes them.
   */
  protected final static int LENGTH = TTFUtility.getLength(TTFUtility.SHORT) * 15 + TTFUtility.getLength(TTFUtility.USHORT);

  public VerticalHeader_V_1_1(byte[] in_data_p, int in_offset_i)
  {
    // The offset is relative to in_offset_i, and each field adds its length so that later reads
    // land after the fields before them.
    int t_offset_i = 0;

    new SHORT(in_data_p, in_offset_i);                   // version
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // xAscender
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // xDescender
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // xLineGap
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // advanceHeightMax
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // minTopSideBearing
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // minBottomSizeBearing
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // yMaxExtent
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // caretSlopeRise
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    new SHORT(in_data_p, in_offset_i);                   // caretSlopeRun
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);

    // The four reserved values go into a local array, which is dropped when the constructor
    // returns.
    SHORT t_reserved_p[] = new SHORT[4];                 // reserved
    int t_length_i = TTFUtility.getLength(TTFUtility.SHORT);
    for (int t_i = 0; 4 > t_i; t_i++)
    {
      t_reserved_p[t_i] = new SHORT(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_length_i;
    }

    new SHORT(in_data_p, in_offset_i + t_offset_i);      // metricDataFormat
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
    // The count sits after metricDataFormat, at in_offset_i plus fifteen SHORT lengths.
    _numOfLongVerMetrics = new USHORT(in_data_p, in_offset_i + t_offset_i);
  }

  @Override
  public int getNumOfLongVerMetrics()
  {
    // The value was parsed once in the constructor, so no byte array is read here.
    return _numOfLongVerMetrics.get();
  }
}
