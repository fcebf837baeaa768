/*
 * Parses the composite part of a TrueType glyph, the part that follows the glyph header, as a
 * chain of component records. It keeps reading components until one lacks MORE_COMPONENTS. Each
 * component's length depends on its own flag bits. If the last component asks for them, an
 * instruction block follows. The running byte count gives the size of the composite data, and
 * those bytes are copied into the raw data.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.BYTE;
import jp.c2software.documentparser.fonts.opentype.type.F2DOT14;
import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class NewCompositGlyph extends Glyph implements GlyphOutline {

  /**
   * in_offset_i points just past the glyph header. t_offset_i counts the bytes consumed relative
   * to that point, so every read uses in_offset_i + t_offset_i. Its final value is the length of
   * the composite part.
   */
  public NewCompositGlyph(byte[] in_data_p, int in_offset_i) {
    int t_offset_i = 0;
    GlyphComponent t_components[] = null;
    int t_length_i = TTFUtility.getLength(TTFUtility.SHORT);
    int t_u_length_i = TTFUtility.getLength(TTFUtility.USHORT);
    int t_f_length_i = TTFUtility.getLength(TTFUtility.F2DOT14);
    int t_max_components_i = 0;
    int t_number_of_components_i = 0;
    GlyphComponent t_gc_p;

    // A do-while loop always reads at least one component, even if the first flags word has
    // MORE_COMPONENTS clear.
    do {
      // Read GlyphComponent structure
      t_gc_p = new GlyphComponent();

      // Read flags:SHORT
      t_gc_p._flags = new SHORT(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_length_i;

      // Read glyphIndex:SHORT
      t_gc_p._glyphIndex = new SHORT(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_length_i;

      // Bit 0: ARG_1_AND_2_ARE_WORDS
      if (true == t_gc_p._flags.isSetBit(ARG_1_AND_2_ARE_WORDS)) {
        // Read argument1:SHORT
        t_gc_p._argument1 = new SHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_length_i;

        // Read argument2:SHORT
        t_gc_p._argument2 = new SHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_length_i;
      }
      else {
        // Read arg1and2:USHORT
        t_gc_p._arg1and2 = new USHORT(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_u_length_i;
      }

      // Bit 3: WE_HAVE_A_SCALE
      if (true == t_gc_p._flags.isSetBit(WE_HAVE_A_SCALE)) {
        // Read scale:F2DOT14
        t_gc_p._scale = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;
      }
      // Bit 6: WE_HAVE_AN_X_AND_Y_SCALE
      else if (true == t_gc_p._flags.isSetBit(WE_HAVE_AN_X_AND_Y_SCALE)) {
        // Read xscale:F2DOT14
        t_gc_p._xscale = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;

        // Read yscale:F2DOT14
        t_gc_p._yscale = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;
      }
      // Bit 7: WE_HAVE_A_TWO_BY_TWO
      else if (true == t_gc_p._flags.isSetBit(WE_HAVE_A_TWO_BY_TWO)) {
        // Read xscale:F2DOT14
        t_gc_p._xscale = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;

        // Read scale01:F2DOT14
        t_gc_p._scale01 = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;

        // Read scale10:F2DOT14
        t_gc_p._scale10 = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;

        // Read yscale:F2DOT14
        t_gc_p._yscale = new F2DOT14(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_f_length_i;
      }

      // Set component
      if (1 > t_max_components_i) {
        t_max_components_i = 5;
        t_components = new GlyphComponent[t_max_components_i];
      }
      else if (t_max_components_i == t_number_of_components_i) {
        t_max_components_i <<= 1;
        GlyphComponent t_tmp_gc_p[] = new GlyphComponent[t_max_components_i];
        System.arraycopy(t_components, 0, t_tmp_gc_p, 0, t_number_of_components_i);
        t_components = t_tmp_gc_p;
        t_tmp_gc_p = null;
      }
      t_components[t_number_of_components_i] = t_gc_p;
      t_number_of_components_i++;
    } while (true == t_gc_p._flags.isSetBit(MORE_COMPONENTS)); // Bit 5: MORE_COMPONENTS

    // Set exact array
    if (t_max_components_i != t_number_of_components_i) {
      GlyphComponent t_tmp_gc_p[] = new GlyphComponent[t_number_of_components_i];
      System.arraycopy(t_components, 0, t_tmp_gc_p, 0, t_number_of_components_i);
      t_components = t_tmp_gc_p;
      t_tmp_gc_p = null;
    }

    // Bit 8: WE_HAVE_INSTRUCTIONS
    if (true == t_gc_p._flags.isSetBit(WE_HAVE_INSTRUCTIONS)) {
      // Read numInstructions:USHORT
      USHORT t_number_of_instructions = new USHORT(in_data_p, in_offset_i + t_offset_i);
      t_offset_i += t_u_length_i;

      // Read instructions:BYTE*
      int t_ninst_i = t_number_of_instructions.get();
      BYTE t_instructions[] = new BYTE[t_ninst_i];
      int t_byte_length_i = TTFUtility.getLength(TTFUtility.BYTE);
      for (int t_i = 0; t_ninst_i > t_i; t_i++) {
        t_instructions[t_i] = new BYTE(in_data_p, in_offset_i + t_offset_i);
        t_offset_i += t_byte_length_i;
      }
    }

    // t_offset_i now spans all components plus any instructions, and that many bytes are copied
    // starting at in_offset_i.
    byte[] t_rawData = setRawData(t_offset_i);
    System.arraycopy(in_data_p, in_offset_i, t_rawData, 0, t_rawData.length);
  }
}
