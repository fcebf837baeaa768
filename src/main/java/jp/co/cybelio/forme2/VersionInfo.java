/*
 * Builds version text by handing a VersionInfo instance to LibVer.info, which main prints to
 * standard output.
 */
package jp.co.cybelio.forme2;

import jp.co.cybelio.forme2.util.ver.LibVer;

/**
 * Formeのバージョン情報を取得するクラスです。
 */
public final class VersionInfo {

    public static void main(String[] args) throws Exception {
        System.out.println(info());
    }

    public static String info() throws Exception {
        return LibVer.info(new VersionInfo());
    }

    /**
     * Private, so instances come only from info().
     */
    private VersionInfo() {
    }
    // VersionInfo
}
