/*
 * Reads a whole simple glyph in one pass: the five-field header, the contour end points, the
 * instructions, the REPEAT-expanded flags, and the x and y coordinates. It copies every byte it
 * consumed into the raw data. Unlike NewGlyph, it does not branch on the contour count.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.BaseType;
import jp.c2software.documentparser.fonts.opentype.type.BYTE;
import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class SimpleGlyph extends Glyph
{

  public SimpleGlyph(byte[] in_data_p, int in_offset_i)
  {
    int t_offset_i = 0;

    // Read numberOfContours
    _numberOfContours = new SHORT(in_data_p, in_offset_i + t_offset_i);
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);

    // Read xMin
    _xMin = new SHORT(in_data_p, in_offset_i + t_offset_i);
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);

    // Read yMin
    _yMin = new SHORT(in_data_p, in_offset_i + t_offset_i);
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);

    // Read xMax
    _xMax = new SHORT(in_data_p, in_offset_i + t_offset_i);
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);

    // Read yMax
    _yMax = new SHORT(in_data_p, in_offset_i + t_offset_i);
    t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);

    // Read endPtsOfContours:USHORT[]
    int t_nc_i = _numberOfContours.get();
    USHORT t_endpoints_p[] = new USHORT[t_nc_i];
    int t_u_length_i = TTFUtility.getLength(TTFUtility.USHORT);
    for (int t_i = 0; t_nc_i > t_i; t_i++)
    {
      t_endpoints_p[t_i] = new USHORT(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_u_length_i;
    }

    // Read instructionLength:USHORT
    USHORT t_instruction_length_p = new USHORT(in_data_p, in_offset_i + t_offset_i);
    t_offset_i += t_u_length_i;

    // Read instructions:BYTE[]
    int t_ninst_i = t_instruction_length_p.get();
    BYTE t_instructions[] = new BYTE[t_ninst_i];
    int t_byte_length_i = TTFUtility.getLength(TTFUtility.BYTE);
    for (int t_i = 0; t_ninst_i > t_i; t_i++)
    {
      t_instructions[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_byte_length_i;
    }

    // Read flags:BYTE[] (点の数は最後の輪郭の終点 + 1)
    int t_np_i = (0 < t_nc_i) ? t_endpoints_p[t_nc_i - 1].get() + 1 : 0;
    BYTE t_flags_p[] = new BYTE[t_np_i];
    for (int t_i = 0; t_np_i > t_i; t_i++)
    {
      t_flags_p[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_byte_length_i;

      // Bit 3: REPEAT (次のバイトは繰り返し回数)
      if (true == t_flags_p[t_i].isSetBit(REPEAT))
      {
        int t_base_i = t_i;
        // The count byte is read before the offset advances past it. The copy loop then moves t_i
        // forward, so the outer loop resumes after the repeated run.
        int t_repeats_i = new BYTE(in_data_p, in_offset_i + t_offset_i).get();
        t_offset_i += t_byte_length_i;
        while (t_repeats_i > t_i - t_base_i)
        {
          t_flags_p[t_i + 1] = t_flags_p[t_base_i];
          t_i++;
        }
      }
    }

    // Read xCoordinates[]
    BaseType t_xCoordinates_p[] = new BaseType[t_np_i];
    for (int t_i = 0; t_np_i > t_i; t_i++)
    {
      // Bit 1: X_SHORT_VECTOR
      if (true == t_flags_p[t_i].isSetBit(X_SHORT_VECTOR))
      {
        // BYTE
        t_xCoordinates_p[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_byte_length_i;
      }
      // Bit 4: THIS_X_IS_SAME なら前の点と同じ値で、データは無い
      else if (true != t_flags_p[t_i].isSetBit(THIS_X_IS_SAME))
      {
        // SHORT
        t_xCoordinates_p[t_i] = new SHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
      }
    }

    // Read yCoordinates[]
    BaseType t_yCoordinates_p[] = new BaseType[t_np_i];
    for (int t_i = 0; t_np_i > t_i; t_i++)
    {
      // Bit 2: Y_SHORT_VECTOR
      if (true == t_flags_p[t_i].isSetBit(Y_SHORT_VECTOR))
      {
        // BYTE
        t_yCoordinates_p[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_byte_length_i;
      }
      // Bit 5: THIS_Y_IS_SAME なら前の点と同じ値で、データは無い
      else if (true != t_flags_p[t_i].isSetBit(THIS_Y_IS_SAME))
      {
        // SHORT
        t_yCoordinates_p[t_i] = new SHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
      }
    }

    // The raw data spans from the start of the header through the last y coordinate.
    byte[] t_rawData = setRawData(t_offset_i);
    System.arraycopy(in_data_p, in_offset_i, t_rawData, 0, t_rawData.length);
  }
}
