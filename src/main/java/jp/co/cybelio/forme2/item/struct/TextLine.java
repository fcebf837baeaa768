/*
 * Records one wrapped line of a paragraph: the character range it covers, a virtual rectangle, a
 * letter buffer and the list it shares with the paragraph's other lines. The range is packed into
 * one long, with start in the high 32 bits and end in the low 32 bits. Send point and length
 * accessors map onto x, y, width or height depending on whether the paragraph's
 * ParagraphCastDirection function reports horizontal, so baseParagraph must be set before using
 * them. The constructor chains lines of one paragraph, and prev and next walk them by list
 * position.
 */
package jp.co.cybelio.forme2.item.struct;

import java.util.LinkedList;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.function.struct.interspace.LineAperture;
import jp.co.cybelio.forme2.function.struct.interspace.gap2.LetterItem;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

/**
 * 折り返し方式に依存した、行(まとまりとでもいったたほうが良いかも)の情報を保持します
 */
public final class TextLine implements BoundingAbility<TextLine>, Destructor, Cloneable {
	private ParagraphSilhouette baseParagraph;
	private double virtualRect_x;
	private double virtualRect_y;
	/**
	 * In vertical mode width holds the line send point and x the line send length, as set by
	 * setLineSendPoint and setLineSendLength.
	 */
	private double virtualRect_width;
	private double virtualRect_height;
	private LetterItem letter;
	private LinkedList<TextLine> duration;
	private long bound;

	@Deprecated
	public TextLine() {
	}

	/**
	 * リストに登録されていないTLインスタンスを生成します
	 *
	 * @param baseParagraph
	 * @param bound
	 */
	private TextLine(ParagraphSilhouette baseParagraph, long bound) {
		this.baseParagraph = baseParagraph;
		this.bound = bound;
	}

	public TextLine(ParagraphSilhouette parent, TextLine previousLine, int start) {
		// End starts as 0xFFFFFFFF, so boundEnd reads -1 until setEnd is called; for start 5,
		// boundStart is 5, boundEnd is -1 and length is -5.
		this(parent, (((long) start << 32) | 0xFFFFFFFFL));

		// 同一段落の行があればそのリストを共有し、無ければ新規リストを作る
		LinkedList<TextLine> lineList = (null != previousLine && parent == previousLine.baseParagraph) ? previousLine.duration : new LinkedList<TextLine>();
		lineList.add(this);

		this.duration = lineList;

	}

	/**
	 * <code>duration</code>は複製されたリストとなり、その中の自身は複製で置き換えられます<br>
	 * @return 複製されたTLインスタンス、自身がリストに無ければnull
	 */
	@Override
	public Object clone() {
		TextLine clone = new TextLine(baseParagraph(), bound);

		LinkedList<TextLine> list = new LinkedList<TextLine>(this.duration);
		// indexOf uses Object.equals, which TextLine does not override, so it finds this exact
		// instance; letter must be non-null here because it is cloned unconditionally.
		int index = list.indexOf(this);
		clone.setDuration(list);
		if (-1 < index) {
			list.set(index, clone);
			clone.virtualRect_x = this.virtualRect_x;
			clone.virtualRect_y = this.virtualRect_y;
			clone.virtualRect_width = this.virtualRect_width;
			clone.virtualRect_height = this.virtualRect_height;
			clone.letter = (LetterItem) this.letter.clone();
			return clone;
		}
		return null;
	}

	public void destroy() {
		// リンクリストからの自身の削除は行わない
		this.duration = null;
		this.baseParagraph = null;
		this.letter = null;
	}

	public ParagraphSilhouette baseParagraph() {
		return baseParagraph;
	}

	/**
	 * 段落書字展開Direction方向の座標配置開始位置を設定します
	 */
	public void setCharSendPoint(double point) {
		if (true == ((WritingModeVerifier) baseParagraph.functions().get(
				"ParagraphCastDirection")).isHorizontal()) {
			virtualRect_x = point;
		} else {
			virtualRect_y = point;
		}
	}

	public double charSendPoint() {
		return (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) ? virtualRect_x : virtualRect_y;
	}

	/**
	 * 段落書字展開Direction方向の座標配置有効な長さを設定します
	 */
	public void setCharSendLength(double length) {
		if (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) {
			virtualRect_width = length;
		} else {
			virtualRect_height = length;
		}
	}

	public double charSendLength() {
		return (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) ? virtualRect_width : virtualRect_height;
	}

	/**
	 * 段落行展開Direction方向の座標配置開始位置を設定します
	 */

	public void setLineSendPoint(double point) {
		if (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) {
			virtualRect_y = point;
		} else {
			virtualRect_width = point;
		}
	}

	public double lineSendPoint() {
		return (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) ? virtualRect_y : virtualRect_width;
	}

	/**
	 * 段落行展開Direction方向の座標配置有効な長さを設定します
	 */

	public void setLineSendLength(double length) {
		if (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) {
			virtualRect_height = length;
		} else {
			virtualRect_x = length;
		}
	}

	public double lineSendLength() {
		return (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isHorizontal()) ? virtualRect_height : virtualRect_x;
	}

	/**
	 * 縦書き専用変形作業<br>
	 */
	public void setVerticalLineSendSize(double documentSize) {
		if (true == ((WritingModeVerifier) baseParagraph.functions().get("ParagraphCastDirection"))
				.isVertical()) {
			// Mirrors the values against documentSize: with documentSize 100 and width 30, width
			// becomes 70. Calling it twice restores them, and horizontal lines are left untouched.
			virtualRect_width = documentSize - virtualRect_width;
			virtualRect_x = documentSize - virtualRect_x;
		}
	}

	public LineAperture sender() {
		return (LineAperture) baseParagraph.functions().get("LineAperture");
	}

	public boolean lastOfParagraph() {
		// True when this line ends on the last character, for example when the text length is 10
		// and boundEnd is 9.
		return (baseParagraph.getText().text().length()-1) == boundEnd();
	}

	// -----------------------------------------------------------
	public void setLetterBuffer(LetterItem letter) {
		this.letter = letter;
	}

	/**
	 * @param <L>
	 *            対応character。
	 * @return 設定された文字バッファ
	 */
	public <L extends LetterItem> L letters() {
		// Unchecked cast, so a type mismatch surfaces as ClassCastException where the caller
		// assigns the result.
		return (L) letter;
	}

	// ======================================================================

	/**
	 * BOUNDプロパティからendを呼び出す
	 */
	public int boundEnd() {
		// Shifting left and then logically right keeps only the low word; for bound
		// 0x0000000300000007, boundEnd is 7, boundStart is 3, length is 5 and refer accepts 3
		// through 7 inclusive.
		return (int) ((bound << 32) >>> 32);
	}

	/**
	 * BOUNDプロパティからstartを呼び出す
	 */
	public int boundStart() {
		return (int) (bound >>> 32);
	}

	/**
	 * Collection方式の文字数生成
	 */
	public int length() {
		return ((int) ((bound << 32) >>> 32) - (int) (bound >>> 32)) + 1;
	}

	/**
	 * pCharIndexをBOUNDプロパティから取得効果範囲内か否かを確認し 有効ならば-true-<br>
	 * 範囲外ならば-false-を返す
	 */
	public boolean refer(int pCharIndex) {
		return ((int) (bound >>> 32) <= pCharIndex) && ((int) ((bound << 32) >>> 32) >= pCharIndex);
	}

	public void setBound(int start, int end) {
		// Masking end keeps a negative end from filling the start bits with ones.
		this.bound = ((long) start << 32) | (end & 0xFFFFFFFFL);
	}

	public void setEnd(int glyphEnd) {
		this.bound = (((bound >>> 32) << 32) | (glyphEnd & 0xFFFFFFFFL));
	}

	public void setStart(int glyphIndexStart) {
		this.bound = (((long) glyphIndexStart) << 32) | ((bound << 32) >>> 32);
	}

	public void setDuration(LinkedList<TextLine> duration) {
		this.duration = duration;
	}

	public LinkedList<TextLine> duration() {
		return duration;
	}

	public TextLine prev() {
		LinkedList<TextLine> lines = this.duration;
		int prev = lines.indexOf(this) - 1;
		return 0 > prev ? null : lines.get(prev);
	}

	public TextLine next() {
		LinkedList<TextLine> lines = this.duration;
		int next = lines.indexOf(this) + 1;
		// If this line is not in the list, indexOf gives -1, so prev returns null and next returns
		// the list's first line.
		return lines.size() > next ? lines.get(next) : null;
	}
}
