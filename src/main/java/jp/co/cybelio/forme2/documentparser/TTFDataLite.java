/*
 * Lightweight font data that keeps only unitsPerEm from head and a reference to the OS/2 table of
 * an OpenTypeKumihan; every other metric answers with the zero or false defaults inherited from
 * AbstractTTFData.
 */
package jp.co.cybelio.forme2.documentparser;

import jp.c2software.documentparser.fonts.opentype.type.BYTE;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.c2software.documentparser.fonts.opentype.type.table.OS_2;
import jp.c2software.documentparser.fonts.opentype.type.table.head;
import jp.co.cybelio.forme2.documentparser.table.base;
import jp.co.cybelio.forme2.documentparser.table.cmap;
import jp.co.cybelio.forme2.documentparser.table.kern;

/**
 * ＴＴＦフォントの最も軽量なデータ.<br>
 * 
 */
public class TTFDataLite extends AbstractTTFData {

  protected USHORT _unitsPerEm;

  protected OS_2 _OS_2Table;

  public TTFDataLite(final OpenTypeKumihan font) {
    if (null != font) {
      // unitsPerEmセットのみをしています。他の項目の存在は無視します。
      head _headTable = (head) font.getTable(Tag.head);
      if (null != _headTable) {
        this._unitsPerEm = _headTable._unitsPerEm;
      }
      base baseTable = (base) font.getTable(Tag.BASE);
      if (null != baseTable) {
        baseTable.horizonAxis();
        baseTable.verticalAxis();
      }
      cmap cmaptable = (cmap) font.getTable(Tag.cmap);

      kern kern = (kern) font.getTable(Tag.kern);
      if (null != kern) {
        Object subtable = kern.getSubtable(0);
      }
      this._OS_2Table = (OS_2) font.getTable(Tag.OS_2);
    }
  }

  public int getUnit() {
    USHORT unit = this._unitsPerEm;
    // Falls back to 1 when head or its unitsPerEm field was absent.
    return (null != unit) ? unit.get() : 1;
  }

  public boolean isProportionalFont() {
    if (null == this._OS_2Table) {
      return false;
    }
    BYTE[] panose = this._OS_2Table._panose;
    // Proportional only when the PANOSE proportion byte, panose[3], is 0; false when there is no
    // OS/2 table.
    return 0 == panose[3].get();
  }

}
