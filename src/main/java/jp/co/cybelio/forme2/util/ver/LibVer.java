/*
 * Reads the main attributes of the JAR manifest that holds a given class and turns them into a
 * version string. ownManifest finds that manifest from the class's own resource URL. info() and
 * info(Object) format the specification and implementation versions from it, filling gaps with
 * fixed text and a timestamp, and mainVersion returns the raw specification version. When the
 * class is loaded from a plain directory, ownManifest yields null or an empty manifest, which each
 * caller turns into a fallback.
 */
package jp.co.cybelio.forme2.util.ver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * バージョン・ライブラリに関する情報を提供するツール.
 *
 */
public final class LibVer {
    /**
     * バージョン情報を返します。マニフェストから取得できない場合はスナップショット表記を返す。
     * @return バージョン情報
     */
    public static String info() {
        Manifest manif;
        String spec, impl;
        try {
            // With loosen false a directory location returns null, so the next line throws and the
            // catch builds the snapshot text; a missing version attribute ends the same way at
            // length().
            manif = ownManifest(new LibVer(), false);
            spec = manif.getMainAttributes().getValue(
                    Attributes.Name.SPECIFICATION_VERSION);
            impl = manif.getMainAttributes().getValue(
                    Attributes.Name.IMPLEMENTATION_VERSION);
            // Specification and implementation versions are joined with no separator between them.
            return new StringBuilder(spec.length() + impl.length()).append(
                    spec).append(impl).toString();
        } catch (Exception ex) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "'formeCore(9.0/8.2) snapshot'yyyyMMddHHmm");
            return sdf.format(new Date());
        }
    }

    /**
     * バージョン情報を取得する。
     * @param owner そのクラスの置かれたJARからマニフェストを読むオブジェクト
     * @return バージョン情報
     * @throws Exception ex
     */
    public static final String info(Object owner) throws Exception {
        String title, spec, impl, jdkVers;
        boolean optTitle;
        Manifest manif;
        
        manif = ownManifest(owner, true);

        title = manif.getMainAttributes().getValue(
                Attributes.Name.SPECIFICATION_TITLE);
        if (null == title) {
        	// 代わりにフレームワーク名称を指定しておく
            title = "formeCore";
            optTitle = false;
        } else {
            optTitle = true;
        }

        spec = manif.getMainAttributes().getValue(
                Attributes.Name.SPECIFICATION_VERSION);
        if (null == spec) {
        	spec = "(9.0/8.2)";
        }
        
        impl = manif.getMainAttributes().getValue(
                Attributes.Name.IMPLEMENTATION_VERSION);
        if (null == impl) {
        	// 代わりに現在日時によるスナップショット番号にする
            SimpleDateFormat sdf = new SimpleDateFormat("'snapshot'yyyyMMddHHmm"); 
            // Minute precision, so calls within the same minute give the same text.
            impl = sdf.format(new Date()); 
        }

        // Build-Jdk when present, otherwise the running JVM's java.version.
        jdkVers = manif.getMainAttributes().getValue("Build-Jdk");
        
        StringBuilder builder = new StringBuilder(title.length() + spec.length() + impl.length() + 20).append(
                  title);
        // A space follows the title only when it came from the manifest; the default name is
        // written directly against the version, as in formeCore(9.0/8.2) snapshot followed by the
        // timestamp.
        if (true == optTitle) {
            builder.append(' ');
        }
        return builder
              .append(spec)
              .append(' ')
              .append(impl)
              .append(' ')
              .append('[')
              .append((null != jdkVers) ? jdkVers : System.getProperty("java.version"))
              .append(']')
              .toString();
    }

    /**
     * ライブラリ取得用に利用する。
     * @param owner そのクラスの置かれたJARからマニフェストを読むオブジェクト
     * @param loosen JAR配置でない場合に空のマニフェストを返すか(falseならnull)
     * @return m
     * @throws Exception e 
     */
    public static final Manifest ownManifest(Object owner, boolean loosen) throws Exception {
        String url;
        InputStream strm;
        String pathName, path;
        final Class cls = owner.getClass();

        pathName = cls.getName().replace('.', '/');

        // The leading slash makes getResource resolve from the loader root, so class a.b.C becomes
        // /a/b/C.class.
        path = new StringBuilder(pathName.length() + 7)
                .append('/')
                .append(pathName)
                .append('.')
                .append('c')
                .append('l')
                .append('a')
                .append('s')
                .append('s')
                .toString();
        url = cls.getResource(path).toString();
        
        // WAR|JAR配置ではないならば
        if (true == url.startsWith("file:")) {
        	// A file: URL means the class sits in a directory, so there is no archive manifest to
        	// read.
        	if (true == loosen) {
        		return new Manifest();
        	} else {
        		return null;	
        	}
        }

        // Cutting at the class path leaves the archive root: jar:file:/lib/x.jar!/a/b/C.class
        // becomes jar:file:/lib/x.jar! before the manifest path is appended.
        url = url.substring(0, url.indexOf(path));
        url = url.concat("/META-INF/MANIFEST.MF");

        strm = new URL(url).openStream();
        try {
            return new Manifest(strm);
        } finally {
            // A failed close is ignored so it cannot replace the parsed manifest or an exception
            // already thrown.
            try {
                strm.close();
            } catch (IOException disc) {
            }
        }
    }

    /**
     * フレームワーク・バージョン情報の中からspecification_version要素だけを抜き出す。
     * 
     * @return フレームワークのバージョン情報
     */
    public static Object mainVersion() {
    	Manifest manif;
		try {
			// With loosen true a directory location gives an empty manifest, so this returns null
			// instead of failing.
			manif = ownManifest(new LibVer(), true);
            return manif.getMainAttributes().getValue(
                    Attributes.Name.SPECIFICATION_VERSION);
		} catch (Exception e) {
			// Any failure locating or parsing the manifest is raised as an Error, not a checked
			// exception.
			throw new Error("abnormal manifest!!!!", e);
		}
    }
}
