/*
 * Builds arrays of FormeType glyph objects from a TextArea's paragraph text, with one object per
 * char or per surrogate-aware code point, each carrying a font, a text colour, a background colour
 * and, in the layout variants, a rounded position. Fonts and colours are resolved per character
 * index from the paragraph's named property layers through getLayer. The getFont and getColor
 * overloads hand back the previous instance when the new value is equivalent. Consecutive glyphs
 * that share a font and a background colour string form a run, and the first glyph of each run
 * receives a Rectangle2D background covering the whole run, except where the colour is
 * "transparent". createFormeTypeList walks the TextLine array line by line and paragraph by
 * paragraph. It trims trailing blanks with getEndIndex and re-derives the font only when
 * getNextSegment or getNextSegmentCP reports that the current segment has ended.
 */
package jp.co.cybelio.forme2.function.struct.interspace.gap2;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;

import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme.util.text.TextUtility;
import jp.co.cybelio.forme2.function.text.FormeFont;
import jp.co.cybelio.forme2.item.letter.FormeType;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.item.struct.TextLine;
import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

/*
 * 変換処理の共通APIを記述クラス
 * 
 */
public class TmpUtility{

    /**
     * 当てはめ用のFormeTypeリストを返します.<br>
     * <br>
     * 
     * @param textArea 文字列列の抽象化クラス
     * @param svgChar true:コードポイント単位, false:Char型
     * @return 文字列列の配列
     */
    public static FormeType[] createFormeTypeListForSetting(TextArea textArea, boolean svgChar) {
        FormeType[] result = null;
        FormeType[] temp;
        FormeType formeType = null; /* 作成するFormeType */
        // textCount is the number of glyphs stored in result, and fCount is result's current
        // capacity; both start at zero, so the first glyph triggers the initial allocation.
        int textCount = 0, fCount = 0; /* 文字数カウント */
        /* バックグランドのフォントやバックグランドカラーのチェックのため */
        FormeType bgFormeType = null;
        Font currentFont = null;
        // bKFont and bKColor hold the previous glyph's font and raw background colour string; a
        // glyph extends the current run only when both match it and bgFormeType is already set.
        Font bKFont = null;
        Color currentColor = null;
        String currentBKColor = null;
        String bKColor = null;
        // x, y, areaWidth and areaHeight describe the background rectangle of the current run,
        // anchored at the position of the run's first glyph, bgFormeType.
        float x = 0.0f;
        float y = 0.0f;
        float areaWidth = 0.0f;
        float areaHeight = 0.0f;
        // With svgChar true, a valid surrogate pair becomes one FormeType and the index advances
        // by two; with false, every char, including each surrogate half, gets its own FormeType.
        if (true == svgChar) { /* 基本はこちら */
            TextSilhouette paragraph = textArea.getParagraph().getText();
            if (null != paragraph) {
                CharSequence charObj = paragraph.text();
                // charCount is the UTF-16 length of the text, so a surrogate pair counts as two
                // here.
                int charCount = charObj.length();
                int start = 0;
                char c1;
                char c2;
                while (charCount > start) {
                    c1 = charObj.charAt(start);
                    int codePoint = 0;
                    boolean surrogatePair = false;
                    /* サロゲートペアの文字をUCS4にする */
                    if (0xD800 <= c1 && 0xDBFF >= c1) {
                        // A high surrogate is combined only when the next char is a low surrogate;
                        // otherwise surrogatePair stays false and c1 is handled as a single char.
                        c2 = charObj.charAt(start + 1);
                        if (0xDC00 <= c2 && 0xDFFF >= c2) {
                            surrogatePair = true;
                            // Standard UTF-16 decoding; for example, c1 0xD83D and c2 0xDE00 give
                            // 0x10000 + 0x200 + (0x3D << 10) = 0x10000 + 0x200 + 0xF400 = 0x1F600.
                            codePoint = 0x010000 + (c2 - 0xDC00) + ((c1 - 0xD800) << 10);
                        }
                    }
                    /* 通常の文字用のFormeTypeを作成 */
                    if (true == surrogatePair) {
                        // getFontCP always chooses the Asian font name for surrogate units, and
                        // the outer getFont keeps the previous Font instance when name, size and
                        // style match, so a run reuses a single object.
                        formeType = new FormeType(codePoint, true);
                        currentFont =
                                getFont(
                                        getFontCP(paragraph, charObj, charCount, start),
                                        currentFont);


                    } else {
                        formeType = new FormeType(c1, false);
                        currentFont =
                                getFont(
                                        getFont(paragraph, charObj, charCount, start), currentFont);


                    }



                    // The text colour is parsed from the TextColor layer at this index, and the
                    // previous Color object is reused when the RGB value is unchanged.
                    formeType.setFont(currentFont);
                    currentColor =
                            getColor(getColor(paragraph, start), currentColor);
                    formeType.setTypeColor(currentColor);

                    // The raw string is kept for the run comparison and the "transparent" test
                    // below, while the glyph gets the parsed Color, which is null when the string
                    // does not match the colour pattern.
                    currentBKColor = getBKColor(paragraph, start);
                    formeType.setBackgroundColor(getColor(currentBKColor));
                    /* サブクラスでの利用のため、デフォルトフォント名を取得 */
                    formeType.setJName(
                            getLayer(paragraph, "FontNameAsian", start).odfValue().toString());
                    // Both the Asian and the Latin font names at this index are stored on every
                    // glyph, whichever of the two the font selection actually used.
                    formeType.setEName(
                            getLayer(paragraph, "FontNameLatin", start).odfValue().toString());

                    // On the first glyph bKFont is null, so Font.equals fails and a new run
                    // starts; currentBKColor must be non-null here because equals is called on it.
                    if (true == currentFont.equals(bKFont)
                            && true == currentBKColor.equals(bKColor) && null != bgFormeType) {
                        /* 同一ランなのでコード等を加える */
                        if (true == surrogatePair) {
                            // The run width is the distance from the run start x to this glyph's x
                            // plus this glyph's advance; for example, a run starting at 10 with
                            // this glyph at 34 and width 12 gives 36.
                            areaWidth =
                                    (float) (formeType.position().x - x + CharMetrix.charWidth(
                                            currentFont.getFontName(), currentFont.getStyle(),
                                            currentFont.getSize(), codePoint));
                            // charCount - 2 == start means this pair is the last code point of the
                            // text, so the run's rectangle is written now; the same values are
                            // written again after the loop.
                            if (charCount - 2 == start
                                    && true != "transparent".equals(currentBKColor)) {
                                /* 最後に背景セット */
                                bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                        areaHeight));
                            }
                        } else {
                            areaWidth =
                                    (float) (formeType.position().x - x + CharMetrix.charWidth(
                                            currentFont.getFontName(), currentFont.getStyle(),
                                            currentFont.getSize(), c1));
                            // charCount - 1 == start marks the last char of the text, which closes
                            // the run immediately unless its background is transparent.
                            if (charCount - 1 == start
                                    && true != "transparent".equals(currentBKColor)) {
                                /* 最後に背景セット */
                                bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                        areaHeight));
                            }
                        }
                    } else {
                        /* 同一ランではないので前の情報から背景をセット後、新情報を設定 */
                        if (null != bKFont && null != bKColor && null != bgFormeType
                                && true != "transparent".equals(bKColor)) { /* 透過は省く */
                            // A closing run spans from its start up to the new glyph's x, without
                            // that glyph's advance, and is written onto the run's first glyph only
                            // when the previous colour was not "transparent".
                            areaWidth = (float) (formeType.position().x - x);
                            /* 新しいランの文字がきたので、情報を取得しておき次のループの同一判定に使う */
                            bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                    areaHeight));
                        }
                        // This glyph opens the new run: the rectangle is anchored at its position,
                        // its height comes from CharMetrix.getHeight at the float font size, and
                        // its width is this glyph's own advance.
                        bgFormeType = formeType;
                        x = (float) formeType.position().x;
                        String fontName = currentFont.getFontName();
                        int style = currentFont.getStyle();

                        areaHeight =
                                (float) CharMetrix.getHeight(fontName, style, currentFont.getSize2D());
                        y = (float) formeType.position().y;
                        if (true == surrogatePair) {
                            areaWidth =
                                    (float) CharMetrix.charWidth(fontName, style,
                                            currentFont.getSize(), codePoint);
                        } else {
                            areaWidth =
                                    (float) CharMetrix.charWidth(fontName, style,
                                            currentFont.getSize(), c1);
                        }
                    }

                    // These values are compared with the next glyph to decide whether it continues
                    // this run.
                    bKFont = currentFont;
                    bKColor = currentBKColor;

                    // When the array is full, the first allocation makes 10 slots and later ones
                    // double the capacity (10, 20, 40...), copying only the textCount filled
                    // entries.
                    if (fCount == textCount) {
                        if (1 > fCount) {
                            result = new FormeType[10];
                            fCount = 10;

                        } else {
                            int newSize = fCount << 1;
                            temp = new FormeType[newSize];
                            System.arraycopy(result, 0, temp, 0, textCount);
                            fCount = newSize;
                            result = temp;
                        }
                    }
                    result[textCount] = formeType;
                    textCount++;
                    start += (true == surrogatePair) ? 2 : 1;
                }




                // Closes the final run with the last computed rectangle; if the text was empty,
                // bgFormeType is null and nothing is written.
                if (null != bgFormeType && true != "transparent".equals(currentBKColor)) {
                    /* 最後に背景セット */
                    bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth, areaHeight));
                }
            }
        } else {
            // The char-by-char branch runs the same run and array logic, but getFont treats
            // surrogate halves by their half-width test instead of forcing the Asian font.
            TextSilhouette paragraph = textArea.getParagraph().getText();
            if (null != paragraph) {
                CharSequence charObj = paragraph.text();
                int charCount = charObj.length();
                char c1;
                for (int start = 0; charCount > start; start++) {
                    c1 = charObj.charAt(start);
                    /* 通常の文字用のFormeTypeを作成 */
                    formeType = new FormeType(c1, false);
                    currentFont =
                            getFont(getFont(paragraph, charObj, charCount, start), currentFont);
                    formeType.setFont(currentFont);
                    currentColor =
                            getColor(getColor(paragraph, start), currentColor);
                    formeType.setTypeColor(currentColor);

                    currentBKColor = getBKColor(paragraph, start);
                    formeType.setBackgroundColor(getColor(currentBKColor));
                    /* サブクラスでの利用のため、デフォルトフォント名を取得 */
                    formeType.setJName(
                            getLayer(paragraph, "FontNameAsian", start).odfValue().toString());
                    formeType.setEName(
                            getLayer(paragraph, "FontNameLatin", start).odfValue().toString());

                    // Same run test as the code-point branch: an equal Font, an equal background
                    // string, and an already opened run.
                    if (true == currentFont.equals(bKFont)
                            && true == currentBKColor.equals(bKColor) && null != bgFormeType) {
                        /* 同一ランなのでコード等を加える */
                        areaWidth =
                                (float) (formeType.position().x - x + CharMetrix.charWidth(
                                        currentFont.getFontName(), currentFont.getStyle(),
                                        currentFont.getSize(), c1));
                        // The last char of the text closes the run here, unless its background is
                        // transparent.
                        if (charCount - 1 == start
                                && true != "transparent".equals(currentBKColor)) {
                            /* 最後に背景セット */
                            bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                    areaHeight));
                        }
                    } else {
                        /* 同一ランではないので前の情報から背景をセット後、新情報を設定 */
                        if (null != bKFont && null != bKColor && null != bgFormeType
                                && true != "transparent".equals(bKColor)) { /* 透過は省く */
                            // The previous run ends at the new glyph's x; its rectangle is set
                            // only when its colour was not "transparent".
                            areaWidth = (float) (formeType.position().x - x);
                            /* 新しいランの文字がきたので、情報を取得しておき次のループの同一判定に使う */
                            bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                    areaHeight));
                        }
                        // This glyph becomes the anchor of the new run, with the height and width
                        // taken from its font metrics.
                        bgFormeType = formeType;
                        x = (float) formeType.position().x;
                        String fontName = currentFont.getFontName();
                        int style = currentFont.getStyle();

                        areaHeight =
                                (float) CharMetrix.getHeight(fontName, style, currentFont.getSize2D());
                        y = (float) formeType.position().y;
                        areaWidth =
                                (float) CharMetrix.charWidth(fontName, style,
                                        currentFont.getSize(), c1);
                    }

                    // These values are remembered for the next char's run comparison.
                    bKFont = currentFont;
                    bKColor = currentBKColor;

                    // Same growth scheme as above: 10 slots first, then doubling.
                    if (fCount == textCount) {
                        if (1 > fCount) {
                            result = new FormeType[10];
                            fCount = 10;

                        } else {
                            int newSize = fCount << 1;
                            temp = new FormeType[newSize];
                            System.arraycopy(result, 0, temp, 0, textCount);
                            fCount = newSize;
                            result = temp;
                        }
                    }

                    result[textCount] = formeType;
                    textCount++;
                }
                // Writes the rectangle for the last run, if any glyph was created and its
                // background is not transparent.
                if (null != bgFormeType && true != "transparent".equals(currentBKColor)) {
                    /* 最後に背景セット */
                    bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth, areaHeight));
                }




            }
        }

        // Trims the array to exactly textCount entries. When no paragraph text exists, result
        // stays null and both counters are 0, so null is returned; when the count equals the
        // capacity (for example exactly 10 glyphs), the array is returned as is.
        if (fCount != textCount) {
            temp = new FormeType[textCount];
            System.arraycopy(result, 0, temp, 0, temp.length);
            result = temp;
        }
        return result;
    }

    /**
     * シリアライズ後のレイアウト情報からFormeTypeのリストを構築し返します。
     * <br>
     * @param textArea 文字配置情報を集めたクラス
     * @param bypassTab Tab文字をバイパスするか
     * @param svgChar 文字(コードポイント)として扱うか 文字として認識するか
     * @return FormeTypeリスト
     */
    public static FormeType[] createFormeTypeList(
            TextArea textArea, boolean bypassTab, boolean svgChar) {
        // Passes the area's size in X and Y as the originX and originY offsets that the full
        // overload adds to every glyph position.
        return createFormeTypeList(
                textArea,
                (float) (textArea.getAreaSizeX()),
                (float) (textArea.getAreaSizeY()),
                bypassTab,
                svgChar);
    }

    /**
     * シリアライズ後のレイアウト情報からFormeTypeのリストを構築し返します。
     * <br>
     * @param textArea 文字配置情報を集めたクラス
     * @param originX X方向サイズ補正値
     * @param originY Y方向サイズ補正値
     * @param bypassTab Tab文字をバイパスするか
     * @param svgChar 文字(コードポイント)として扱うか 文字として認識するか
     * @return FormeTypeリスト
     */
    public static FormeType[] createFormeTypeList(
            TextArea textArea, float originX, float originY, boolean bypassTab, boolean svgChar) {
        // Returns null when the area has no line array or reports fewer than one line, so callers
        // must handle a null result.
        TextLine[] lines = textArea.textLines();
        if (null == lines) {
            return null;
        }
        int lineMax = textArea.textLinesCount();
        if (1 > lineMax) {
            return null;
        }

        // Processing starts at the first line; lineCount is the index of the next line to fetch,
        // so it begins at 1.
        TextLine textLine = lines[0];
        int textCount = 0, fCount = 0; /* 文字数カウント */
        FormeType[] temp = null;
        FormeType result[] = null;
        FormeType formeType = null; /* 作成するFormeType */
        int lineCount = 1;
        /* バックグランドのフォントやバックグランドカラーのチェックのため */
        FormeType bgFormeType = null;
        Font currentFont = null;
        Font bKFont = null;
        Color currentColor = null;
        String currentBKColor = null;
        String bKColor = null;
        float x = 0.0f;
        float y = 0.0f;
        float areaWidth = 0.0f;
        float areaHeight = 0.0f;
        // The outer do loop covers one paragraph per pass, and the inner loop walks the
        // consecutive lines that belong to that paragraph.
        if (true == svgChar) { /* 基本はこちら */
            TextSilhouette paragraph;
            do {
                // The paragraph is taken from the current line; an empty paragraph text leaves the
                // outer loop and ends the whole conversion.
                paragraph = textLine.baseParagraph().getText();
                CharSequence charObj = paragraph.text();
                int charCount = charObj.length();
                if (1 > charCount) {
                    break;
                }
                do {
                    if (null == textLine) {
                        break;
                    }
                    // The letter offsets are indexed from the line's boundStart, which is why i -
                    // start is passed to getX and getY.
                    LetterItem letterItem = textLine.letters();
                    char c1;
                    char c2;
                    // start and limit are inclusive indexes into the paragraph text; limit is
                    // boundEnd moved back past trailing tabs, line breaks, control chars and
                    // spaces, so for "ab \n" with bounds 0 to 3 the limit is 1.
                    int start = textLine.boundStart(); /* 改行位置チェック用(start) */
                    /* 改行位置チェック用(limit) */
                    int limit =
                            getEndIndex(start, textLine.boundEnd(), charObj, bypassTab);
                    /* 次の改行位置チェック ０始まりなのでこういう判定に */
                    if (start > limit) {
                        if (lineMax > lineCount) {
                            textLine = lines[lineCount++];
                            if (null != textLine
                                    && textLine.baseParagraph().getText() != paragraph) { /* パラグラフが変わったので抜ける */
                                break;
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    // Run state is reset for every line, so a background rectangle never spans two
                    // lines.
                    bgFormeType = null;
                    bKFont = null;
                    bKColor = null;
                    x = 0.0f;
                    y = 0.0f;
                    areaWidth = 0.0f;
                    areaHeight = 0.0f;
                    // charSendPnt is added to every x on this line, and lineSendPnt, which is
                    // lineSendPoint plus lineSendLength, is added to every y.
                    double charSendPnt = textLine.charSendPoint();
                    double lineSendPnt =
                            textLine.lineSendPoint() + textLine.lineSendLength();
                    // nextL is the last index covered by the current font segment; starting at -1
                    // forces a font lookup for the first glyph of the line.
                    int nextL = -1;
                    int i = start;
                    while (limit >= i) {
                        // Tabs produce no glyph, but the index still advances, so the later letter
                        // offsets stay aligned with their char indexes.
                        if ('\t' == charObj.charAt(i)) {
                            i++;
                            continue;
                        }
                        c1 = charObj.charAt(i);
                        int codePoint = 0;
                        boolean surrogatePair = false;
                        /* サロゲートペアの文字をUCS4にする */
                        if (0xD800 <= c1 && 0xDBFF >= c1) {
                            c2 = charObj.charAt(i + 1);
                            if (0xDC00 <= c2 && 0xDFFF >= c2) {
                                surrogatePair = true;
                                codePoint = 0x010000 + (c2 - 0xDC00) + ((c1 - 0xD800) << 10);
                            }
                        }
                        /* 通常の文字用のFormeTypeを作成 */
                        if (true == surrogatePair) {
                            // The font is re-derived only after i passes the previous segment end,
                            // because getNextSegmentCP returns the last index sharing the same
                            // half-width class and font property bounds.
                            if (nextL < i) {
                                currentFont =
                                        getFont(
                                                getFontCP(paragraph, charObj, charCount, i),
                                                currentFont);

                                nextL =
                                        getNextSegmentCP(
                                                paragraph, charObj, i, limit, currentFont);

                            }
                            formeType = new FormeType(codePoint, true);

                        } else {
                            if (nextL < i) {
                                currentFont =
                                        getFont(
                                                getFont(paragraph, charObj, charCount, i),
                                                currentFont);

                                nextL =
                                        getNextSegment(paragraph, charObj, i, limit, currentFont);

                            }
                            formeType = new FormeType(c1, false);

                        }


                        formeType.setFont(currentFont);
                        // Position is the letter offset plus the origin plus the line offset,
                        // rounded to two decimals; for example, 12.3456 + 0 + 5 gives 17.35.
                        formeType.setLocation(
                                formatNum(letterItem.getX(i - start) + originX + charSendPnt),
                                formatNum(letterItem.getY(i - start) + originY + lineSendPnt));

                        currentColor =
                                getColor(getColor(paragraph, i), currentColor);
                        formeType.setTypeColor(currentColor);

                        currentBKColor = getBKColor(paragraph, i);

                        formeType.setBackgroundColor(getColor(currentBKColor));

                        // Same run test as in createFormeTypeListForSetting, but now against the
                        // positions just set by setLocation.
                        if (true == currentFont.equals(bKFont)
                                && true == currentBKColor.equals(bKColor) && null != bgFormeType) {
                            /* 同一ランなのでコード等を加える */
                            if (true == surrogatePair) {
                                areaWidth =
                                        (float) (formeType.position().x
                                                - x
                                                + CharMetrix.charWidth(
                                                        currentFont.getFontName(), currentFont
                                                                .getStyle(), currentFont.getSize(),
                                                        codePoint));
                            } else {
                                areaWidth =
                                        (float) (formeType.position().x
                                                - x
                                                + CharMetrix.charWidth(
                                                        currentFont.getFontName(), currentFont
                                                                .getStyle(), currentFont.getSize(),
                                                        c1));
                            }
                            // When the run reaches the line's limit, the rectangle is written
                            // here; the write after the loop repeats it with the same values.
                            if (limit == i && true != "transparent".equals(currentBKColor)) {
                                /* 最後に背景セット */
                                bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                        areaHeight));
                            }
                        } else {
                            /* 同一ランではないので前の情報から背景をセット後、新情報を設定 */
                            if (null != bKFont && null != bKColor && null != bgFormeType
                                    && true != "transparent".equals(bKColor)) { /* 透過は省く */
                                // The previous run ends where the new glyph starts; a transparent
                                // background is skipped.
                                areaWidth = (float) (formeType.position().x - x);
                                /* 新しいランの文字がきたので、情報を取得しておき次のループの同一判定に使う */
                                bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                        areaHeight));
                            }
                            // Opens a new run at this glyph, taking the height and width from
                            // CharMetrix for the current font.
                            bgFormeType = formeType;
                            x = (float) formeType.position().x;
                            String fontName = currentFont.getFontName();
                            int style = currentFont.getStyle();

                            areaHeight =
                                    (float) CharMetrix.getHeight(
                                            fontName, style, currentFont.getSize2D());
                            y = (float) formeType.position().y;
                            if (true == surrogatePair) {
                                areaWidth =
                                        (float) CharMetrix.charWidth(
                                                fontName, style, currentFont.getSize(), codePoint);
                            } else {
                                areaWidth =
                                        (float) CharMetrix.charWidth(
                                                fontName, style, currentFont.getSize(), c1);
                            }
                        }


                        // Remembered for the next glyph's run comparison.
                        bKFont = currentFont;
                        bKColor = currentBKColor;
                        // Capacity grows from 10 and doubles when full, exactly as in the other
                        // builder.
                        if (fCount == textCount) {
                            if (1 > fCount) {
                                result = new FormeType[10];
                                fCount = 10;

                            } else {
                                int newSize = fCount << 1;
                                temp = new FormeType[newSize];
                                System.arraycopy(result, 0, temp, 0, textCount);
                                fCount = newSize;
                                result = temp;
                            }
                        }
                        result[textCount] = formeType;
                        textCount++;
                        // A surrogate pair consumes two char indexes.
                        i += (true == surrogatePair) ? 2 : 1;
                    }
                    // Closes the last run of this line before moving on.
                    if (null != bgFormeType && true != "transparent".equals(currentBKColor)) {
                        /* 最後に背景セット */
                        bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth, areaHeight));
                    }
                    // Fetches the next line; a line from another paragraph leaves the inner loop
                    // so the outer loop can re-read the paragraph text.
                    if (lineMax > lineCount) {
                        textLine = lines[lineCount++];
                        if (null != textLine
                                && textLine.baseParagraph().getText() != paragraph) { /* パラグラフが変わったので抜ける */
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            } while (null != textLine && textLine.baseParagraph().getText() != paragraph);
        } else {
            // The char branch mirrors the one above without surrogate pairing: every non-tab char
            // becomes one glyph and i always advances by one.
            TextSilhouette paragraph;
            do {
                paragraph = textLine.baseParagraph().getText();
                CharSequence charObj = paragraph.text();
                int charCount = charObj.length();
                if (1 > charCount) {
                    break;
                }
                do {
                    if (null == textLine) {
                        break;
                    }
                    LetterItem letterItem = textLine.letters();
                    char c1;
                    int start = textLine.boundStart(); /* 改行位置チェック用(start) */
                    /* 改行位置チェック用(limit) */
                    int limit =
                            getEndIndex(start, textLine.boundEnd(), charObj, bypassTab);
                    /* 次の改行位置チェック ０始まりなのでこういう判定に */
                    if (start > limit) {
                        if (lineMax > lineCount) {
                            textLine = lines[lineCount++];
                            if (null != textLine
                                    && textLine.baseParagraph().getText() != paragraph) {
                                /* パラグラフが変わったので抜ける */
                                break;
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    // Per-line reset of the run state and the rectangle.
                    bgFormeType = null;
                    bKFont = null;
                    bKColor = null;
                    x = 0.0f;
                    y = 0.0f;
                    areaWidth = 0.0f;
                    areaHeight = 0.0f;
                    double charSendPnt = textLine.charSendPoint();
                    double lineSendPnt =
                            textLine.lineSendPoint() + textLine.lineSendLength();
                    // -1 forces getNextSegment to be called for the first glyph of the line.
                    int nextL = -1;
                    int i = start;
                    while (limit >= i) {
                        if ('\t' == charObj.charAt(i)) {
                            i++;
                            continue;
                        }
                        c1 = charObj.charAt(i);
                        if (nextL < i) {
                            currentFont =
                                    getFont(
                                            getFont(paragraph, charObj, charCount, i),
                                            currentFont);

                            // getNextSegment splits only on the half-width class and the font
                            // layer bounds, without surrogate handling.
                            nextL = getNextSegment(paragraph, charObj, i, limit, currentFont);

                        }
                        /* 通常の文字用のFormeTypeを作成 */
                        formeType = new FormeType(c1, false);
                        formeType.setFont(currentFont);
                        // Same position formula: letter offset plus origin plus line offset,
                        // rounded by formatNum.
                        formeType.setLocation(
                                formatNum(letterItem.getX(i - start) + originX + charSendPnt),
                                formatNum(letterItem.getY(i - start) + originY + lineSendPnt));
                        currentColor =
                                getColor(getColor(paragraph, i), currentColor);
                        formeType.setTypeColor(currentColor);

                        currentBKColor = getBKColor(paragraph, i);

                        formeType.setBackgroundColor(getColor(currentBKColor));

                        if (true == currentFont.equals(bKFont)
                                && true == currentBKColor.equals(bKColor) && null != bgFormeType) {
                            /* 同一ランなのでコード等を加える */
                            areaWidth =
                                    (float) (formeType.position().x - x + CharMetrix.charWidth(
                                            currentFont.getFontName(), currentFont.getStyle(),
                                            currentFont.getSize(), c1));
                            // The last glyph before the line limit closes the run immediately.
                            if (limit == i && true != "transparent".equals(currentBKColor)) {
                                /* 最後に背景セット */
                                bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                        areaHeight));
                            }
                        } else {
                            /* 同一ランではないので前の情報から背景をセット後、新情報を設定 */
                            if (null != bKFont && null != bKColor && null != bgFormeType
                                    && true != "transparent".equals(bKColor)) { /* 透過は省く */
                                areaWidth = (float) (formeType.position().x - x);
                                /* 新しいランの文字がきたので、情報を取得しておき次のループの同一判定に使う */
                                bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth,
                                        areaHeight));
                            }
                            // This glyph anchors the next background run.
                            bgFormeType = formeType;
                            x = (float) formeType.position().x;
                            String fontName = currentFont.getFontName();
                            int style = currentFont.getStyle();

                            areaHeight =
                                    (float) CharMetrix.getHeight(
                                            fontName, style, currentFont.getSize2D());
                            y = (float) formeType.position().y;
                            areaWidth =
                                    (float) CharMetrix.charWidth(
                                            fontName, style, currentFont.getSize(), c1);
                        }


                        bKFont = currentFont;
                        bKColor = currentBKColor;
                        // Same doubling growth of the result array.
                        if (fCount == textCount) {
                            if (1 > fCount) {
                                result = new FormeType[10];
                                fCount = 10;

                            } else {
                                int newSize = fCount << 1;
                                temp = new FormeType[newSize];
                                System.arraycopy(result, 0, temp, 0, textCount);
                                fCount = newSize;
                                result = temp;
                            }
                        }
                        result[textCount] = formeType;
                        textCount++;
                        i++;
                    }
                    // Writes the rectangle for the final run of the line.
                    if (null != bgFormeType && true != "transparent".equals(currentBKColor)) {
                        /* 最後に背景セット */
                        bgFormeType.setBackground(new Rectangle2D.Float(x, y, areaWidth, areaHeight));
                    }
                    // Advances to the next line, or ends when the lines are exhausted.
                    if (lineMax > lineCount) {
                        textLine = lines[lineCount++];
                        if (null != textLine
                                && textLine.baseParagraph().getText() != paragraph) { /* パラグラフが変わったので抜ける */
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            } while (null != textLine && textLine.baseParagraph().getText() != paragraph);

        }

        // Trims to the exact glyph count; if every line was blank, result is still null and null
        // is returned.
        if (fCount != textCount) {
            temp = new FormeType[textCount];
            System.arraycopy(result, 0, temp, 0, temp.length);
            result = temp;
        }
        return result;
    }

    /* *************************************************
     * 内部処理用
     * *************************************************
    */

    /**
     * 改行コード・タブ以外の最後の文字のIndexを返します.<br>
     * <br>
     * ODF変換の挙動では、行の最後の改行コード、T以外の文字は無視にるので、<br>
     * <br>
     * @param start 開始インデックス
     * @param end チェック開始するインデックス
     * @param charObj テキスト情報
     * @param bTab タブ判定フラグ(未使用)
     * @return int 改行コードを除いた文字の最後のIndex
     */
    private static int getEndIndex(int start, int end, CharSequence charObj, boolean bTab) {
        // Walks back from end while the char is a tab, a line break char listed in
        // TextUtilityEx.CRLF, a one-byte control char or a Unicode space char. It returns start -
        // 1 when all chars from start to end qualify; for example, start 4 and end 6 over spaces
        // gives 3, which the callers read as an empty line.
        char charTmp = charObj.charAt(end);
        while ('\t' == charTmp
                || -1 < TextUtilityEx.CRLF.indexOf(charTmp)
                || true == TextUtility.is1byteControlChar(charTmp)
                || true == Character.isSpaceChar(charTmp)) {
            if (start > --end) {
                return end;
            }
            charTmp = charObj.charAt(end);
        }
        return end;

    }

    /**
     * 指定範囲の文字位置の背景色情報を取得します。<br>
     * @param paragraph テキスト
     * @param index 文字Index
     * @return 文字背景色
     */
    private static String getBKColor(TextSilhouette paragraph, int index) {
        // Returns the raw TextBgColor value, which the callers compare literally with
        // "transparent" and parse with getColor(String).
        return getLayer(paragraph, "TextBgColor", index).odfValue();
    }

    /**
     * 不要なColorの再生性を抑えます<br>
     * @param gColor 取得色
     * @param beforeColor 直前の色
     * @return 色
     */
    private static Color getColor(Color gColor, Color beforeColor) {
        /* 直前の色と同じなら再利用.使いまわし */
        if (null == beforeColor || null == gColor) {
            // A null on either side returns the new colour unchanged; equal getRGB values, which
            // include alpha, return the earlier instance.
            return gColor;
        }
        if (gColor.getRGB() == beforeColor.getRGB()) {
            return beforeColor;
        }
        return gColor;
    }

    /**
     * Fontの生成を抑える処理 <br>
     * @param createFont 生成予定のフォント
     * @param before 直前のフォント
     * @return 使いまわすフォント
     */
    protected static Font getFont(Font createFont, Font before) {
        // With no previous font, the new one is used; otherwise the previous instance is kept when
        // the name, float size and style all match, so createFont must be non-null whenever before
        // is non-null.
        if (null == before) {
            return createFont;
        }
        /* 既存のフォントと同一なら再利用をする。使いまわし */
        if (true == createFont.getName().equals(before.getName())
                && createFont.getSize2D() == before.getSize2D()
                && createFont.getStyle() == before.getStyle()) {
            return before;
        }
        return createFont;

    }

    /**
     * 指定範囲の文字位置の色情報を取得します。<br>
     * @param paragraph パラグラフ
     * @param index 文字Index
     * @return 文字色
     */
    private static Color getColor(TextSilhouette paragraph, int index) {
        // Resolves TextColor at this index and parses it; a non-matching string yields null.
        return getColor(getLayer(paragraph, "TextColor", index).odfValue());
    }

    /**
     * 色コードから色情報を生成します。<br>
     * @param colorStr 色コード
     * @return Color 色情報
     */
    private static Color getColor(String colorStr) {
        // Only strings matching the DataType regex chosen by 5 are parsed; chars 1-2, 3-4 and 5-6
        // are read as hex bytes, so "#1A2B3C" builds 0x1A, then 0x1A2B, then 0x1A2B3C as an opaque
        // Color.
        Color color = null;
        if (null != colorStr
                && true == colorStr.matches(new DataType().getTypeRegex((byte) 5))) {
            int rgb = 0xFF;
            rgb = 0xFF & Integer.parseInt(colorStr.substring(1, 3), 16);
            rgb <<= 0x08;
            rgb = (0xFF & Integer.parseInt(colorStr.substring(3, 5), 16)) | rgb;
            rgb <<= 0x08;
            rgb = (0xFF & Integer.parseInt(colorStr.substring(5, 7), 16)) | rgb;
            color = new Color(rgb);
        }
        return color;
    }

    /**
     * 文字列分指定のある個所を考慮しフォント情報を取得します。<br>
     * @param paragraph パラグラフ
     * @param charObj テキスト
     * @param charCount テキスト サイズ
     * @param index Index
     * @return フォント
     */
    protected static Font getFont(TextSilhouette paragraph, CharSequence charObj, int charCount,
            int index) {
        // The FontSize value loses its last two chars before parsing, so "10.5pt" becomes 10.5; a
        // value that is not numeric after that makes Float.parseFloat throw.
        String tmp = getLayer(paragraph, "FontSize", index).odfValue();
        return
                FormeFont.FONT_MANAGER.getDeriveFont(
                        getFontName(paragraph, charObj, charCount, index),
                        getStyle(getLayer(paragraph, "FontStyle", index),
                                getLayer(paragraph, "FontWeight", index)),
                        /* 末尾2文字の単位を除いて数値化する */
                        Float.parseFloat(tmp.substring(0, tmp.length() - 2)),
                        1);
    }

    /**
     * 文字列分指定のある個所を考慮しフォント情報を取得します。(コードポイント・サロゲートペア判定有り<br>
     * @param paragraph パラグラフ
     * @param charObj テキスト
     * @param charCount テキスト サイズ
     * @param index Index
     * @return フォント
     */
    protected static Font getFontCP(TextSilhouette paragraph, CharSequence charObj, int charCount,
            int index) {
        // Same as getFont, but the name comes from getFontNameCP, so surrogate units map to the
        // Asian font.
        String tmp = getLayer(paragraph, "FontSize", index).odfValue();
        return
                FormeFont.FONT_MANAGER.getDeriveFont(
                        getFontNameCP(paragraph, charObj, charCount, index),
                        getStyle(getLayer(paragraph, "FontStyle", index),
                                getLayer(paragraph, "FontWeight", index)),
                        /* 末尾2文字の単位を除いて数値化する */
                        Float.parseFloat(tmp.substring(0, tmp.length() - 2)),
                        1);
    }

    /**
     * FontStyle、FontWeightから文字の変形を取得する。
     * @param fontStyle Font変形情報
     * @param fontWeight Font変形情報(ボールド)
     * @return int Fontのスタイル
     */
    protected static int getStyle(ODFProperty fontStyle, ODFProperty fontWeight) {
        // The style adds ITALIC for an exact "italic" value and BOLD for a weight ending in
        // "bold"; both together give BOLD | ITALIC (3).
        int style = Font.PLAIN;
        if (fontStyle.odfValue().toString().equals("italic")) {
            style += Font.ITALIC;
        }
        if (fontWeight.odfValue().toString().endsWith("bold")) {
            style += Font.BOLD;
        }
        return style;
    }

    /**
     * 指定文字位置での設定値を取得します<br>
     * 設定値無い場合は直前の設定値を返します。<br>
     * @param silhouette TextSilhouette
     * @param layerName 対象Property名
     * @param charIndex 文字Index
     * @return ODFProperty
     */
    public static ODFProperty getLayer(TextSilhouette silhouette, String layerName, int charIndex) {
        // TODO リファクタリング希望：getLayerBound()と内容が酷似
        @SuppressWarnings("unchecked")
        LinkedList<ODFProperty> property =
                (LinkedList<ODFProperty>) silhouette.textProperty().get(layerName);
        // A linear scan returns the first property whose inclusive range [boundStart, boundEnd]
        // contains charIndex. If none matches, the last element visited is returned, and an empty
        // list gives null, which the callers dereference directly.
        ODFProperty next = null;
        Iterator<ODFProperty> it = property.iterator();
        while (it.hasNext()) {
            next = it.next();
            BoundingAbility check = (BoundingAbility) next;
            if (check.boundStart() <= charIndex && check.boundEnd() >= charIndex) {
                break;
            }
        }
        return next;
    }

    /**
     * プロパティチェンジの位置情報を取得します.<br>
     * @param paragraph パラグラフ
     * @param layerName レイヤー名称
     * @param charIndex 現在の文字位置
     * @return Bound境界情報
     */
    private static BoundingAbility getLayerBound(
            TextSilhouette paragraph, String layerName, int charIndex) {
        // Same scan as getLayer, returning the bound itself; a null result leaves the limit
        // unchanged in getEndIndex(int, int, BoundingAbility).
        BoundingAbility bound = null;
        @SuppressWarnings("unchecked")
        LinkedList<BoundingAbility> property =
                (LinkedList<BoundingAbility>) paragraph.textProperty().get(layerName);
        Iterator<BoundingAbility> it = property.iterator();
        while (it.hasNext()) {
            bound = it.next();
            if (bound.boundStart() <= charIndex && bound.boundEnd() >= charIndex) {
                break;
            }
        }
        return bound;
    }

    /**
     * サロゲートペア・コードポイント考慮無しの<br>
     * 指定文字分のフォント名取得処理<br>
     * @param paragraph パラグラフ
     * @param charObj テキスト
     * @param charCount テキスト サイズ
     * @param index インデックス
     * @return フォント名
     */
    protected static String getFontName(
            TextSilhouette paragraph, CharSequence charObj, int charCount, int index) {
        // Half-width chars, as judged by TextUtility, take the Latin font name and all others take
        // the Asian one; an index at or past charCount returns null.
        String fName = null;
        if (charCount > index) {
            char c = charObj.charAt(index);
            if (true == TextUtility.isTypeHalfChar(c)) {
                fName = getLayer(paragraph, "FontNameLatin", index).odfValue().toString();
            } else {
                fName = getLayer(paragraph, "FontNameAsian", index).odfValue().toString();
            }
        }
        return fName;
    }

    /**
     * 指定文字分のフォント名取得処理(コードポイント考慮あり)<br>
     * @param paragraph パラグラフ
     * @param charObj テキスト
     * @param charCount テキスト サイズ
     * @param index インデックス
     * @return フォント名
     */
    protected static String getFontNameCP(
            TextSilhouette paragraph, CharSequence charObj, int charCount, int index) {
        // Like getFontName, but any high or low surrogate unit is forced to the Asian font name
        // even if the half-width test accepts it.
        String fName = null;
        if (charCount > index) {
            char c = charObj.charAt(index);
            if (true == TextUtility.isTypeHalfChar(c) && false == (0xDC00 <= c && 0xDFFF >= c)
                    && false == (0xD800 <= c && 0xDBFF >= c)) {
                fName = getLayer(paragraph, "FontNameLatin", index).odfValue().toString();
            } else {
                fName = getLayer(paragraph, "FontNameAsian", index).odfValue().toString();
            }
        }
        return fName;
    }

    /**
     * プロパティの境界でlimitを切り詰めたIndexを返します.<br>
     * 
     * @param start 開始インデックス
     * @param limit チェック対象のインデックス
     * @param bound 境界情報
     * @return int 境界を考慮したIndex
     */
    private static int getEndIndex(int start, int limit, BoundingAbility bound) {
        // Clamps limit to the property range that starts the segment. With start 3 and limit 10: a
        // bound [0,6] gives 6, a bound [8,12] gives 7 (just before the bound begins), and a bound
        // [0,20] leaves 10.
        int index = limit;
        if (null == bound) {
            return index;
        }
        if (bound.boundStart() <= start) {
            if (bound.boundEnd() < limit) {
                index = bound.boundEnd();
            }
        } else {
            if (bound.boundStart() <= limit) {
                index = bound.boundStart() - 1;
            }
        }
        return index;
    }

    /**
     * フォーマットを行う(小数点以下2桁に丸める)<br>
     * 
     * @param patNum 小数点を持つ変数
     * @return 整形された変数
     */
    private static double formatNum(double patNum) {
        // Rounds half up to two decimals via Math.round on the scaled value, so 17.3456 becomes
        // 1734.56, then 1735, then 17.35.
        double co = 2;
        double rate = Math.pow(10, co);

        return Math.round(patNum * rate) / rate;
    }

    /* ********************************************************
     * コードポイントセグメント処理
     ********************************************************/
    /**
     * 同一条件が続く次のSegmentの最後の文字位置を返します。<br>
     * charデータ取得用<br>
     * @param paragraph パラグラフ
     * @param charObj テキスト
     * @param start 先頭の文字Index
     * @param limit 末尾のIndex
     * @param font フォント
     * @return 変化が発生する位置
     */
    protected static int getNextSegment(TextSilhouette paragraph, CharSequence charObj, int start,
            int limit, Font font) {
        // A null font or a single-char range returns start, so the next char forces a fresh
        // lookup.
        if (null == font || start == limit) {
            return start;
        }
        int nextLimit = limit;
        boolean hankakuStart = TextUtility.isTypeHalfChar(charObj.charAt(start));
        char cTmp;
        // The segment ends just before the first char whose half-width class differs from the
        // first char; for "ab漢" with start 0 and limit 2, nextLimit becomes 1.
        for (int i = start + 1; limit >= i; i++) {
            /* サロゲート考慮なし.BMP一文字なので問題なし */
            cTmp = charObj.charAt(i);
            if (hankakuStart != TextUtility.isTypeHalfChar(cTmp)) {
                nextLimit = i - 1;
                break;
            }
        }

        // The end is then clamped in turn by each of the five font layers (Latin name, Asian name,
        // size, style, weight) whose range contains start, so any font property change also ends
        // the segment.
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontNameLatin", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontNameAsian", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontSize", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontStyle", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontWeight", start));
        return nextLimit;
    }

    /**
     * 同一条件が続く次のSegmentの最後の文字位置を返します.<br>
     * U32charデータ取得用<br>
     * @param paragraph パラグラフ
     * @param charObj テキスト
     * @param start 先頭の文字Index
     * @param limit 末尾のIndex
     * @param font フォント
     * @return 変化が発生する位置
     */
    protected static int getNextSegmentCP(TextSilhouette paragraph, CharSequence charObj,
            int start, int limit, Font font) {
        // A null font or a start equal to limit returns start immediately.
        if (null == font || start == limit) {
            return start;
        }
        int nextLimit = limit;
        char c1 = charObj.charAt(start);
        char c2;
        boolean isSurrogate = false;
        // A leading valid surrogate pair counts as full-width and the scan resumes after both
        // units; any other first char is classified by TextUtility.isTypeHalfChar.
        if (0xD800 <= c1 && 0xDBFF >= c1) {
            c1 = charObj.charAt(start + 1);
            if (0xDC00 <= c1 && 0xDFFF >= c1) {
                isSurrogate = true;
            } else {
                c1 = charObj.charAt(start);
            }
        }

        boolean hankakuStart;
        /* サロゲートペア以外判定 */
        int i;
        if (true != isSurrogate) {
            hankakuStart = TextUtility.isTypeHalfChar(c1);
            i = start + 1;
        } else {
            hankakuStart = false;
            i = start + 2;
        }
        if (limit >= i) {
            /* 先頭文字がサロゲートペアだったか */
            boolean surrogateStart = isSurrogate;
            // Each step checks one char or one pair, leaving i on the low surrogate of a pair
            // before the class test.
            do {
                c1 = charObj.charAt(i);
                isSurrogate = false;
                /* サロゲートペアの文字をUCS4にする */
                if (0xD800 <= c1 && 0xDBFF >= c1) {
                    c2 = charObj.charAt(i + 1);
                    if (0xDC00 <= c2 && 0xDFFF >= c2) {
                        isSurrogate = true;
                        i++;
                    } else {
                        c2 = c1;
                    }
                    c1 = charObj.charAt(i);
                }

                // A non-surrogate char whose class differs ends the segment at the previous index.
                if (true != isSurrogate) {
                    if (hankakuStart != TextUtility.isTypeHalfChar(c1)) {
                        /* 前の位置 */
                        nextLimit = i - 1;
                        break;
                    }
                    i++;
                    continue;
                    /* サロゲートの処理で半角判定の場合は直前の文字まで */
                    /* 全角の場合は自分も移動 */
                    /* 半角だったので、サロゲート文字は前の文字まで */
                } else {
                    // A pair after a half-width start ends the segment at i - 2, which is the char
                    // before the pair's high surrogate; after a full-width start, the pair stays
                    // in the segment.
                    if (true == hankakuStart) {

                        nextLimit = i - 2;
                        break;
                    }
                    i++;
                    continue;
                }
            } while (limit >= i);


        }

        // The same five font-layer bounds clamp the code-point segment end, exactly as in
        // getNextSegment.
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontNameLatin", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontNameAsian", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontSize", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontStyle", start));
        nextLimit = getEndIndex(start, nextLimit, getLayerBound(paragraph, "FontWeight", start));
        return nextLimit;
    }
}
