/*
 * Parses the outline of a simple glyph, the part that follows the header. It reads the contour end
 * points, then the instructions, then the point flags, whose REPEAT bit expands runs, and then the
 * x and y coordinate arrays. The flags decide each coordinate's width, so they must be read first.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.BaseType;
import jp.c2software.documentparser.fonts.opentype.type.BYTE;
import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class NewSimpleGlyph extends Glyph implements GlyphOutline
{
  /**
   * in_nc_p is the contour count the caller already read from the header. It must be non-negative,
   * because it sizes the end-point array.
   */
  public NewSimpleGlyph(byte[] in_data_p, int in_offset_i, SHORT in_nc_p)
  {
    int t_offset_i = 0;

    // Get number of contours
    int t_nc_i = in_nc_p.get();

    // Read endPtsOfContours:USHORT[]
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

    // Read flags:BYTE[]
    int t_number_of_points_i = (0 < t_nc_i) ? t_endpoints_p[t_nc_i - 1].get() + 1 : 0;
    BYTE t_flags_p[] = new BYTE[t_number_of_points_i];
    for (int t_i = 0; t_number_of_points_i > t_i; t_i++)
    {
      t_flags_p[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_byte_length_i;

      // Bit 3: REPEAT
      if (true == t_flags_p[t_i].isSetBit(REPEAT))
      {
        // Repeat flag
        BYTE t_repeat_p = new BYTE(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_byte_length_i;
        int t_base_i = t_i;
        int t_repeats_i = t_repeat_p.get();
        while (t_repeats_i > t_i - t_base_i)
        {
          t_flags_p[t_i + 1] = t_flags_p[t_base_i];
          t_i++;
        }
      }
    }

    // Read xCoordinates[]
    BaseType t_xCoordinates_p[] = new BaseType[t_number_of_points_i];
    byte t_dummy_p[] = new byte[1];
    for (int t_i = 0; t_number_of_points_i > t_i; t_i++)
    {
      // Bit 1: X_SHORT_VECTOR
      if (true == t_flags_p[t_i].isSetBit(X_SHORT_VECTOR))
      {
        // BYTE
        t_xCoordinates_p[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_byte_length_i;
      }
      // Bit 4: X_IS_SAME
      else if (true == t_flags_p[t_i].isSetBit(THIS_X_IS_SAME))
      {
        // Same x as before
        t_xCoordinates_p[t_i] = new BYTE(t_dummy_p, 0);
      }
      else
      {
        // SHORT
        t_xCoordinates_p[t_i] = new SHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
      }
    }

    // Read yCoordinates[]
    BaseType t_yCoordinates_p[] = new BaseType[t_number_of_points_i];
    for (int t_i = 0; t_number_of_points_i > t_i; t_i++)
    {
      // Bit 2: Y_SHORT_VECTOR
      if (true == t_flags_p[t_i].isSetBit(Y_SHORT_VECTOR))
      {
        // BYTE
        t_yCoordinates_p[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_byte_length_i;
      }
      // Bit 5: Y_IS_SAME
      else if (true == t_flags_p[t_i].isSetBit(THIS_Y_IS_SAME))
      {
        // Same y as before
        t_yCoordinates_p[t_i] = new BYTE(t_dummy_p, 0);
      }
      else
      {
        // SHORT
        t_yCoordinates_p[t_i] = new SHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += TTFUtility.getLength(TTFUtility.SHORT);
      }
    }
    
    // Passes the total outline length to setRawData: end points, instruction length and bytes,
    // flags with repeat counts, and both coordinate arrays.
    setRawData(t_offset_i);
  }
}
