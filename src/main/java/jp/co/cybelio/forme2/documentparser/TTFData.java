/*
 * Collects font metrics from an OpenTypeKumihan: advance widths from hmtx, unitsPerEm from head,
 * ascent, descent and line gap from hhea, glyph count from glyf or maxp, the horizontal BASE axis,
 * the cmap table and the OS/2 table. Everything is read once in the constructor; the query methods
 * then map characters to glyph ids through cmap and index the width array, or combine the stored
 * hhea values with OS/2 fields for leading figures. A missing table leaves its values at zero,
 * null or the default unitsPerEm of 1.
 */
package jp.co.cybelio.forme2.documentparser;

import jp.c2software.documentparser.fonts.opentype.type.BYTE;
import jp.c2software.documentparser.fonts.opentype.type.FWORD;
import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.c2software.documentparser.fonts.opentype.type.table.OS_2;
import jp.c2software.documentparser.fonts.opentype.type.table.head;
import jp.c2software.documentparser.fonts.opentype.type.table.hhea;
import jp.c2software.documentparser.fonts.opentype.type.table.hmtx;
import jp.co.cybelio.forme2.documentparser.table.base;
import jp.co.cybelio.forme2.documentparser.table.cmap;
import jp.co.cybelio.forme2.documentparser.table.glyf;
import jp.co.cybelio.forme2.documentparser.table.kern;
import jp.co.cybelio.forme2.documentparser.table.structure.Axis;
import jp.co.cybelio.forme2.documentparser.table.vmtx;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

/**
 * TrueTypeフォントの最も基本的なデータ.
 * <p>
 * データはこのクラスにすべて集約する
 *
 */
public class TTFData extends AbstractTTFData {
  /**
   * Advance width per glyph id, copied from hmtx; null when hmtx is absent, in which case both
   * getWidthDouble overloads return 0.
   */
  protected int[] advanceWidth;

  protected int advanceWidthLength;

  protected boolean isMonospaced;

  protected boolean isProportional;

  /**
   * Upper bound for the glyph ids that isPossibleChar accepts.
   */
  protected int glyphListLength;

  /**
   * Stays 1 when head or its unitsPerEm field is absent.
   */
  protected int unitsPerEm = 1;

  protected double lineGap;

  protected double ascent;

  /**
   * Stored as an absolute value, so it is a positive distance below the baseline even though
   * hhea's Descender is normally negative.
   */
  protected double descent;

  protected Axis _HorzAxis;

  protected cmap _cmapTable;

  protected OS_2 _OS_2Table;

  public TTFData(final OpenTypeKumihan font) {
    if (null != font) {
      hmtx _hmtxTable = (hmtx) font.getTable(Tag.hmtx);
      if (null != _hmtxTable) {
        advanceWidth = _hmtxTable.getWidth();
        if (null != advanceWidth) {
          advanceWidthLength = advanceWidth.length;
        }
        int[] lsb = _hmtxTable.getLsb();
      }
      // unitsPerEmセットのみをしています。他の項目の存在は無視します。
      head _headTable = (head) font.getTable(Tag.head);
      if (null != _headTable) {
        USHORT unitsPerEm = _headTable._unitsPerEm;
        if (null != unitsPerEm) {
          this.unitsPerEm = unitsPerEm.get();
        }
        SHORT xMin = _headTable._xMin;
        if (null != xMin) {
          int xMinValue = xMin.get();
        }
        SHORT yMin = _headTable._yMin;
        if (null != yMin) {
          int yMinValue = yMin.get();
        }
        SHORT xMax = _headTable._xMax;
        if (null != xMax) {
          int xMaxValue = xMax.get();
        }
        SHORT yMax = _headTable._yMax;
        if (null != yMax) {
          int yMaxValue = yMax.get();
        }
      }
      hhea hheaTable = (hhea) font.getTable(Tag.hhea);
      if (null != hheaTable) {
        FWORD ascent = hheaTable._Ascender;
        if (null != ascent) {
          this.ascent = Math.abs(ascent.get());
        }
        FWORD descent = hheaTable._Descender;
        if (null != descent) {
          this.descent = Math.abs(descent.get());
        }
        FWORD lineGap = hheaTable._LineGap;
        if (null != lineGap) {
          this.lineGap = Math.abs(lineGap.get());
        }
      }
      vmtx vmtx = (vmtx) font.getTable(Tag.vmtx);
      if (null != vmtx) {
        // 縦
        int[] advanceHeights = vmtx.advanceHeights();
        short[] topSideBearings = vmtx.topSideBearings();
        short[] topSideBearingList = vmtx.topSideBearingList();
      }
      glyf glyfTable = (glyf) font.getTable(Tag.glyf);
      // glyfテーブルが無い(CFFアウトラインの)フォントはmaxpのグリフ数を使う
      glyphListLength = (null != glyfTable) ? glyfTable.getAllGlyphLight().length : font._fNumGlyphs;
      base baseTable = (base) font.getTable(Tag.BASE);
      if (null != baseTable) {
        _HorzAxis = baseTable.horizonAxis();
      }
      this._cmapTable = (cmap) font.getTable(Tag.cmap);
      kern kern = (kern) font.getTable(Tag.kern);
      if (null != kern) {
        Object subtable = kern.getSubtable(0);
      }
      OS_2 OS_2Table = (OS_2) font.getTable(Tag.OS_2);
      this._OS_2Table = OS_2Table;
      if (null != _OS_2Table) {
        BYTE[] panose = OS_2Table._panose;
        if (null != panose) {
          // panose[3] is the proportion byte: 9 marks the font monospaced and 0 marks it
          // proportional here; any other value leaves both flags false.
          isMonospaced = 9 == panose[3].get(); // 固定幅
          isProportional = 0 == panose[3].get();
        }
      }
    }
  }

  public int getUnit() {
    return unitsPerEm;
  }

  public double getWidthDouble(final char ch) {
    int[] widths = this.advanceWidth;
    if (null == widths) {
      return 0;
    }
    int glyphLength = this.advanceWidthLength;
    int glyphID = getGlyphID(ch);
    // A glyph id past the end of the width array falls back to the first width for a monospaced
    // font and to 0 otherwise; e.g. with 3 widths, glyph 5 yields widths[0] when monospaced.
    if (glyphLength <= glyphID) {
      return true == this.isMonospaced ? widths[0] : 0;
    }
    return widths[glyphID];
  }

  public double getAscentDouble() {
    return ascent;
  }

  public double getLineGap() {
    return lineGap;
  }

  public double getDescent() {
    return descent;
  }

  /**
   * Without a cmap every character maps to glyph 0.
   */
  private int getGlyphID(final char ch) {
    if (null != this._cmapTable) {
      return this._cmapTable.getGlyphId(ch);
    }
    return 0;
  }

  public int getGlyphID(final int codePoint) {
    if (null != this._cmapTable) {
      return this._cmapTable.getGlyphId(codePoint);
    }
    return 0;
  }

  public boolean isProportionalFont() {
    return this.isProportional;
  }

  public double getTypoLineGap() {
    if (null == this._OS_2Table) {
      return 0;
    }
    SHORT _sTypoLineGap = this._OS_2Table._sTypoLineGap;
    return (null != _sTypoLineGap) ? _sTypoLineGap.get() : 0;
  }

  public double getTypoAscender() {
    if (null == this._OS_2Table) {
      return 0;
    }
    SHORT _sTypoAscender = this._OS_2Table._sTypoAscender;
    return (null != _sTypoAscender) ? _sTypoAscender.get() : 0;
  }

  public double getTypoDescender() {
    if (null == this._OS_2Table) {
      return 0;
    }
    SHORT _sTypoDescender = this._OS_2Table._sTypoDescender;
    return (null != _sTypoDescender) ? _sTypoDescender.get() : 0;
  }

  public double getUsWinAscent() {
    if (null == this._OS_2Table) {
      return 0;
    }
    USHORT _usWinAscent = this._OS_2Table._usWinAscent;
    return (null != _usWinAscent) ? _usWinAscent.get() : 0;
  }

  public double getUsWinDescent() {
    if (null == this._OS_2Table) {
      return 0;
    }
    USHORT _usWinDescent = this._OS_2Table._usWinDescent;
    return (null != _usWinDescent) ? _usWinDescent.get() : 0;
  }

  /**
   * 外部リーディング
   * @return 外部リーディング
   */
  public double getExternalLeading() {
    if (null == this._OS_2Table) {
      // Without OS/2 the result is the sum of line gap, ascent and descent, all non-negative since
      // they were stored as absolute values.
      return Math.max(0, lineGap + ascent + descent);
    } else {
      double usWinAscent =
          (null != _OS_2Table._usWinAscent) ? _OS_2Table._usWinAscent.get() : 0;
      double usWinDescent =
          (null != _OS_2Table._usWinDescent) ? _OS_2Table._usWinDescent.get() : 0;
      // The line gap minus how far the Windows ascent plus descent exceeds the hhea ascent plus
      // descent, floored at 0; e.g. lineGap 300, ascent 880, descent 120, winAscent 1000,
      // winDescent 200 gives 300 - (1200 - 1000) = 100, while lineGap 90 gives 0.
      return Math.max(0, lineGap - ((usWinAscent + usWinDescent)
              - (ascent + descent)));
    }
  }

  /**
   * 内部リーディング
   * @return 内部リーディング
   */
  public double getInternalLeading() {
    if (null == this._OS_2Table) {
      // Without OS/2 the whole em size is returned.
      return unitsPerEm;
    } else {
      double usWinAscent =
          (null != _OS_2Table._usWinAscent) ? _OS_2Table._usWinAscent.get() : 0;
      double usWinDescent =
          (null != _OS_2Table._usWinDescent) ? _OS_2Table._usWinDescent.get() : 0;
      // Example: winAscent 1000 and winDescent 200 with unitsPerEm 1000 give 200; the result is
      // negative when the Windows extents total less than the em.
      return usWinAscent + usWinDescent - unitsPerEm;
    }
  }

  /**
   * 文字の原点から、アルファベットのベースラインまでの垂直座標を返します
   * @return ベースライン座標
   */
  public double getBaseLineValue(int table, int lang) {
    if (null == this._HorzAxis) {
      return 0;
    }
    // Delegates to TTFUtility with the horizontal axis from BASE; without a BASE table the
    // baseline is 0.
    return TTFUtility.getBaseLineValue(table, lang, this._HorzAxis);
  }

  public boolean isPossibleChar(final char ch) {
    int glyphID = getGlyphID(ch);
    // Glyph 0 counts as missing; ids from 1 up to glyphListLength inclusive are accepted.
    return 1 <= glyphID && glyphID <= this.glyphListLength;
  }

  public double getDescentDouble() {
    return descent;
  }

  public double getWidthDouble(final int codePoint) {
    int[] widths = this.advanceWidth;
    if (null == widths) {
      return 0;
    }
    int glyphLength = this.advanceWidthLength;
    int glyphID = getGlyphID(codePoint);
    // Same fallback as the char overload, keyed by a full code point so characters beyond the BMP
    // can be measured.
    if (glyphLength <= glyphID) {
      return true == this.isMonospaced ? widths[0] : 0;
    }
    return widths[glyphID];
  }

  public boolean isPossibleChar(final int codePoint) {
    int glyphID = getGlyphID(codePoint);
    return 1 <= glyphID && glyphID <= this.glyphListLength;
  }

  public int getAdvanceWidthLength() {
    return this.advanceWidthLength;
  }
}
