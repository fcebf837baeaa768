/*
 * Parses an sfnt font image from a byte array in the constructor: it reads the header and table
 * directory, moves head, maxp, hhea, loca and cmap to the front, then builds one table object per
 * entry, feeding counts and offsets from earlier tables into the parsers of later ones. The built
 * tables are kept in one array and found by tag id through getTable, which TTFData and TTFDataLite
 * use to pull metrics. Family names, PostScript name, first and last char and glyph count are
 * copied into fields as their tables are parsed.
 */
package jp.co.cybelio.forme2.documentparser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.c2software.documentparser.fonts.opentype.type.structure.SfntHeader;
import jp.c2software.documentparser.fonts.opentype.type.structure.TableDirectory;
import jp.c2software.documentparser.fonts.opentype.type.table.BaseTable;
import jp.c2software.documentparser.fonts.opentype.type.table.CFF;
import jp.c2software.documentparser.fonts.opentype.type.table.OS_2;
import jp.c2software.documentparser.fonts.opentype.type.table.cvt;
import jp.c2software.documentparser.fonts.opentype.type.table.fpgm;
import jp.c2software.documentparser.fonts.opentype.type.table.head;
import jp.c2software.documentparser.fonts.opentype.type.table.hhea;
import jp.c2software.documentparser.fonts.opentype.type.table.hmtx;
import jp.c2software.documentparser.fonts.opentype.type.table.loca;
import jp.c2software.documentparser.fonts.opentype.type.table.maxp;
import jp.c2software.documentparser.fonts.opentype.type.table.post;
import jp.c2software.documentparser.fonts.opentype.type.table.prep;
import jp.co.cybelio.forme2.documentparser.table.AbstractFontTable;
import jp.co.cybelio.forme2.documentparser.table.base;
import jp.co.cybelio.forme2.documentparser.table.cmap;
import jp.co.cybelio.forme2.documentparser.table.glyf;
import jp.co.cybelio.forme2.documentparser.table.kern;
import jp.co.cybelio.forme2.documentparser.table.name;
import jp.co.cybelio.forme2.documentparser.table.vhea;
import jp.co.cybelio.forme2.documentparser.table.vmtx;

/**
 * 親となる「kumihan」.<br>
 * TTF Parserとしては、これがすべての入口となる.
 *
 */
public class OpenTypeKumihan extends AbstractTTFData {
  /**
   * One slot per sorted directory entry, in the same order; a slot stays null when its entry
   * points outside the data or its tag matches none of the constructor's branches.
   */
  private Object[] _fTables;

  protected String[] _fFamilyNames;

  protected int[] _fFamilyNamesLanguages;

  /**
   * Taken from OS/2 usFirstCharIndex; stays zero when no OS/2 table is stored.
   */
  protected char _fFirstChar;

  protected char _fLastChar;

  /**
   * Glyph count from maxp; TTFData falls back to it when there is no glyf table.
   */
  protected int _fNumGlyphs;

  protected String _fPostscriptName;

  public String[] getFamilyNames() {
    return _fFamilyNames;
  }

  /**
   * コンストラクタ.<br>
   * 全テーブルの親で、そのまま、テーブル群をパースする
   * @param data バイト配列
   * @param offset オフセット
   */
  public OpenTypeKumihan(byte[] data, int offset) {
    // offset only positions the header and directory; table offsets read from the directory are
    // used as absolute positions in data.
    int current = offset;
    SfntHeader sfntHeader = new SfntHeader(data, current);
    current += sfntHeader.size();
    // テーブルのparse
    {
      // テーブルディレクトリの各エントリは16バイト。データに収まる数までを読む
      int numTables = Math.min(sfntHeader._numTables.get(),
          Math.max(0, (data.length - current) / 16));
      // Tallies the five priority tags found, so the sorted array can hold them plus the others.
      // Example of the clamp above: with 1000 bytes and the directory starting at byte 12, at most
      // (1000 - 12) / 16 = 61 entries are read even if the header claims 100.
      int count = 0;
      TableDirectory head = null;
      TableDirectory maxp = null;
      TableDirectory hhea = null;
      TableDirectory loca = null;
      TableDirectory cmap = null;
      List<TableDirectory> others = new LinkedList<TableDirectory>();

      for (int i = 0; i < numTables; i++) {
        TableDirectory tableDirectory = new TableDirectory(data, current);
        current += tableDirectory.size();
        int tag = tableDirectory._tag.getId();
        if (tag == Tag.head) {
          head = tableDirectory;
          count++;
        } else if (tag == Tag.maxp) {
          maxp = tableDirectory;
          count++;
        } else if (tag == Tag.hhea) {
          hhea = tableDirectory;
          count++;
        } else if (tag == Tag.loca) {
          loca = tableDirectory;
          count++;
        } else if (tag == Tag.cmap) {
          cmap = tableDirectory;
          count++;
        } else {
          others.add(tableDirectory);
        }
      }
      // 他のテーブルのパースに必要なテーブルを先頭に並べる
      int sortTableLength = others.size() + count;
      // Order matters: head supplies indexToLocFormat for loca, maxp supplies numGlyphs for hmtx,
      // loca and vmtx, hhea supplies numberOfHMetrics for hmtx, and loca supplies glyphOffsets for
      // glyf; if hmtx were parsed before hhea it would be built with zero long metrics.
      TableDirectory[] sortTableDirectory = new TableDirectory[sortTableLength];
      {
        int set = 0;
        if (null != head) {
          sortTableDirectory[set] = head;
          set++;
        }
        if (null != maxp) {
          sortTableDirectory[set] = maxp;
          set++;
        }
        if (null != hhea) {
          sortTableDirectory[set] = hhea;
          set++;
        }
        if (null != loca) {
          sortTableDirectory[set] = loca;
          set++;
        }
        if (null != cmap) {
          sortTableDirectory[set] = cmap;
          set++;
        }
        Iterator<TableDirectory> ite = others.iterator();
        while (ite.hasNext()) {
          sortTableDirectory[set] = ite.next();
          set++;
        }
      }
      _fTables = new Object[sortTableLength];
      // These carry values from tables parsed earlier in the loop to later parsers; each keeps its
      // zero or null start if its source table is missing or skipped.
      int indexToLocFormat = 0;

      int numOfLongVerMetrics = 0;
      int numberOfHMetrics = 0; // hhea
      int numGlyphs = 0; // maxp
      int[] glyphOffsets = null;
      for (int n = 0; n < sortTableLength; n++) {
        TableDirectory tableDirectory = sortTableDirectory[n];
        Tag tag = tableDirectory._tag;
        int id = tag.getId();
        // Read as long so the sum in the range check cannot overflow int; e.g. offset 900 and
        // length 200 in a 1000-byte array give 1100 > 1000, and the slot is left null.
        long tableOffsetValue = tableDirectory._offset.get();
        long tableLengthValue = tableDirectory._length.get();
        // データの範囲外を指すテーブルは格納しない
        if (tableOffsetValue < 0 || tableLengthValue < 0
                || tableOffsetValue + tableLengthValue > data.length) {
          continue;
        }
        int tableOffset = (int) tableOffsetValue;
        int tableLength = (int) tableLengthValue;
        if (Tag.cmap == id) {
          _fTables[n] = new cmap(data, tableOffset, tableLength);
        } else if (Tag.head == id) {
          _fTables[n] = new head(data, tableOffset, tableLength);
          // head sorts before loca, so this is set by the time loca is parsed.
          indexToLocFormat = ((head) _fTables[n])._indexToLocFormat.get();
        } else if (Tag.hhea == id) {
          _fTables[n] = new hhea(data, tableOffset, tableLength);
          numberOfHMetrics = ((hhea) _fTables[n])._numberOfHMetrics.get();
        } else if (Tag.hmtx == id) {
          // Needs numberOfHMetrics and numGlyphs, which hhea and maxp have set earlier because of
          // the ordering.
          _fTables[n] =
              new hmtx(data, tableOffset, tableLength, numberOfHMetrics, numGlyphs);
        } else if (Tag.maxp == id) {
          _fTables[n] = new maxp(data, tableOffset, tableLength);
          numGlyphs = ((maxp) _fTables[n])._numGlyphs.get();
          _fNumGlyphs = numGlyphs;
        } else if (Tag.name == id) {
          _fTables[n] = new name(data, tableOffset, tableLength);
          _fFamilyNames = ((name) _fTables[n]).getFamilyNames();
          _fPostscriptName = ((name) _fTables[n]).getPostscriptName();
        } else if (Tag.OS_2 == id) {
          _fTables[n] = new OS_2(data, tableOffset, tableLength);
          _fFirstChar = (char) ((OS_2) _fTables[n])._usFirstCharIndex.get();
          _fLastChar = (char) ((OS_2) _fTables[n])._usLastCharIndex.get();
        } else if (Tag.post == id) {
          _fTables[n] = new post(data, tableOffset, tableLength);
        } else if (Tag.cvt == id) {
          _fTables[n] = new cvt(data, tableOffset, tableLength);
        } else if (Tag.fpgm == id) {
          _fTables[n] = new fpgm(data, tableOffset, tableLength);
        } else if (Tag.glyf == id) {
          // glyphOffsets comes from loca, which sorts ahead of glyf; without a stored loca it is
          // null when glyf is built.
          _fTables[n] = new glyf(data, tableOffset, tableLength, glyphOffsets);
        } else if (Tag.loca == id) {
          _fTables[n] =
              new loca(data, tableOffset, tableLength, numGlyphs, indexToLocFormat);
          glyphOffsets = ((loca) _fTables[n]).getGlyphOffsets();
        } else if (Tag.prep == id) {
          _fTables[n] = new prep(data, tableOffset, tableLength);
        } else if (Tag.CFF == id) {
          _fTables[n] = new CFF(data, tableOffset, tableLength);
        } else if ((Tag.VORG == id) || (Tag.EBDT == id) || (Tag.EBLC == id)
                || (Tag.EBSC == id)) {
          // 個別にパースしないテーブルはタグ付きの汎用テーブルとして保持する
          _fTables[n] = new BaseTable(data, tableOffset, tableLength, tag);
        } else if (Tag.BASE == id) {
          _fTables[n] = new base(data, tableOffset, tableLength);
        } else if ((Tag.GDEF == id) || (Tag.GPOS == id) || (Tag.GSUB == id)
                || (Tag.JSTF == id) || (Tag.DSIG == id) || (Tag.gasp == id)
                || (Tag.hdmx == id)) {
          _fTables[n] = new BaseTable(data, tableOffset, tableLength, tag);
        } else if (Tag.kern == id) {
          _fTables[n] = new kern(data, tableOffset, tableLength);
        } else if ((Tag.LTSH == id) || (Tag.PCLT == id) || (Tag.VDMX == id)) {
          _fTables[n] = new BaseTable(data, tableOffset, tableLength, tag);
        } else if (Tag.vhea == id) {
          _fTables[n] = new vhea(data, tableOffset, tableLength);
          // vhea sits in the others list, so vmtx sees this count only if vhea came earlier in the
          // directory; otherwise vmtx is built with 0.
          numOfLongVerMetrics =
              ((vhea) _fTables[n]).getNumOfLongVerMetrics();
        } else if (Tag.vmtx == id) {
          _fTables[n] =
              new vmtx(data, tableOffset, tableLength, numOfLongVerMetrics, numGlyphs);
        } else if ((Tag.acnt == id) || (Tag.avar == id) || (Tag.bdat == id)
                || (Tag.bhed == id) || (Tag.bloc == id) || (Tag.bsln == id)
                || (Tag.cvar == id) || (Tag.fdsc == id) || (Tag.feat == id)
                || (Tag.fmtx == id) || (Tag.fvar == id) || (Tag.gvar == id)
                || (Tag.hsty == id) || (Tag.just == id) || (Tag.lcar == id)
                || (Tag.mort == id) || (Tag.morx == id) || (Tag.opbd == id)
                || (Tag.prop == id) || (Tag.trak == id) || (Tag.Zapf == id)
                || (Tag.edt0 == id) || (Tag.MTfn == id)) {
          _fTables[n] = new BaseTable(data, tableOffset, tableLength, tag);
        }

      }
    }
  }

  /**
   * Tagのアトリビュート値からサブテーブルを取得する
   * @param tagId タグアトリビュートID
   * @return 該当するテーブル、無ければnull
   */
  public Object getTable(int tagId) {
    // Linear scan returning the first stored table whose tag id equals tagId, so with duplicate
    // tags the earliest in sorted order wins.
    int len = _fTables.length;
    for (int i = 0; i < len; i++) {
      Object table = _fTables[i];
      // 未対応のタグのテーブルは格納されていない
      if (null == table) {
        continue;
      }
      // BaseTable instances carry their own _tag; every other stored object is read through
      // AbstractFontTable, so any new table type added to the constructor must be one of these
      // two.
      Tag tag =
              (true == (table instanceof BaseTable)) ? ((BaseTable) table)._tag
                      : ((AbstractFontTable) table)._tag;
      int id = tag.getId();
      if (id != tagId) {
        continue;
      }
      return table;
    }
    return null;
  }

  /**
   * 日本語フォントか否か
   * <p>
   * OS/2テーブルのulCodePageRange1のビット17で判定する(OS/2テーブルが無ければfalse)
   * @return 日本語フォントであればtrue
   */
  public boolean isJapaneseFont() {
    OS_2 os_2Table = (OS_2) getTable(Tag.OS_2);
    boolean res = false;
    ULONG ulCodePageRange1 = (null != os_2Table) ? os_2Table._ulCodePageRange1 : null;
    if (null != ulCodePageRange1) {
      long codePage1 = ulCodePageRange1.get();
      // Bit 17 of ulCodePageRange1 is the JIS/Japan code page in the OpenType OS/2 definition;
      // e.g. a value of 0x00020000 gives true.
      res = isSetBit(codePage1, 17);
    }
    return res;
  }

  /**
   * フラグ判定.
   * @param value 判定値
   * @param position ビットポジション
   * @return ビットが立っていればtrue
   */
  public static boolean isSetBit(long value, int position) {
    // With value 0x00020005 and position 17, bit is 0x00020000 and the masked value equals it, so
    // true; with position 1 the masked value is 0, so false.
    long bit = 1 << position;
    if ((value & bit) == bit) {
      return true;
    }
    return false;
  }

}
