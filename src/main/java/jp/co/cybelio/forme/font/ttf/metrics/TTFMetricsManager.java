/*
 * Keeps one shared cache of TrueType font metrics and answers width, height and descent queries
 * from it, falling back to AWTModeUtility when no metrics can be had. loadFont fills the font
 * registry from a directory, and putFontPath adds single entries to it. getTTFMetrics finds a
 * family's file in that registry, loads the file through FontLoader and caches the result. The
 * registry is guarded by locking fontInfoList, and the metrics cache by locking the manager
 * itself.
 */
package jp.co.cybelio.forme.font.ttf.metrics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme.font.ttf.loader.FontLoader;
import jp.co.cybelio.forme.font.ttf.path.FontFileInfo;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme.util.text.awt.AWTModeUtility;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.documentparser.TTFData;
import jp.co.cybelio.forme2.documentparser.TTFDataLite;
import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * TTF系フォントメトリックス管理クラス。
 *
 */
public final class TTFMetricsManager extends Atomic.VariantCacheMap<TTFMetrics> implements FilenameFilter {

	private final static TTFMetricsManager MANAGER;

	static {
		// The single instance is built in the static initializer, and getInstance returns it.
		MANAGER = new TTFMetricsManager();
	}

	private final FontList fontList;
	private final FontInfoList fontInfoList;
	private final Matcher regex;

	//インスタンス生成不可
	private TTFMetricsManager() {
		super();
		fontList = new FontList();
		fontInfoList = new FontInfoListVariant();
		// Matches names ending in a dot, two t's of either case, then f or c of either case, e.g.
		// "a.TTF" or "b.ttc".
		regex = Pattern.compile("[.][tT]{2}[fFcC]$").matcher("");
	}

	/**
	 * インスタンスを取得する。
	 * @return インスタンス
	 */
	public static TTFMetricsManager getInstance() {
		return MANAGER;
	}

	/**
	 * TTF系フォントの情報を読み込む
	 * @param fontDirPath
	 */
	public void loadFont(String fontDirPath) {
		File file = new File(fontDirPath);
		// A missing path or a plain file is ignored without error.
		if (true == file.isDirectory()) {
			// load fonts
			synchronized (fontInfoList) {
				// file.list(this) filters entries through accept, which reuses the shared matcher,
				// so the scan runs inside the registry lock.
				fontInfoList.loadFont(fontList, fontDirPath, file.list(this));
			}
		}
	}

	/**
	 * 指定したフォントのTTFMetrics取得
	 * @param fontFamily 初期フォントファミリ
	 */
	public TTFMetrics getTTFMetrics(String fontFamily, int index) {
		String filePath;
		FontFileInfo fileInfo;
		synchronized (fontInfoList) {
			fileInfo = null;
			int size = fontInfoList.size();
			if (0 < size) {
				int[] keyList;
				keyList = fontInfoList.hashKeys();
				int i = 0;
				// Families are matched by the hashCode of their name only, and the first stored
				// key that is equal wins; the do-while is entered only when size is above 0.
				int fontFamilyCode = fontFamily.hashCode();
				do {
					if (fontFamilyCode == keyList[i]) {
						fileInfo = fontInfoList.fontFileInfos()[i];
						break;
					}
				} while (size > ++i);
			}
		}
		if (null == fileInfo) {
			return null;//フォントファミリが登録されていない場合
		}
		int num;
		// A negative index selects the family's default path and table, and this path yields null
		// whenever CharMetrix mode is 0.
		if (0 > index) {
			filePath = fileInfo.getFontPath();
			if (null == filePath) {
				return null;
			} else if (0 == CharMetrix.getMode()) {
				return null;
			}
			num = fileInfo.getTableNum();
		} else {
			filePath = fileInfo.getFontPath(index);
			if (null == filePath || 1 > filePath.length()) {
				return null;
			}
			num = fileInfo.getTableNum(index);
		}
		// Key text is path + table number + 'F' for full TTFData or 'L' for TTFDataLite, e.g.
		// "/f/a.ttc" with table 1 and index -1 gives "/f/a.ttc1F", so each data kind of one file
		// is cached on its own.
		int cacheKey = new StringBuilder(filePath.length() + 4).append(filePath).append(num) //
				.append(0 > index || 0 == CharMetrix.getMode() ? 'F' : 'L').toString().hashCode();
		// The lookup and the put share this lock, so a thread waiting here finds the entry stored
		// by the thread that loaded it.
		synchronized (this) {
			TTFMetrics metrics = getCache(cacheKey);
			if (null != metrics) {
				return metrics; // キャッシュ有り
			}
			//ファイルから
			try {
				final OpenTypeKumihan data = FontLoader.loadFont(filePath, num);
				if (0 > index) {
					metrics = new TTFMetrics(new TTFData(data));
				} else {
					metrics = new TTFMetrics(0 == CharMetrix.getMode() ? //
							new TTFData(data) : new TTFDataLite(data));
				}
				put(cacheKey, metrics);
			} catch (FontLoader.IllegalFontPathException e) {
			}
			return metrics;
		}
	}

	/**
	 * 各フォントの文字高さを取得します
	 * @param familyName フォントファミリ名
	 * @param sizeOfFont フォントサイズ
	 *
	 * @return 文字高さ
	 */
	public double getHeight(String familyName, int index, double sizeOfFont) {
		double result;
		TTFMetrics metrics = getTTFMetrics(familyName, index);
		if (null != metrics) {
			// Metrics height is per 100 units of size, e.g. 120 at size 10 gives 12.
			result = metrics.getHeight() * sizeOfFont / 100.0;
		} else {
			result = AWTModeUtility.getHeight(familyName, index, (float) sizeOfFont);
		}
		return result;
	}

	/**
	 * フォントファミリ、サイズ、文字を指定して、簡略的にTTFの幅データを取得したい場合に用います。
	 * 装飾や割注等を無視します。
	 *
	 * @param familyName フォントファミリ名
	 * @param sizeOfFont フォントサイズ
	 * @param aChar 文字
	 * @return フォントサイズがsizeOfFontで文字がaCharの幅
	 */
	public double charWidth(String familyName, int index, double sizeOfFont, char aChar) {
		double result;
		TTFMetrics metrics = this.getTTFMetrics(familyName, index);
		if (null != metrics) {
			// A character the font cannot draw, or one with zero width, is given a full square of
			// width sizeOfFont.
			if (true != metrics.isPossibleChar(aChar)) {
				return sizeOfFont;
			}
			// E.g. a width of 50 at size 12 gives 6.
			result = metrics.charWidth(aChar) * sizeOfFont / 100;
			if (0 == result) {
				result = sizeOfFont;
			}
		} else {
			result = AWTModeUtility.charWidth(familyName, index, (float) sizeOfFont, aChar);
		}
		return result;
	}

	/**
	 * プロポーショナルフォントか否か判定
	 * @param fontFamily
	 * @return
	 */
	public boolean isProportionalFont(String fontFamily) {
		boolean result;
		// Index -1 uses the default path, so in CharMetrix mode 0 the answer always comes from
		// AWT.
		TTFMetrics metrics = this.getTTFMetrics(fontFamily, -1);
		if (null != metrics) {
			result = metrics.isProportionalFont();
		} else {
			result = AWTModeUtility.isProportionalFont(fontFamily);
		}
		return result;
	}

	/**
	 * 文字サイズから、ベースラインからデセントラインまでの長さを演算によって取得します
	 * TTFMetricsがnullのときは、AWTModeUtilityから取得します
	 *
	 * @param familyName フォントファミリ名
	 * @param sizeOfFont フォントサイズ
	 * @return ベースラインからデセントまでの長さ
	 */
	public double getDescent(String familyName, int index, double sizeOfFont) {
		TTFMetrics metrics = this.getTTFMetrics(familyName, index);
		//metricsがnullの場合、AWTModeUtilityから取得
		return Math.abs(null != metrics ? metrics.getDescent() * sizeOfFont / metrics.getUnit() : //
				AWTModeUtility.getDescent(familyName, index, sizeOfFont));
	}

	/**
	 * フォントファミリー名目次を返す
	 * @param type 0: 日本語フォントファミリ一覧を返す
	 * @return String[] フォントリスト文字列配列
	 */
	public String[] getFontList(int type) {
		String[] result;
		synchronized (fontInfoList) {
			// Type 0 passes true to the font list, and any other type passes false.
			result = fontList.getFontList(0 == type);
		}
		return result;
	}

	/**
	 * フォントパスを設定する。
	 * @param fontFamily
	 * @param fontFace
	 * @param fontPath
	 */
	public void putFontPath(String fontFamily, int fontFace, String fontPath) {
		synchronized (fontInfoList) {
			fontInfoList.put(fontFamily.hashCode(), new FontFileInfo(fontPath, fontFace));
		}
	}

	/**
	 * 横幅を取得します。
	 *
	 * @param fontFamily フォントファミリ名
	 * @param sizeOfFont フォントサイズ
	 * @param aCodePoint 文字コードポイント
	 */
	public double charWidth(String fontFamily, int index, double sizeOfFont, int aCodePoint) {
		double result;
		TTFMetrics metrics = this.getTTFMetrics(fontFamily, index);
		if (null != metrics) {
			if (true != metrics.isPossibleChar(aCodePoint)) {
				return sizeOfFont;
			}
			// Same scaling and fallbacks as the char overload, but for a full code point.
			result = metrics.charWidth(aCodePoint) * sizeOfFont / 100;
			if (0 == result) {
				result = sizeOfFont;
			}
		} else {
			result = AWTModeUtility.charWidth(fontFamily, index, (float) sizeOfFont, aCodePoint);
		}
		return result;
	}

	/**
	 * The directory is not used; only the file name is tested.
	 */
	public boolean accept(File dir, String name) {
		return regex.reset(name).find();
	}
}
