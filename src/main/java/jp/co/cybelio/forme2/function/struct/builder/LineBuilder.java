/*
 * Lays out a paragraph one line at a time. Each call takes the previous TextLine, or null for the
 * first line, and returns a new TextLine carrying its start index, position along the
 * line-progression axis, start and length along the character axis, inclusive end index, height
 * and adjusted letter buffer. The previous line decides whether this line continues the same
 * paragraph or begins a new one, which switches between advancing past that line and applying the
 * paragraph's top, bottom and first-line indents. Gap finds how many characters fit and measures
 * heights, and Wrap may move the break unless legal is set. build and buildCP run the same steps,
 * buildCP calling the CP variants of Gap and Wrap.
 */
package jp.co.cybelio.forme2.function.struct.builder;

import jp.co.cybelio.forme2.function.struct.interspace.Indent;
import jp.co.cybelio.forme2.function.struct.interspace.LineAperture;
import jp.co.cybelio.forme2.function.struct.interspace.gap2.Gap;
import jp.co.cybelio.forme2.function.struct.wrap.Wrap;
import jp.co.cybelio.forme2.item.struct.TextLine;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;

/**
 * 行情報を構築するビルダー
 */
public final class LineBuilder {

    /**
     * 次の行の位置情報を導く
     * 
     * @param baseParagraph
     *            対象の文段
     * @param globalIntervals
     *            文段のインデント
     * @param localIntervals
     *            行間
     * @param sendingMode
     *            行送りの方式
     * @param silhouette
     *            テキストの外形情報
     * @param characterToPreparedLine
     *            文段中に含まれる文字列
     * @param charSequenceEnd
     *            文字列の終端位置
     * @param textLines
     *            前の行（先頭行の場合は null）
     * @param sendPoint
     *            行送り方向の基準位置
     * @param rowStartPoint
     *            字送り方向の開始位置
     * @param globalTrackLength
     *            字送り方向の領域長さ
     * @param legal
     *            true の場合は行末位置の調整を行わない
     * @return 統括する行のレイアウト情報
     */
    public TextLine build(
            final ParagraphSilhouette baseParagraph,
            final Indent globalIntervals,
            final LineAperture localIntervals,
            final byte sendingMode,
            final TextSilhouette silhouette,
            final CharSequence characterToPreparedLine,
            final int charSequenceEnd,
            final TextLine textLines,
            final double sendPoint,
            final double rowStartPoint,
            final double globalTrackLength,
            final short leadAdjustAtFirstLetter,
            final boolean legal, // skip
            final boolean inlineLineSelectable,
            final boolean inhibitSplit,
            final boolean greatSpaceWithEdgeCharAtGlobalMarginTrigger,
            final boolean greatSpaceWithInvalidLetterAtGlobalMarginTrigger ) {
        /** 開始位置 */
        int start = (null != textLines)
                    && (textLines.baseParagraph() == baseParagraph) ?
                textLines.boundEnd() + 1 : 0;
        /** 現在の描画行単位 */
        final TextLine renderdLine = new TextLine(
                baseParagraph, 
                textLines, 
                start);
        /* 現在のテキストエリア上の行の高さ */ // 次の行を送るための基準値
        double targetTextHeight = sendPoint;
        // Only a previous line that ended its paragraph adds the bottom indent to the base point.
        // For the very first line, fixed mode adds the interval value instead.
        if (null != textLines) {
            if (true == textLines.lastOfParagraph()) {
                targetTextHeight += globalIntervals.bottom();
            }
        } else if (LineAperture.LINE_HEIGHT_FIX == sendingMode) {
            targetTextHeight += localIntervals.value().doubleValue();
        }
        /* 行の領域高さ */
        switch (sendingMode) {
            // This height is provisional. Fixed and at-least modes start from the interval value
            // and other modes from -1; the fill step below overwrites it whenever charSequenceEnd
            // is above 0.
            case (LineAperture.LINE_HEIGHT_FIX) :
                renderdLine.setLineSendLength(localIntervals.value().floatValue());
                break;
            case (LineAperture.LINE_AUTO_LEAST) :
                renderdLine.setLineSendLength(localIntervals.value().floatValue());
                break;
            default :
                renderdLine.setLineSendLength(-1.0D);
        }
        /* 行の送り量 */ // 次の行を送るための高さ値
        double nextRowSendPoint;
        // Within the same paragraph the point comes from the previous line, using that line's own
        // sender mode rather than sendingMode. Example: previous point 10 and length 5 give 15 in
        // at-least mode, and 17 in fixed mode with an interval of 2. In auto mode the point stays
        // at 10, and only the percentage step at the end can move it.
        if ((null != textLines)
            && (baseParagraph == textLines.baseParagraph())) {
            if (textLines.sender().mode() != LineAperture.LINE_HEIGHT_AUTO) {
                nextRowSendPoint = textLines.lineSendPoint() + textLines.lineSendLength();
                if (textLines.sender().mode() != LineAperture.LINE_AUTO_LEAST) {
                    nextRowSendPoint += localIntervals.value().floatValue();
                }
            } else {
                nextRowSendPoint = textLines.lineSendPoint();
            }
        } else {
            // A new paragraph, or the first line, starts at the base point plus the paragraph's
            // top indent.
            nextRowSendPoint = targetTextHeight + globalIntervals.top();
        }
        renderdLine.setLineSendPoint(nextRowSendPoint);
        /* 先頭の文字描画位置 */
        final double currentRowStartPoint = rowStartPoint
                + globalIntervals.left()
                        + ((textLines == null) || (baseParagraph != textLines.baseParagraph()) ?
                            globalIntervals.left1st() : 0.0F);
        /* 行の描画領域長さ */
        final double lineAreaLength;
        if ((null == textLines)
            || (true != textLines.baseParagraph().equals(baseParagraph))) {// 文段の先頭行
            lineAreaLength = globalTrackLength
                    - (globalIntervals.left() + globalIntervals.right())
                        - globalIntervals.left1st();
        } else {
            lineAreaLength = globalTrackLength
                    - (globalIntervals.left() + globalIntervals.right());
        }
        renderdLine.setCharSendPoint(currentRowStartPoint);
        renderdLine.setCharSendLength(lineAreaLength);
        // fill line
        if (0 < charSequenceEnd) {
            // basic arrengement
            /** 行の終了位置 */
            int needle = Gap.getNextLineIndex(
                    silhouette, 
                    characterToPreparedLine, 
                    charSequenceEnd, 
                    start, 
                    lineAreaLength,
                    greatSpaceWithEdgeCharAtGlobalMarginTrigger,
                    greatSpaceWithInvalidLetterAtGlobalMarginTrigger);
            // Gap's index acts as an exclusive end. Unless legal is true, Wrap may move it, with
            // the selectable and split flags passed through.
            if (true != legal) {
                needle = Wrap.setLineEndIndex(
                    characterToPreparedLine, 
                    start, 
                    needle, 
                    charSequenceEnd, 
                    inlineLineSelectable, 
                    inhibitSplit);
            }
            // The end is clamped to charSequenceEnd before counting. Example: start 10 and needle
            // 25 give targetLineLength 15, and the decrement stores 24 as the inclusive end; the
            // next call starts at the previous line's boundEnd() + 1.
            if (charSequenceEnd < needle) {
                needle = charSequenceEnd;
            }
            final int targetLineLength = needle - start;
            needle--;// set point
            renderdLine.setEnd(needle);
            /* 行の描画領域高さ */
            if (LineAperture.LINE_HEIGHT_FIX == sendingMode) {
                // Fixed mode takes the paragraph's default height from Gap instead of measuring
                // the characters.
                renderdLine.setLineSendLength(
                    Gap.getDefaultHeight(baseParagraph));
            } else {
                final double lineHeight = Gap.getLineHeight(
                    silhouette, 
                    characterToPreparedLine, 
                    charSequenceEnd, 
                    start, 
                    needle, 
                    greatSpaceWithInvalidLetterAtGlobalMarginTrigger);
                // At-least mode keeps the larger of interval and measurement, e.g. interval 12 and
                // measured 10 give 12; auto mode uses the measurement alone.
                renderdLine.setLineSendLength(
                    LineAperture.LINE_AUTO_LEAST == sendingMode ? 
                    Math.max(localIntervals.value().floatValue(), lineHeight) : 
                        lineHeight);
            }
            // The letter buffer is computed last, from the clamped inclusive end and the character
            // count, so it always matches the final break.
            renderdLine.setLetterBuffer(Gap.adjustLine(
                baseParagraph,
                silhouette,
                characterToPreparedLine,
                start, 
                needle, 
                targetLineLength, 
                charSequenceEnd,
                lineAreaLength, 
                leadAdjustAtFirstLetter, 
                legal, 
                greatSpaceWithEdgeCharAtGlobalMarginTrigger,
                greatSpaceWithInvalidLetterAtGlobalMarginTrigger));
        }// do nothing if sequence is empty
        // When the previous line's sender value is a Short, it is read as a percentage of line
        // length and added to this line's point, minus one whole line across a paragraph break.
        // Example: 150 gives 1.5, so a previous length of 10 adds 15 within a paragraph and 5
        // after a break; 100 after a break adds nothing.
        if (null != textLines) {// header bonus
            /** 補正係数　 */
            final Number incentive = textLines.sender().value();
            if (true == incentive instanceof Short) {
                /** 加算値 */
                float period = incentive.shortValue() * 0.01F;
                if (false == renderdLine.baseParagraph().equals(textLines.baseParagraph())) {
                    period -= 1.0F;
                }
                /** 適用値 */
                double value = textLines.lineSendLength()
                    * period;
                // In auto mode the larger of previous and current length times the factor is used,
                // so a taller current line pushes the point further.
                if (LineAperture.LINE_HEIGHT_AUTO == sendingMode) {
                    /** 通常の領域適用値 */
                    final double temp = renderdLine.lineSendLength()
                        * period;
                    if (value < temp) {
                        value = temp;
                    }
                }
                // Zero or negative results are ignored, so this step never moves a line backwards.
                if (0.0D < value) {
                    renderdLine.setLineSendPoint(renderdLine.lineSendPoint()
                        + value);
                }
            }
        }
        // With empty text the line has no end set here and keeps the provisional height from the
        // switch.
        return renderdLine;
    }
    
    /**
     * 次の行の位置情報を導く（CP系の処理を使用）
     * 
     * @param baseParagraph
     *            対象の文段
     * @param globalIntervals
     *            文段のインデント
     * @param localIntervals
     *            行間
     * @param sendingMode
     *            行送りの方式
     * @param silhouette
     *            テキストの外形情報
     * @param characterToPreparedLine
     *            文段中に含まれる文字列
     * @param charSequenceEnd
     *            文字列の終端位置
     * @param textLines
     *            前の行（先頭行の場合は null）
     * @param sendPoint
     *            行送り方向の基準位置
     * @param rowStartPoint
     *            字送り方向の開始位置
     * @param globalTrackLength
     *            字送り方向の領域長さ
     * @param legal
     *            true の場合は行末位置の調整を行わない
     * @return 統括する行のレイアウト情報
     */
    public TextLine buildCP(
            final ParagraphSilhouette baseParagraph,
            final Indent globalIntervals,
            final LineAperture localIntervals,
            final byte sendingMode,
            final TextSilhouette silhouette,
            final CharSequence characterToPreparedLine,
            final int charSequenceEnd,
            final TextLine textLines,
            final double sendPoint,
            final double rowStartPoint,
            final double globalTrackLength,
            final short leadAdjustAtFirstLetter,
            final boolean legal, // skip
            final boolean inlineLineSelectable,
            final boolean inhibitSplit,
            final boolean greatSpaceWithEdgeCharAtGlobalMarginTrigger,
            final boolean greatSpaceWithInvalidLetterAtGlobalMarginTrigger ) {
        /** 開始位置 */
        int start = (null != textLines)
                    && (textLines.baseParagraph() == baseParagraph) ?
                textLines.boundEnd() + 1 : 0;
        /** 現在の描画行単位 */
        final TextLine renderdLine = new TextLine(
                baseParagraph, 
                textLines, 
                start);
        /* 現在のテキストエリア上の行の高さ */ // 次の行を送るための基準値
        double targetTextHeight = sendPoint;
        // Same base-point rule as build: the bottom indent only after a paragraph's last line, and
        // the interval value only for a first line in fixed mode.
        if (null != textLines) {
            if (true == textLines.lastOfParagraph()) {
                targetTextHeight += globalIntervals.bottom();
            }
        } else if (LineAperture.LINE_HEIGHT_FIX == sendingMode) {
            targetTextHeight += localIntervals.value().doubleValue();
        }
        /* 行の領域高さ */
        switch (sendingMode) {
            // Provisional height, replaced below unless charSequenceEnd is 0 or less.
            case (LineAperture.LINE_HEIGHT_FIX) :
                renderdLine.setLineSendLength(localIntervals.value().floatValue());
                break;
            case (LineAperture.LINE_AUTO_LEAST) :
                renderdLine.setLineSendLength(localIntervals.value().floatValue());
                break;
            default :
                renderdLine.setLineSendLength(-1.0D);
        }
        /* 行の送り量 */ // 次の行を送るための高さ値
        double nextRowSendPoint;
        // The previous line's mode decides the advance: fixed adds the previous length plus the
        // interval, at-least adds the previous length only, and auto adds nothing until the
        // percentage step.
        if ((null != textLines)
            && (baseParagraph == textLines.baseParagraph())) {
            if (textLines.sender().mode() != LineAperture.LINE_HEIGHT_AUTO) {
                nextRowSendPoint = textLines.lineSendPoint() + textLines.lineSendLength();
                if (textLines.sender().mode() != LineAperture.LINE_AUTO_LEAST) {
                    nextRowSendPoint += localIntervals.value().floatValue();
                }
            } else {
                nextRowSendPoint = textLines.lineSendPoint();
            }
        } else {
            // The first line of a paragraph starts at the top indent below the adjusted base
            // point.
            nextRowSendPoint = targetTextHeight + globalIntervals.top();
        }
        renderdLine.setLineSendPoint(nextRowSendPoint);
        /* 先頭の文字描画位置 */
        final double currentRowStartPoint = rowStartPoint
                + globalIntervals.left()
                        + ((textLines == null) || (baseParagraph != textLines.baseParagraph()) ?
                            globalIntervals.left1st() : 0.0F);
        /* 行の描画領域長さ */
        final double lineAreaLength;
        // First lines lose the first-line indent from their length and gain it in their start
        // point; later lines use only the left and right indents.
        if ((null == textLines)
            || (true != textLines.baseParagraph().equals(baseParagraph))) {// 文段の先頭行
            lineAreaLength = globalTrackLength
                    - (globalIntervals.left() + globalIntervals.right())
                        - globalIntervals.left1st();
        } else {
            lineAreaLength = globalTrackLength
                    - (globalIntervals.left() + globalIntervals.right());
        }
        renderdLine.setCharSendPoint(currentRowStartPoint);
        renderdLine.setCharSendLength(lineAreaLength);
        // fill line
        if (0 < charSequenceEnd) {
            // basic arrengement
            /** 行の終了位置 */
            int needle = Gap.getNextLineIndexCP(
                    silhouette, 
                    characterToPreparedLine, 
                    charSequenceEnd, 
                    start, 
                    lineAreaLength,
                    greatSpaceWithEdgeCharAtGlobalMarginTrigger,
                    greatSpaceWithInvalidLetterAtGlobalMarginTrigger);
            // The CP variants of Gap and Wrap replace the ones used by build; the index handling
            // around them is unchanged.
            if (true != legal) {
                needle = Wrap.setLineEndIndexCP(
                    characterToPreparedLine, 
                    start, 
                    needle, 
                    charSequenceEnd, 
                    inlineLineSelectable, 
                    inhibitSplit);
            }
            // Clamp, count, then make the end inclusive, exactly as in build.
            if (charSequenceEnd < needle) {
                needle = charSequenceEnd;
            }
            final int targetLineLength = needle - start;
            needle--;// set point
            renderdLine.setEnd(needle);
            /* 行の描画領域高さ */
            if (LineAperture.LINE_HEIGHT_FIX == sendingMode) {
                renderdLine.setLineSendLength(
                    Gap.getDefaultHeight(baseParagraph));
            } else {
                final double lineHeight = Gap.getLineHeightCP(
                    silhouette, 
                    characterToPreparedLine, 
                    charSequenceEnd, 
                    start, 
                    needle, 
                    greatSpaceWithInvalidLetterAtGlobalMarginTrigger);
                // At-least mode keeps max(interval, measured); fixed mode above ignores the
                // measurement.
                renderdLine.setLineSendLength(
                    LineAperture.LINE_AUTO_LEAST == sendingMode ? 
                    Math.max(localIntervals.value().floatValue(), lineHeight) : 
                        lineHeight);
            }
            renderdLine.setLetterBuffer(Gap.adjustLineCP(
                baseParagraph,
                silhouette,
                characterToPreparedLine,
                start, 
                needle, 
                targetLineLength, 
                charSequenceEnd,
                lineAreaLength, 
                leadAdjustAtFirstLetter, 
                legal, 
                greatSpaceWithEdgeCharAtGlobalMarginTrigger,
                greatSpaceWithInvalidLetterAtGlobalMarginTrigger));
        }// do nothing if sequence is empty
        // Same percentage step as build: a Short of 120 gives 0.2 after a paragraph break, so a
        // previous length of 10 adds 2 to the point.
        if (null != textLines) {// header bonus
            /** 補正係数　 */
            final Number incentive = textLines.sender().value();
            if (true == incentive instanceof Short) {
                /** 加算値 */
                float period = incentive.shortValue() * 0.01F;
                if (false == renderdLine.baseParagraph().equals(textLines.baseParagraph())) {
                    period -= 1.0F;
                }
                /** 適用値 */
                double value = textLines.lineSendLength()
                    * period;
                // Auto mode compares against the current line's measured length as well.
                if (LineAperture.LINE_HEIGHT_AUTO == sendingMode) {
                    /** 通常の領域適用値 */
                    final double temp = renderdLine.lineSendLength()
                        * period;
                    if (value < temp) {
                        value = temp;
                    }
                }
                if (0.0D < value) {
                    renderdLine.setLineSendPoint(renderdLine.lineSendPoint()
                        + value);
                }
            }
        }
        return renderdLine;
    }
}
