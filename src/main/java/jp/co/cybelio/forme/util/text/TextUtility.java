package jp.co.cybelio.forme.util.text;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import jp.co.cybelio.forme2.util.misc.Atomic;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

/**
 * 文字列判断用ユーティリティ
 */
public final class TextUtility extends Atomic.VariantCacheMap<Thread> implements HalfTypeJudgicatorAccessor
{
    public static final byte UNKNOWN = 0, _1BYTE = 1, _2BYTE = 2;

    private static final TextUtility TEXT_UTILITY = new TextUtility();

    private final HalfTypeSetupNotify notify = new HalfTypeSetupNotify();

    public static boolean isTypeHalfChar(final char ch)
    {
        final Thread thread = Thread.currentThread();
        final int hash = thread.getName().hashCode();
        HalfTypeJudgicator judgicator = null;
        synchronized (TEXT_UTILITY)
        {
            if (null == (judgicator =
                (HalfTypeJudgicator) TEXT_UTILITY.getHalfTypeJudgicator(hash)))
            {
                TEXT_UTILITY.notify.isDesigner = true;
                TEXT_UTILITY.notify.doSurrogate = false;
                judgicator =
                    (HalfTypeJudgicator) TEXT_UTILITY.putAndGet(hash, thread);
            }
        }
        return judgicator.isHalfWidth(ch);
    }

    public static int is2byteCharacter(final char ch)
    {
        try
        {
            return 0 <= Charset.forName("EUCJIS").newEncoder().encode(CharBuffer.wrap(String.valueOf(ch))).get(0) ? TextUtility._1BYTE
                : TextUtility._2BYTE;
        }
        catch (final Exception exception)
        {
            return TextUtility.UNKNOWN;
        }
    }

    public static boolean is1byteCharWithoutSpace(final char ch)
    {
        return true == TextUtility.isTypeHalfChar(ch)
            && true != TextUtility.is1byteSpace(ch);
    }

    public static boolean is1byteUnControlChar(final char ch)
    {
        return '\u001F' < ch && '\u007F' > ch;
    }

    public static boolean is1byteControlChar(final char ch)
    {
        return '\u0020' > ch || '\u007F' == ch;
    }

    public static boolean is1byteAlpha(final char ch)
    {
        return '@' < ch && '[' > ch || '`' < ch && '{' > ch;
    }

    public static boolean is1byteDigit(final char ch)
    {
        return '/' < ch && ':' > ch;
    }

    public static boolean is1byteAlphaDigit(final char ch)
    {
        return true == TextUtility.is1byteAlpha(ch)
            || true == TextUtility.is1byteDigit(ch)
            || true == TextUtility.is1ByteDoubleLetter(ch);
    }

    public static boolean is1byteSymbol(final char ch)
    {
        return true == TextUtility.is1byteUnControlChar(ch)
            && true != TextUtility.is1byteAlphaDigit(ch);
    }

    public static boolean is1byteSpace(final char ch)
    {
        return '\u0020' == ch;
    }

    public static boolean is2byteSpace(final char ch)
    {
        return '　' == ch;
    }

    public static boolean isTabChar(final char ch)
    {
        return '\u0009' == ch;
    }

    public static boolean isHiragana(final char ch)
    {
        return '\u3041' <= ch && '\u3094' > ch;
    }

    public static boolean isKatakana(final char ch)
    {
        return '\u30A1' <= ch && '\u30FE' > ch;
    }

    public static boolean isHalfKatakana(final char ch)
    {
        return '\uFF65' < ch && '\uFF9F' > ch;
    }

    public static boolean isKanji(final char ch)
    {
        return '\u4E00' <= ch && '\uFA2D' > ch;
    }

    public static boolean isMiddleMark(final char ch, final int sign)
    {
        return 1 > sign ? '\u30FB' == ch : '\uFF65' == ch;
    }

    public static boolean isEndMark(final char ch, final int sign)
    {
        return 1 > sign ? '\u3002' == ch || '\uFF0E' == ch
            : '\uFF61' == ch || '.' == ch;
    }

    public static boolean isStopMark(final char ch, final int sign)
    {
        return 1 > sign ? '\u3001' == ch || '\uFF0C' == ch
            : '\uFF64' == ch || ',' == ch;
    }

    public static boolean isOpenBracket(final char ch, final int sign)
    {
        return 1 > sign ? '\u300C' == ch || '\u300E' == ch || '\u3010' == ch
            || '\uFF5B' == ch || '\uFF3B' == ch || '\u300A' == ch
            || '\uFF1C' == ch || '\u3008' == ch || '\u226A' == ch
            || '\u3014' == ch || '\uFF08' == ch
            : '\uFF62' == ch || '{' == ch || '[' == ch || '(' == ch;
    }

    public static boolean isCloseBracket(final char ch, final int sign)
    {
        return 1 > sign ? '\u300D' == ch || '\u300F' == ch || '\u3011' == ch
            || '\uFF5D' == ch || '\uFF3D' == ch || '\u300B' == ch
            || '\uFF1E' == ch || '\u3009' == ch || '\u226B' == ch
            || '\u3015' == ch || '\uFF09' == ch
            : '\uFF63' == ch || '}' == ch || ']' == ch || ')' == ch;
    }

    public static boolean isDelimiter(final char ch, final int sign)
    {
        return 1 > sign ? '!' == ch || '?' == ch : '？' == ch || '！' == ch;
    }

    public static boolean is1ByteDoubleLetter(final char ch)
    {
        if ('ﬀ' <= ch && ch <= 'ﬆ' || 'Æ' == ch || 'æ' == ch || 'Ĳ' == ch
            || 'ĳ' == ch || 'Œ' == ch || 'œ' == ch || '&' == ch || 'ß' == ch)
        {
            return true;
        }
        return false;
    }

    public static boolean is2ByteDoubleLetter(final char ch)
    {
        if ('㈠' <= ch && ch <= '㉃' || '㊀' <= ch && ch <= '㊰'
            || '㋀' <= ch && ch <= '㋋' || '㋐' <= ch && ch <= '㋾'
            || '㌀' <= ch && ch <= '㍶' || '㍻' <= ch && ch <= '㏝'
            || '㏠' <= ch && ch <= '㏾')
        {
            return true;
        }
        return false;
    }

    public static boolean isBracket(final char ch)
    {
        return TextUtility.isOpenBracket(ch, 0)
            || TextUtility.isOpenBracket(ch, 1)
            || TextUtility.isCloseBracket(ch, 0)
            || TextUtility.isCloseBracket(ch, 1);
    }

    public static boolean isKutouten(final char ch)
    {
        return TextUtility.isStopMark(ch, 0)
            || TextUtility.isStopMark(ch, 1)
            || TextUtility.isEndMark(ch, 0)
            || TextUtility.isEndMark(ch, 1);
    }

    public static boolean isTyuten(final char ch)
    {
        return TextUtility.isMiddleMark(ch, 0)
            || TextUtility.isMiddleMark(ch, 1);
    }

    private TextUtility()
    {
    }

    @Override
    public Reference<Thread> newInstance(final Thread elem,
        final ReferenceQueue<Thread> queue)
    {
        return new HalfTypeJudgicator(elem, this.notify, queue);
    }

    @Override
    protected Atomic.CacheMap<Thread> createSelector()
    {
        return new HalfTypeJudgicatorAccessorImpl(this);
    }

    @Override
    protected Atomic.CacheMap<Thread> createAtomicSelector()
    {
        return new HalfTypeJudgicatorAccessorAtomic(
            (Atomic.CacheMapImpl) this.getSelector(), this);
    }

    public Reference<Thread> getHalfTypeJudgicator(final int hash)
    {
        this.processSync();
        return ((HalfTypeJudgicatorAccessor) this.getSelector())
            .getHalfTypeJudgicator(hash);
    }

    public Reference<Thread> putAndGet(final int hash, final Thread elem)
    {
        this.processSync();
        return ((HalfTypeJudgicatorAccessor) this.getSelector()).putAndGet(
            hash, elem);
    }

    public static void setHalfCharJudicator(
        final Object[] reflectMethodWithInstance, final boolean doSurrogate)
    {
        final Thread thread = Thread.currentThread();
        final int hash = thread.getName().hashCode();
        synchronized (TEXT_UTILITY)
        {
            TEXT_UTILITY.notify.reflectMethodWithInstance =
                reflectMethodWithInstance;

            TEXT_UTILITY.notify.doSurrogate = doSurrogate;

            TEXT_UTILITY.notify.isDesigner = false;

            TEXT_UTILITY.put(hash, thread);
        }
    }

    public static boolean isTypeHalfChar(final int octet)
    {
        final Thread thread = Thread.currentThread();
        final int hash = thread.getName().hashCode();
        HalfTypeJudgicator judgicator = null;
        synchronized (TEXT_UTILITY)
        {
            if (null == (judgicator =
                (HalfTypeJudgicator) TEXT_UTILITY.getHalfTypeJudgicator(hash)))
            {
                TEXT_UTILITY.notify.isDesigner = true;
                TEXT_UTILITY.notify.doSurrogate = true;
                judgicator =
                    (HalfTypeJudgicator) TEXT_UTILITY.putAndGet(hash, thread);
            }
        }
        return judgicator.isHalfWidth(octet);
    }

    public static int is2byteCharacter(final int octet)
    {
        try
        {
            return 0 <= Charset.forName("EUCJIS").newEncoder().encode(CharBuffer.wrap(Character.toChars(octet))).get(0) ? TextUtility._1BYTE
                : TextUtility._2BYTE;
        }
        catch (final Exception exception)
        {
            return TextUtility.UNKNOWN;
        }
    }

    public static boolean is1byteCharWithoutSpace(final int octet)
    {
        return true == TextUtility.isTypeHalfChar(octet)
            && true != TextUtility.is1byteSpace(octet);
    }

    public static boolean is1byteUnControlChar(final int octet)
    {
        return 0x001F < octet && 0x007F > octet;
    }

    public static boolean is1byteControlChar(final int octet)
    {
        return 0x0020 > octet || 0x007F == octet;
    }

    public static boolean is1byteAlpha(final int octet)
    {
        return 0x0040 < octet && 0x005B > octet
            || 0x0060 < octet && 0x007B > octet;
    }

    public static boolean is1byteDigit(final int octet)
    {
        return 0x002F < octet && 0x003A > octet;
    }

    public static boolean is1byteAlphaDigit(final int octet)
    {
        return true == TextUtility.is1byteAlpha(octet)
            || true == TextUtility.is1byteDigit(octet)
            || true == TextUtility.is1ByteDoubleLetter(octet);
    }

    public static boolean is1byteSymbol(final int octet)
    {
        return true == TextUtility.is1byteUnControlChar(octet)
            && true != TextUtility.is1byteAlphaDigit(octet);
    }

    public static boolean is1byteSpace(final int octet)
    {
        return 0x0020 == octet;
    }

    public static boolean is2byteSpace(final int octet)
    {
        return 0x3000 == octet;
    }

    public static boolean isTabChar(final int octet)
    {
        return 0x0009 == octet;
    }

    public static boolean isHiragana(final int octet)
    {
        return 0x3041 <= octet && 0x3094 > octet;
    }

    public static boolean isKatakana(final int octet)
    {
        return 0x30A1 <= octet && 0x30FE > octet;
    }

    public static boolean isHalfKatakana(final int octet)
    {
        return 0xFF65 < octet && 0xFF9F > octet;
    }

    public static boolean isKanji(final int octet)
    {
        return 0x4E00 <= octet && 0xFA2D > octet;
    }

    public static boolean isMiddleMark(final int octet, final int sign)
    {
        return 1 > sign ? 0x30FB == octet : 0xFF65 == octet;
    }

    public static boolean isEndMark(final int octet, final int sign)
    {
        return 1 > sign ? 0x3002 == octet || 0xFF0E == octet
            : 0xFF61 == octet || '.' == octet;
    }

    public static boolean isStopMark(final int octet, final int sign)
    {
        return 1 > sign ? 0x3001 == octet || 0xFF0C == octet
            : 0xFF64 == octet || ',' == octet;
    }

    public static boolean isOpenBracket(final int octet, final int sign)
    {
        return 1 > sign ? 0x300C == octet || 0x300E == octet || 0x3010 == octet
            || 0xFF5B == octet
            || 0xFF3B == octet || 0x300A == octet || 0xFF1C == octet
            || 0x3008 == octet || 0x226A == octet || 0x3014 == octet
            || 0xFF08 == octet
            : 0xFF62 == octet || '{' == octet || '[' == octet || '(' == octet;
    }

    public static boolean isCloseBracket(final int octet, final int sign)
    {
        return 1 > sign ? 0x300D == octet || 0x300F == octet || 0x3011 == octet
            || 0xFF5D == octet
            || 0xFF3D == octet || 0x300B == octet || 0xFF1E == octet
            || 0x3009 == octet || 0x226B == octet || 0x3015 == octet
            || 0xFF09 == octet
            : 0xFF63 == octet || '}' == octet || ']' == octet || ')' == octet;
    }

    public static boolean isDelimiter(final int octet, final int sign)
    {
        return 1 > sign ? '!' == octet || '?' == octet
            : 0xFF1F == octet || 0xFF01 == octet;
    }

    public static boolean is1ByteDoubleLetter(final int octet)
    {
        if (0xFB00 <= octet && octet <= 0xFB06 || 0x00C6 == octet
            || 0x00E6 == octet || 0x0132 == octet || 0x0133 == octet
            || 0x0152 == octet || 0x0153 == octet || '&' == octet
            || 0x00DF == octet)
        {
            return true;
        }
        return false;
    }

    public static boolean is2ByteDoubleLetter(final int octet)
    {
        if (0x3220 <= octet && octet <= 0x3243 || 0x3280 <= octet
            && octet <= 0x32B0 || 0x32C0 <= octet && octet <= 0x32CB
            || 0x32D0 <= octet && octet <= 0x32FE || 0x3300 <= octet
            && octet <= 0x3376 || 0x337B <= octet && octet <= 0x33DD
            || 0x33E0 <= octet && octet <= 0x33FE)
        {
            return true;
        }
        return false;
    }

    public static boolean isBracket(final int octet)
    {
        return TextUtility.isOpenBracket(octet, 0)
            || TextUtility.isOpenBracket(octet, 1)
            || TextUtility.isCloseBracket(octet, 0)
            || TextUtility.isCloseBracket(octet, 1);
    }

    public static boolean isKutouten(final int octet)
    {
        return TextUtility.isStopMark(octet, 0)
            || TextUtility.isStopMark(octet, 1)
            || TextUtility.isEndMark(octet, 0)
            || TextUtility.isEndMark(octet, 1);
    }

    public static boolean isTyuten(final int octet)
    {
        return TextUtility.isMiddleMark(octet, 0)
            || TextUtility.isMiddleMark(octet, 1);
    }

    private static final class HalfTypeJudgicator extends WeakReference<Thread>
    {
        private final Method _isHalfWidth;

        private final Object _instance;

        // bit 0: surrogate-aware judgement, bit 1: reflective judgement available
        private final byte charJudgementParam;

        protected HalfTypeJudgicator(final Thread thread,
            final HalfTypeSetupNotify notify,
            final ReferenceQueue<Thread> queue)
        {
            super(thread, queue);
            if (true != notify.isDesigner)
            {
                this._isHalfWidth =
                    (Method) notify.reflectMethodWithInstance[0];

                this._instance = notify.reflectMethodWithInstance[1];

                this.charJudgementParam =
                    (byte) (0xFF & (
                        (true == notify.doSurrogate ? 1 : 0)
                        | ((null != this._instance && null != this._isHalfWidth
                            ? 1 : 0) << 1)));

                notify.reflectMethodWithInstance = null;
            }
            else
            {
                this._isHalfWidth = null;
                this._instance = null;
                this.charJudgementParam =
                    (byte) (0xFF & (
                        true == notify.doSurrogate ? 1 : 0));
            }
        }

        public boolean isHalfWidth(final int ch)
        {
            final byte flg = this.charJudgementParam;

            if (1 == (flg & 1))
            {
                if (1 == ((flg >> 1) & 1))
                {
                    try
                    {
                        return (Boolean) this._isHalfWidth.invoke(
                            this._instance, ch);
                    }
                    catch (final Throwable cause)
                    {
                        throw new RuntimeException(cause);
                    }
                }
                if (true == Character.isSupplementaryCodePoint(ch))
                {
                    return false;
                }
                return TextUtilityEx.isHalfTypeChar(Character.toChars(ch)[0]);
            }

            if (1 == ((flg >> 1) & 1))
            {
                try
                {
                    return (Boolean) this._isHalfWidth.invoke(this._instance,
                        (char) ch);
                }
                catch (final Throwable cause)
                {
                    throw new RuntimeException(cause);
                }
            }
            return true != Character.isSupplementaryCodePoint(ch)
                && TextUtilityEx.isHalfTypeChar((char) ch);
        }
    }

    private final class HalfTypeSetupNotify
    {
        protected Object[] reflectMethodWithInstance;

        protected boolean doSurrogate;

        protected boolean isDesigner;
    }
}
