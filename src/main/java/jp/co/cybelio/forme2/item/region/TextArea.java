/*
 * Represents a text region that keeps a paragraph in the inherited contents field, with padding
 * and an area rectangle, and lays that paragraph out into TextLine objects that fit the area.
 * infuse reads the paragraph's layout functions, computes the line origin and length from the
 * padding and the kernel's cast direction, and asks LineBuilder for lines until the paragraph ends
 * or a line passes the baseline. textLines and textLinesCount expose the result. addSourceText,
 * setODx, clear and the text-layer setters change contents or its properties, several through the
 * shared TOOL operator.
 */
package jp.co.cybelio.forme2.item.region;

import java.util.Map;

import jp.co.cybelio.forme.util.text.FindSequence;
import jp.co.cybelio.forme2.KernelSilhouette;
import jp.co.cybelio.forme2.control.ODFLoader;
import jp.co.cybelio.forme2.control.ODFWriter;
import jp.co.cybelio.forme2.fictive.item.region.AbstractAreaRegion;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.builder.LineBuilder;
import jp.co.cybelio.forme2.function.struct.interspace.Indent;
import jp.co.cybelio.forme2.function.struct.interspace.LineAperture;
import jp.co.cybelio.forme2.function.struct.interspace.TextAutoSpace;
import jp.co.cybelio.forme2.function.struct.location.TextAlign;
import jp.co.cybelio.forme2.function.struct.location.VerticalAlign;
import jp.co.cybelio.forme2.function.struct.wrap.LineBreakTrigger;
import jp.co.cybelio.forme2.function.struct.wrap.PunctuationWrapTrigger;
import jp.co.cybelio.forme2.item.struct.TextLine;
import jp.co.cybelio.forme2.unit.control.TextAreaMeetsODF;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectOperator;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.layer.text.TextLayerAction;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class TextArea
    extends AbstractAreaRegion
    implements TextLayerAction {

  //////////////////////////////////
  // variables

  private double padding_top;
  private double padding_bottom;
  private double padding_left;
  private double padding_right;
  /**
   * infuse reads only the width and height of this rectangle, measuring the padding inward from
   * its edges.
   */
  private double areaSize_x;
  private double areaSize_y;
  private double areaSize_width;
  private double areaSize_height;

  /**
   * <code>referKernel()</code>で参照されるカーネルです。<br>
   */
  private KernelSilhouette kernel;

  /** このエリアに与えられる一意な名称です。 */
  private String uniquelyName;


  /** 行の構築に<code>LineBuilder#buildCP</code>を用いるかどうかの値です。 */
  private boolean doSurrogate;

  /**
   * このエリアに収まるよう構築された行の配列です。<br />
   */
  private TextLine[] textLines;
  /** 上位16ビットに配列の容量、下位16ビットに使用中の行数を保持します。 */
  private int textLinesManage;

  //////////////////////////////////
  // static variables

  private static final TextEffectOperator.ForTextArea TOOL;

  static {
    // One operator is built once here and shared by every TextArea; the library object is both the
    // receiver and the argument of pack.
    TextEffectLibrary2 core = new TextEffectLibrary2();
    TOOL = (TextEffectOperator.ForTextArea)
        core.pack(TextEffectOperator.ForTextArea.class, core);
  }

  //////////////////////////////////
  // constructor

  /** このクラスのオブジェクトを新しく構築します。 */
  public TextArea() {
    super();
  }

  /**
   * The kernel must be non-null, because its text property is converted through TOOL into this
   * area's own text property.
   */
  private TextArea(KernelSilhouette kernel) {

    this.kernel = kernel;
    setTextProperty(TOOL.toLocal(kernel.textProperty()));

  }

  public TextArea(KernelSilhouette kernel, String uniquelyName) {
    this(kernel);
    this.uniquelyName = uniquelyName;
  }

  //////////////////////////////////
  // public methods


  /**
   * 行の構築方法を切り替えます。<br />
   * <code>true</code>を指定すると<code>LineBuilder#buildCP</code>で、
   * <code>false</code>を指定すると<code>LineBuilder#build</code>で
   * 行を構築します。
   *
   * @param on 有効にする定数
   */
  public void setCharOperationMode(boolean on) {
    this.doSurrogate = on;
  }

  public Object clone() {
    return null;
  }

  public double getAreaSizeX() {
    return areaSize_x;
  }

  public double getAreaSizeY() {
    return areaSize_y;
  }

  public double getAreaSizeWidth() {
    return areaSize_width;
  }

  public double getAreaSizeHeight() {
    return areaSize_height;
  }

  public void setAreaSize(double x, double y, double width,
      double height) {
    this.areaSize_x = x;
    this.areaSize_y = y;
    this.areaSize_width = width;
    this.areaSize_height = height;
  }

  /**
   * x座標を設定します。
   * @param x x座標
   */
  public void setAreaSizeX(double x) {
    this.areaSize_x = x;
  }

  /**
   * y座標を設定します。
   * @param y y座標
   */
  public void setAreaSizeY(double y) {
    this.areaSize_y = y;
  }

  /**
   * 幅を設定します。
   * @param width 幅
   */
  public void setAreaSizeWidth(double width) {
    this.areaSize_width = width;
  }

  /**
   * 高さを設定します。
   * @param height 高さ
   */
  public void setAreaSizeHeight(double height) {
    this.areaSize_height = height;
  }

  /**
   * このエリアのカーネルを取得します。
   * @return カーネル
   */
  public KernelSilhouette referKernel() {
    return kernel;
  }

  public double getPaddingTop() {
    return this.padding_top;
  }

  public double getPaddingBottom() {
    return this.padding_bottom;
  }

  public double getPaddingLeft() {
    return this.padding_left;
  }

  public double getPaddingRight() {
    return this.padding_right;
  }

  public void setPaddingTop(double top) {
    this.padding_top = top;
  }

  public void setPaddingBottom(double bottom) {
    this.padding_bottom = bottom;
  }

  public void setPaddingLeft(double left) {
    this.padding_left = left;
  }

  public void setPaddingRight(double right) {
    this.padding_right = right;
  }

  public String unique() {
    return this.uniquelyName;
  }

  public void modifyUnique(String name) {
    this.uniquelyName = name;
  }

  /**
   * <code>TextLine</code>の配列を取得します。<br>
   * 使用領域は<code>textLinesCount()</code>メソッドと関連しているので、
   * 両者には十分注意が必要です。
   * @return 構築した線分情報を格納した配列
   */
  public TextLine[] textLines() {
    return this.textLines;
  }

  /**
   * 行の配列に対する実使用長さを取得します。<br />
   * @return 線分配列の実使用長
   */
  public int textLinesCount() {
    // Shifting left and then unsigned right by 16 keeps only the low half. Capacity 10 with 7
    // lines is stored as 0xA0007, and 0xA0007 << 16 >>> 16 gives 7. Both halves must fit in 16
    // bits to read back correctly.
    return (textLinesManage << 16 >>> 16);
  }



  /**
   * このペイントエリアに筆を入れる際に必要な情報を収集します。<br>
   */
  public void infuse() {

    // Without contents nothing is laid out, and the previous line array and count stay as they
    // were.
    ParagraphSilhouette paragraph = contents;

    if (null == paragraph) {
      return;
    }

    TextLine[] lines = textLines;
    int linesManage = textLinesManage;

    // Nulls the slots used by the previous layout, from the last one down to index 0, before lines
    // are rebuilt into the same array.
    for (int index = linesManage << 16 >>> 16;
        -1 < (--index); /*nop*/) {
      lines[index] = null;
    }

    double stepX, baseline, stepY, lineLength;

    // Geometry follows the kernel's cast direction, so the kernel must be set here. Horizontally,
    // a 200 by 100 area with padding 10 all round gives stepX 10, baseline 90, stepY 10 and
    // lineLength 180. Vertically, width and height swap roles and stepX comes from the right
    // padding.
    if (true == kernel.referCastDirection().isHorizontal()) {
      stepX = padding_top;
      baseline = areaSize_height - padding_bottom;
      stepY = padding_left;
      lineLength = areaSize_width - (stepY + padding_right);
    } else {
      stepX = padding_right;
      baseline = areaSize_width - padding_left;
      stepY = padding_top;
      lineLength = areaSize_height - (stepY + padding_bottom);
    }

    LineBuilder builder = new LineBuilder();
    TextLine line = null;

    int lineCount = 0, length = (linesManage >>> 16);

    // The function map must hold an entry under each key read below. Every entry except Indent is
    // called here, so a missing one throws NullPointerException, and an entry of the wrong type
    // throws ClassCastException.
    Map functionSet = paragraph.functions();

    Indent indent = (Indent) functionSet.get("Indent");
    LineAperture aperture = (LineAperture) functionSet.get("LineAperture");
    final byte lineDirection = aperture.mode();
    boolean autoSpace = ((TextAutoSpace) functionSet.get("TextAutoSpace")).
        isAuto();
    boolean strictLineBreak = ((LineBreakTrigger) functionSet.get("LineBreakTrigger")).
        isStrict();
    boolean hangingPunctuation =
        ((PunctuationWrapTrigger) functionSet.get("PunctuationWrapTrigger")).
        isHanging();
    // The simple builder mode is chosen only when auto spacing, strict line breaking and hanging
    // punctuation are all off.
    boolean simpleBuilder = (false == autoSpace) && (false == strictLineBreak) &&
        (false == hangingPunctuation);
    // The direction passed to the builder comes from the paragraph's own ParagraphCastDirection,
    // which is separate from the kernel direction used for the geometry above.
    boolean horizontal =
        ((WritingModeVerifier) functionSet.get("ParagraphCastDirection")).
        isHorizontal();

    TextAlign textAlign = (TextAlign) functionSet.get("TextAlign");
    VerticalAlign verticalAlign = (VerticalAlign) functionSet.get("VerticalAlign");

    // Each alignment becomes a single bit. Center, end and justify set bits 1 to 3 and anything
    // else sets bit 0. Top, middle and baseline set bits 9 to 11 and anything else sets bit 8. So
    // centered text with middle alignment gives (1 << 1) | (1 << 10) = 0x402.
    final short alignment;

    {
      // TextAlign

      byte textAlignBit = (byte) ((true == textAlign.isCenter()) ? 1 :
          (true == textAlign.isEnd()) ? 2 :
          (true == textAlign.isJustify()) ? 3 : 0);

      // VerticalAlign

      byte verticalAlignBit = (byte) ((true == verticalAlign.isTop()) ? 1 :
          (true == verticalAlign.isMiddle()) ? 2 :
          (true == verticalAlign.isBaseLine()) ? 3 : 0);

      // 下位8ビットに水平方向、上位8ビットに垂直方向の配置をビットで表す
      alignment = (short) ((1 << textAlignBit) | (1 << (verticalAlignBit + 8)));

    }


    {

      final TextSilhouette core = paragraph.getText();
      final CharSequence sequence = core.text();
      final int sequenceLength = sequence.length();

      // The two loops below differ only in calling buildCP or build, so a change to one must be
      // made in both.
      if (true == doSurrogate) {

        TextLine[] arrayLines = null;

        // Each pass hands the previous line to the builder and stops after storing a line that
        // ends the paragraph. line starts null, so the first pass always runs.
        for (int initCapacity = 5;
            (null == line || true != line.lastOfParagraph()); /*nop*/) {

          line = builder.buildCP(paragraph, indent, aperture, lineDirection,
              core, sequence, sequenceLength,
              line,
              stepX, stepY, lineLength, alignment,
              simpleBuilder, strictLineBreak, hangingPunctuation, autoSpace,
              horizontal);

          // ペイントエリアに収まらない場合は構築したテキスト行を破棄して終了
          {
            // A line whose send point plus send length lies beyond the baseline ends the loop
            // without being stored, so only lines that fit are counted.
            if (!(baseline >= (line.lineSendPoint() + line.lineSendLength()))) {
              break;
            }
          }
          // When there is no array yet, 5 slots are allocated. A full array is doubled and copied,
          // so capacity goes 5, 10, 20, and textLines follows each new array.
          if (1 > length) {

            length = initCapacity;

            lines = textLines = new TextLine[length];

          } else if (length == lineCount) {

            length <<= 1;

            System.arraycopy(lines, 0,
                (arrayLines = new TextLine[length]), 0, lineCount);

            textLines = (lines = arrayLines);

          }

          lines[lineCount++] = line;

        }

      } else {

        TextLine[] arrayLines = null;

        for (int initCapacity = 5;
            (null == line || true != line.lastOfParagraph()); /*nop*/) {

          line = builder.build(paragraph, indent, aperture, lineDirection,
              core, sequence, sequenceLength,
              line,
              stepX, stepY, lineLength, alignment,
              simpleBuilder, strictLineBreak, hangingPunctuation, autoSpace,
              horizontal);

          // ペイントエリアに収まらない場合は構築したテキスト行を破棄して終了
          {
            if (!(baseline >= (line.lineSendPoint() + line.lineSendLength()))) {
              break;
            }
          }
          if (1 > length) {

            length = initCapacity;

            lines = textLines = new TextLine[length];

          } else if (length == lineCount) {

            length <<= 1;

            System.arraycopy(lines, 0,
                (arrayLines = new TextLine[length]), 0, lineCount);

            textLines = (lines = arrayLines);

          }

          lines[lineCount++] = line;

        }

      }

    }

    // Packs the capacity into the high 16 bits and the stored line count into the low 16. If there
    // was no array and no line fit, both halves are 0.
    this.textLinesManage = (length << 16 | lineCount);

  }

  /**
   * <code>Paragraph</code>に新たな文章を追加します。<br />
   * 既存の文章が改行で終わっている場合は何もせず、
   * 追加する文章は最初の改行までが対象です。<br />
   *
   */
  public void addSourceText(CharSequence text) {

    // contents must be set, because its text is read without a null check.
    ParagraphSilhouette paragraph = this.contents;
    final TextSilhouette core = paragraph.getText();

    CharSequence org = core.text();

    int offset = FindSequence.lastIndexOf(org, TextUtilityEx.CRLF);

    int length = org.length();

    // Appends only when the current text is shorter than two characters, has no CRLF, or has its
    // last CRLF somewhere other than the very end. The offsets treat CRLF as two characters.
    if (2 > length || 0 > offset || (length - 2) != offset) {

      // Only the new text up to and including its first CRLF is used: for ab, CRLF, cd, only ab
      // and the CRLF are appended, while text without a CRLF is used whole.
      int prefix = FindSequence.indexOf(text, TextUtilityEx.CRLF);

      if (-1 < prefix) {
        prefix += 2;
      }

      CharSequence concat;

      if ((-1 < prefix) && (text.length() > prefix)) {
        concat = text.subSequence(0, prefix);
        text.subSequence(prefix, text.length());
      } else {
        concat = text;
      }

      // A StringBuilder text is extended in place; any other CharSequence is copied into a new
      // StringBuilder that replaces the paragraph's text.
      if (true == org instanceof StringBuilder) {

        ((StringBuilder) org).append(concat);

      } else {

        org = (new StringBuilder(length + concat.length())).
            append(org).append(concat);

        core.setText(org);

      }

      // Passes the old length and the new last index: appending two characters to a
      // three-character text gives 3 and 4.
      TOOL.extendDuration(paragraph.textProperty(),
          paragraph.getText().textProperty(), length, org.length() - 1);

    }

  }

  /**
   * ODF文書からこのエリアの内容を読み込みます。
   */
  public void setODx(Document doc) throws Exception {
    this.contents = null;
    TextAreaMeetsODF reader = new ODFLoader();
    reader.setTextArea(this);
    reader.transchange(doc);
  }


  /**
   * このエリアの内容をODF文書として書き出します。
   */
  public Document getODx() throws Exception {
    TextAreaMeetsODF writer = new ODFWriter();
    writer.setTextArea(this);
    return (Document) writer.transchange(null);
  }

  /**
   * このオブジェクトが持つ<code>textProperty()</code>に対して、
   * 指定された名称の属性値を与えます。<br />
   *
   * @param propName 属性名
   * @param value 振り当てる値
   */
  public void setTextLayerValue(String propName, CharSequence value) {

    TOOL.updateWithLocal(textProperty(), propName, contents, value);

  }

  /**
   * DOM要素から<code>textProperty()</code>に属性値を与えます。
   */
  public void setTextLayerValue(Element xml) throws Exception {
    TOOL.updateWithLocalFromDOM(textProperty(), contents, xml);
  }

  /**
   * 常に<code>UnsupportedOperationException</code>を送出します。
   */
  public String getTextLayerValue(String propName) throws Exception {

    throw new UnsupportedOperationException("throw Exception since 2.10!!!!");
  }

  public void clear() {
    // Without a kernel, contents becomes null; otherwise the kernel makes a new paragraph from
    // this area's text property.
    this.contents = null == kernel ? null :
        kernel.newResource2Paragraphs(null, textProperty());
  }

  public String toString() {

    // Calls infuse first, so printing rebuilds the lines and replaces textLines and its count as a
    // side effect.
    infuse();

    StringBuilder stringBuilder = new StringBuilder(
        0x0200);
    TextLine[] lines = textLines();
    int length = textLinesCount();

    for (int index = 0; length > index; ++index) {

      TextLine line = lines[index];
      // boundEnd is inclusive, hence the + 1 for append's exclusive end: bounds 0 and 4 copy five
      // characters, and a line feed follows each line.
      stringBuilder.append(
          line.baseParagraph().
          getText().
          text(),
          line.boundStart(),
          (line.boundEnd() + 1));

      stringBuilder.append(TextUtilityEx.LF);

    }

    return stringBuilder.toString();
  }


}
