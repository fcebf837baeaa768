/*
 * Caches Font objects in one shared instance, keyed by the hash of the font name plus style and
 * size, and returns the cached font or creates and stores a new one. Both getDeriveFont methods
 * lock the instance for the whole lookup, create and store step. getFont and put call processSync
 * before reaching the selector that createSelector or createAtomicSelector builds. processQueue
 * compacts the parallel key and reference arrays after referenced fonts are cleared.
 */
package jp.co.cybelio.forme2.function.text;

import java.awt.Font;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * Formeが扱う<code>Font</code>を一元管理するキャッシュです。
 */
public final class FormeFont extends Atomic.VariantCacheMap<Font> implements FontAccess {

  //////////////////////////////////
  // constant variables

  public static final FormeFont FONT_MANAGER;

  static {

    FONT_MANAGER = new FormeFont();

  }

  //////////////////////////////////
  // constructor


  /** このクラスのオブジェクトを構築します。 */
  private FormeFont() {
    super();
  }

  //////////////////////////////////
  // public methods

  /**
   * 関連付けられた<code>Font</code>をキャッシュから取得し、
   * 無ければ生成して登録します。
   *
   * @param strName <code>name</code>
   * @param intStyle <code>Style</code>
   * @param floatSize <code>size2D</code>
   * @param defaultSize <code>size</code>
   * @return キャッシュされた<code>Font</code>オブジェクト
   */
  public Font getDeriveFont(String strName, int intStyle,
      float floatSize, int defaultSize) {

    synchronized (this) {

      int hashKey = strName.hashCode();

      if (0 < getLength()) {

        Font objectFont = getFont(hashKey, intStyle, floatSize);

        if (null != objectFont) {
          return objectFont;
        }
      }

      Font result;

      // With defaultSize 1 the font is built at size 1 and then derived to floatSize, so ("Serif",
      // BOLD, 10.5f, 1) gives a 10.5-point font. Any other defaultSize gives a font of that
      // integer size, and floatSize only serves as part of the key.
      if (1 == defaultSize) {

        result = new Font(strName, intStyle, defaultSize).
            deriveFont(floatSize);

      } else {

        result = new Font(strName, intStyle, defaultSize);

      }

      put(hashKey, intStyle, floatSize, result);
      return result;
    }
  }

  /**
   * On a miss this stores a derived copy of the argument, keyed by the argument's name hash, style
   * and size2D.
   */
  public Font getDeriveFont(Font font) {

    int hashKey = font.getName().hashCode();
    int intStyle = font.getStyle();
    float floatSize = font.getSize2D();

    synchronized (this) {

      if (0 < getLength()) {

        Font objectFont = getFont(hashKey, intStyle, floatSize);

        if (null != objectFont) {
          return objectFont;
        }
      }
      Font result = font.deriveFont(intStyle, floatSize);
      put(hashKey, intStyle, floatSize, result);
      return result;
    }
  }

  //////////////////////////////////
  // protected

  /** 回収されたフォントの参照を各配列から取り除き、残った要素数を返します。 */
  protected static int processQueue(ReferenceQueue<Font> queue,
      int[] arrayHashes, float[] arraySizes, int[] arrayStyles,
      Reference<Font>[] arrayFonts, int count) {

    if (0 < count) {

      Reference reference;

      // A polled reference that is not found among the first count entries is discarded, and the
      // arrays stay unchanged.
      while (null != (reference = queue.poll())) {

        for (int index = 0; count > index; ++index) {

          if (reference == arrayFonts[index]) {

            // The test itself decrements count. With count 3, a match at 0 shifts entries 1 and 2
            // of all four arrays down by one, while a match at 2 needs no copy.
            if (index < --count) {

              int fromIndex = index + 1;
              int movelength = count - index;

              System.arraycopy(
                  arrayHashes, fromIndex,
                  arrayHashes, index, movelength);

              System.arraycopy(
                  arraySizes, fromIndex,
                  arraySizes, index, movelength);

              System.arraycopy(
                  arrayStyles, fromIndex,
                  arrayStyles, index, movelength);

              System.arraycopy(
                  arrayFonts, fromIndex,
                  arrayFonts, index, movelength);
            }

            arrayFonts[count] = null;

            // When no entries remain the method returns at once, leaving any other queued
            // references for a later call.
            if (1 > count) {
              return count;
            }

            break;
          }
        }
      }
    }

    return count;
  }

  //////////////////////////////////
  // implements Atomic

  @Override
  protected Atomic.CacheMap<Font> createSelector() {
    return new FontAccessImpl();
  }

  @Override
  protected Atomic.CacheMap<Font> createAtomicSelector() {
    return new FontAccessAtomic(
        (FontAccessImpl) getSelector(), this);
  }

  //////////////////////////////////
  // FontAccess

  public Font getFont(int key, int style, float size) {
    // processSync runs before each read through the selector, as it does in put.
    processSync();
    return ((FontAccess) getSelector()).
        getFont(key, style, size);
  }

  public void put(int key, int style, float size, Font font) {
    processSync();
    ((FontAccess) getSelector()).
        put(key, style, size, font);
  }

}
