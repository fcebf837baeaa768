package jp.co.cybelio.forme2.unit.odf;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.util.text.RegexLibrary;

/**
 * ColorProperty関連
 */
public interface ODFColor {

  public void setRed(Integer red);

  public void setGreen(Integer green);

  public void setBlue(Integer blue);

  public String toString();

  public Color toColor();

  public static final class ToolKit{

    /**
     * Each code replaces the first '%' in the extraction pattern as a single digit, which selects
     * the component that group 1 returns.
     */
    public static final transient byte CODE_RED = 0,
      CODE_GREEN = 2,
      CODE_BLUE = 4;

    /**
     * ColorProperty調整時の値の最小値
     *
     * @return 0
     */
    public static int minValue(){ return 0x00; }

    /**
     * ColorProperty調整時の値の最大値
     *
     * @return 255
     */
    public static int maxValue(){ return 0xFF; }

    /**
     * ODFカラーコードにマッチするか？
     *
     * @param odf ODFカラーコード
     * @return true = マッチする false = 形式がおかしい
     */
    public static boolean colorMatches(CharSequence odf)throws Exception{
      // The whole string must match the DataType pattern; a null argument throws
      // NullPointerException.
      return odf.toString().matches(new DataType().getTypeRegex((byte) 5));
    }

    /**
     * ColorPropertyとしてのODFカラーコードを標準化する。<br>
     * ColorProperty型に合致しないものを指定黒にして返す。
     *
     * @param odf ODFカラーコード
     * @return ColorPropertyとしてのODFカラーコード
     */
    public static CharSequence normalize(CharSequence odf)throws Exception{
      // A matching value is returned as the same object, not a copy; anything else becomes black.
      return true == colorMatches(odf) ? odf : "#000000";
    }

    /**
     * ColorPropertyとしてのカラーデータを標準化する。 <p>
     *
     * 範囲外の値ならば上限or下限値を返す。 <p>
     *
     * @param color normalizeの対象となるRGBの値
     * @return ColorPropertyとしての値 0..255
     */
    public static int normalize(int color){
      // Clamps to 0..255, e.g. -5 gives 0, 300 gives 255, and 128 stays 128.
      return minValue() > color ? minValue() :
        maxValue() < color ? maxValue() : color;
    }

    /**
     * ODFカラーコード抽出パターン
     *
     * @param odf ODFカラーコード
     * @param target 目標色(ex CODE_RED)
     * @return 該当色コード
     * @throws PatternSyntaxException パーサーが書き込み不可
     * @throws NumberFormatException フォーマットがミスっている
     */
    private static String odfcode2targetcolor(CharSequence odf, byte target)throws Exception{
      String codereg = new RegexLibrary().color_extract_code();
      // Only the first '%' in the pattern is replaced.
      int crindex = codereg.indexOf('%');
      Matcher m = Pattern.compile(
        (new StringBuilder(codereg)).replace(crindex, crindex + 1, String.valueOf(target))
        .toString()
      ).matcher(odf);
      // Group 1 of the first match holds the component's hex digits.
      if(true == m.find())return m.group(1);
      throw new NumberFormatException("color code transform error...");
    }

    /**
     * ODFカラーコードからのターゲットコード抽出
     *
     * @param odf ODFカラーコード
     * @param target 目標色(ex CODE_RED)
     * @return 該当色の10進数コード(ex 10
     * @throws PatternSyntaxException パーサーが書き込み不可
     * @throws NumberFormatException ミスるわね
     * @throws SecurityException ODFカラーコードがおかしい
     */
    public static int odfcode2targetcolor4decimal(CharSequence odf, byte target)
      throws Exception{
        if(true != ToolKit.colorMatches(odf))
          throw new SecurityException("color code specify error...");
        // Validation runs first, so bad input raises SecurityException rather than a parse error;
        // e.g. "0a" parses to 10.
        return Integer.parseInt(odfcode2targetcolor(odf, target), 16);
    }

    /**
     * 色コードのビルド。16進数で着色する。
     *
     * @param buf 色コードを作成するバッファ
     * @param color 作成対象の色
     * @return 16進数で着色された色コード
     */
    private static StringBuilder appendColor(StringBuilder buf, int color){
      // Pads to two hex digits, e.g. 10 gives "0a"; callers pass only 0..255, so each component is
      // exactly two characters.
      if(16 > color)buf.append('0');
      return buf.append(Integer.toHexString(color));
    }

    /**
     * ODFカラーコードの着色。
     *
     * @param odf ODFカラーコード
     * @param target 目標色(ex CODE_RED)
     * @param change 変更するRGBColor
     * @return ODFカラーコード
     * @throws PatternSyntaxException パーサーが書き込み不可
     * @throws NumberFormatException ミスるわね
     * @throws SecurityException ODFカラーコードがおかしい
     */
    public static CharSequence setColor(CharSequence odf, byte target, int change)
      throws Exception{
        if(false == colorMatches(odf))
          throw new SecurityException("color code specify error...");
        // The target component is clamped and the others are kept, e.g. "#102030" with CODE_GREEN
        // and 300 gives "#10ff30".
        int r = CODE_RED == target ? normalize(change) :
          odfcode2targetcolor4decimal(odf, ODFColor.ToolKit.CODE_RED),
          g = CODE_GREEN == target ? normalize(change) :
            odfcode2targetcolor4decimal(odf, ODFColor.ToolKit.CODE_GREEN),
          b = CODE_BLUE == target ? normalize(change) :
            odfcode2targetcolor4decimal(odf, ODFColor.ToolKit.CODE_BLUE);
        // All components are read above before clearing, because a StringBuilder argument is this
        // same buffer and clearing it first would erase the source.
        StringBuilder buf = true == odf instanceof StringBuilder ? (StringBuilder)odf : new StringBuilder(7);
        buf.delete(0, buf.length()).append('#');
        appendColor(appendColor(appendColor(buf, r), g), b);
        // A StringBuilder argument is edited in place and returned; any other CharSequence yields
        // a new String.
        return true == odf instanceof StringBuilder ? buf : buf.toString();
    }

  }

}
