/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** A 4-byte tag; its id is the big-endian int of the 4 ASCII bytes. */
public class Tag extends BaseType {
    public static final int acnt = 0x61636E74; // "acnt"
    public static final int avar = 0x61766172; // "avar"
    public static final int BASE = 0x42415345; // "BASE"
    public static final int bdat = 0x62646174; // "bdat"
    public static final int bhed = 0x62686564; // "bhed"
    public static final int bloc = 0x626C6F63; // "bloc"
    public static final int bsln = 0x62736C6E; // "bsln"
    public static final int CFF = 0x43464620; // "CFF "
    public static final int cmap = 0x636D6170; // "cmap"
    public static final int cvar = 0x63766172; // "cvar"
    public static final int cvt = 0x63767420; // "cvt "
    public static final int DSIG = 0x44534947; // "DSIG"
    public static final int EBDT = 0x45424454; // "EBDT"
    public static final int EBLC = 0x45424C43; // "EBLC"
    public static final int EBSC = 0x45425343; // "EBSC"
    public static final int edt0 = 0x65647430; // "edt0"
    public static final int fdsc = 0x66647363; // "fdsc"
    public static final int feat = 0x66656174; // "feat"
    public static final int fmtx = 0x666D7478; // "fmtx"
    public static final int fpgm = 0x6670676D; // "fpgm"
    public static final int fvar = 0x66766172; // "fvar"
    public static final int gasp = 0x67617370; // "gasp"
    public static final int GDEF = 0x47444546; // "GDEF"
    public static final int glyf = 0x676C7966; // "glyf"
    public static final int GPOS = 0x47504F53; // "GPOS"
    public static final int GSUB = 0x47535542; // "GSUB"
    public static final int gvar = 0x67766172; // "gvar"
    public static final int hdmx = 0x68646D78; // "hdmx"
    public static final int head = 0x68656164; // "head"
    public static final int hhea = 0x68686561; // "hhea"
    public static final int hmtx = 0x686D7478; // "hmtx"
    public static final int hsty = 0x68737479; // "hsty"
    public static final int JSTF = 0x4A535446; // "JSTF"
    public static final int just = 0x6A757374; // "just"
    public static final int kern = 0x6B65726E; // "kern"
    public static final int lcar = 0x6C636172; // "lcar"
    public static final int loca = 0x6C6F6361; // "loca"
    public static final int LTSH = 0x4C545348; // "LTSH"
    public static final int maxp = 0x6D617870; // "maxp"
    public static final int mort = 0x6D6F7274; // "mort"
    public static final int morx = 0x6D6F7278; // "morx"
    public static final int MTfn = 0x4D54666E; // "MTfn"
    public static final int name = 0x6E616D65; // "name"
    public static final int opbd = 0x6F706264; // "opbd"
    public static final int OS_2 = 0x4F532F32; // "OS/2"
    public static final int PCLT = 0x50434C54; // "PCLT"
    public static final int post = 0x706F7374; // "post"
    public static final int prep = 0x70726570; // "prep"
    public static final int prop = 0x70726F70; // "prop"
    public static final int trak = 0x7472616B; // "trak"
    public static final int VDMX = 0x56444D58; // "VDMX"
    public static final int vhea = 0x76686561; // "vhea"
    public static final int vmtx = 0x766D7478; // "vmtx"
    public static final int VORG = 0x564F5247; // "VORG"
    public static final int Zapf = 0x5A617066; // "Zapf"

    public Tag(byte[] data, int offset) {
        super(data, offset, 4);
    }

    public Tag(int id) {
        super(new byte[] {(byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8), (byte) id}, 0, 4);
    }

    /** The id of a tag string; a shorter string is padded with spaces. */
    public static int get(String tag) {
        int id = 0;
        for (int i = 0; i < 4; i++) {
            id = (id << 8) | ((i < tag.length() ? tag.charAt(i) : ' ') & 0xFF);
        }
        return id;
    }

    public int getId() {
        return (int) unsigned();
    }

    /** The 4-character string. */
    public String get() {
        return toString();
    }
}
