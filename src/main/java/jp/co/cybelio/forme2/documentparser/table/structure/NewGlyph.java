/*
 * Reads a glyph header of five SHORT fields. Based on the sign of the contour count, it hands the
 * rest of the glyph to NewSimpleGlyph or NewCompositGlyph. It then stores the header and outline
 * bytes together as raw data.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class NewGlyph extends Glyph
{
  public NewGlyph(byte[] in_data_p, int in_offset_i)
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

    GlyphOutline t_go_p;
    // Simple or composit
    if (0 <= _numberOfContours.get())
    {
      // Simple
      t_go_p = new NewSimpleGlyph(in_data_p, in_offset_i + t_offset_i, _numberOfContours);
    }
    else
    {
      // Composit
      t_go_p = new NewCompositGlyph(in_data_p, in_offset_i + t_offset_i);
    }

    // The outline's size() is added to the header length, so the copied raw data covers the header
    // and the outline.
    t_offset_i += t_go_p.size();
    byte[] t_rawData = setRawData(t_offset_i);
    System.arraycopy(in_data_p, in_offset_i, t_rawData, 0, t_rawData.length);
  }
}
