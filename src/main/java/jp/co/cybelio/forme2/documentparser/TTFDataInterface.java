package jp.co.cybelio.forme2.documentparser;

/**
 * TrueTypeフォントデータのインタフェース
 *
 */
public interface TTFDataInterface extends TTFSurrogatable {

  /**
   * ユニット値を返す.
   * <p>
   * headテーブルのunitsPerEmの値をそのまま返す
   * @return ユニット値
   */
  public abstract int getUnit();

  /**
   * 指定文字のアドバンス幅を返します.
   * @param ch 調べたい文字
   * @return 文字のアドバンス幅
   */
  public abstract double getWidthDouble(char ch);

  /**
   * ベースラインからのハイトを返します
   * @return ベースラインからのハイト
   */
  public abstract double getAscentDouble();

  /**
   * ディセントを返します
   * @return ディセント
   */
  public abstract double getDescentDouble();

  /**
   * 文字の原点から、アルファベットのベースラインまでの垂直座標を返します
   * @return ベースライン座標
   */
  public abstract double getBaseLineValue(int table, int lang);

  /**
   * プロポーショナルフォントかどうかを返します
   * @return プロポーショナルフォントであればtrue
   */
  public abstract boolean isProportionalFont();

  public abstract boolean isPossibleChar(char ch);

  /**
   * 行間を返します
   * @return 行間
   */
  public abstract double getLineGap();

  /** advance widthリストの要素数を返します */
  public abstract int getAdvanceWidthLength();

}
