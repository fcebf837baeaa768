/*
 * Caches OpenTypeKumihan faces behind soft references in the parallel arrays keys and caches. The
 * upper 16 bits of manage hold the capacity and the lower 16 bits hold the entry count. Each
 * method takes processQueue()'s result as the live count before it scans. get searches linearly,
 * and when a matched reference has been collected it removes every slot that shares that
 * reference. add can store a null reference to record a key that has no value, and get reports
 * such a slot through isGetInstance.
 */
package jp.co.cybelio.forme.font.ttf.loader;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.util.misc.Atomic;

final class OTKManagerImpl extends Atomic.AbstractCacheMap<long[], OpenTypeKumihan>
    implements OTKManager{

  /**
   * Set by get when a slot matched, including one holding a null reference; reset to false when
   * get scans and returns null for any other reason.
   */
  private boolean isGetInstance;

  public boolean isGetInstance() {

    return this.isGetInstance;
  }

  /**
   * Parses one face per offset from buf, registers its name in list and caches it under a key with
   * hashKey in the upper 32 bits and the 1-based index below; an empty offsets array allocates
   * nothing.
   */
  public void put(int hashKey, byte[] buf, ULONG[] offsets, FontList list) {
    int count = offsets.length;
    if (1 > count) {
      return;
    }
    if (null == this.keys) { this.keys = new long[10]; this.caches = new Reference[10]; this.manage = 10 << 16; }
    int capacity = this.manage >>> 16;
    long[] keys = this.keys;
    Reference[] refs = this.caches;
    int size = processQueue();
    // Widened to long so the shift keeps all 32 bits of hashKey: for hashKey 5 and i 0 the key is
    // 0x0000000500000001.
    long keyHigh = hashKey;
    entry:
    for (int i = 0; count > i; i++) {
      // upper 32 bits: font hash, lower 32 bits: index in the collection
      long key = keyHigh << 32 | (i + 1);
      for (int offset = 0; size > offset; offset++) {
        // A key already present gets a freshly parsed face in the same slot, and the count is
        // unchanged.
        if (key == keys[offset]) {
          OpenTypeKumihan font =
            new OpenTypeKumihan(buf, (int)offsets[i].get());
          list.addFontName(font);
          refs[offset] = new SoftReference<OpenTypeKumihan>(font, this.que);
          continue entry;
        }
      }
      // Full arrays double, copying only the live entries: capacity 10 holding 10 entries becomes
      // 20.
      if (capacity == size) {
        capacity <<= 1;
        long[] tmp = new long[capacity];
        System.arraycopy(keys, 0, tmp, 0, size);
        this.keys = keys = tmp;
        Reference[] tmpRef = new Reference[capacity];
        System.arraycopy(refs, 0, tmpRef, 0, size);
        this.caches = refs = tmpRef;
      }
      OpenTypeKumihan font =
        new OpenTypeKumihan(buf, (int)offsets[i].get());
      list.addFontName(font);
      refs[size] = new SoftReference<OpenTypeKumihan>(font, this.que);
      keys[size] = key;
      size++;
    }
    this.manage = capacity << 16 | size;
  }

  public void putOpenType(long key, OpenTypeKumihan font) {
    int currentStack = this.manage >>> 16;
    if (1 > currentStack) {
      long[] keys = this.keys = new long[10];
      Reference[] refs = this.caches = new Reference[10];
      keys[0] = key;
      refs[0] = new SoftReference<OpenTypeKumihan>(font, this.que);
      this.manage = 10 << 16 | 1;
      return;
    }
    int capacity = currentStack;
    int currentQsize = processQueue();
    long[] keys = this.keys;
    Reference[] refs = this.caches;
    if (0 < currentQsize) {
      for (int i = 0; currentQsize > i; i++) {
        if (key == keys[i]) {
          Reference removed = refs[i];
          // Clearing and enqueuing places the replaced reference on que, as a collected one would
          // be.
          removed.clear();
          removed.enqueue();
          refs[i] = new SoftReference<OpenTypeKumihan>(font, this.que);
          // refs[i] no longer holds removed, so this finds the first other slot that shared it,
          // such as a secKey slot written by add, and points it at the new reference too.
          for (int offset = 0; currentQsize > offset; offset++) {
            if (removed != refs[offset]) {
              continue;
            }
            refs[offset] = refs[i];
            break;
          }
          return;
        }
      }
    }
    if (capacity == currentQsize) {
      capacity <<= 1;
      long[] tmp = new long[capacity];
      System.arraycopy(keys, 0, tmp, 0, currentQsize);
      this.keys = keys = tmp;
      Reference[] tmpRef = new Reference[capacity];
      System.arraycopy(refs, 0, tmpRef, 0, currentQsize);
      this.caches = refs = tmpRef;
    }
    keys[currentQsize] = key;
    refs[currentQsize] =
      new SoftReference<OpenTypeKumihan>(font, this.que);
    this.manage = capacity << 16 | currentQsize + 1;
  }

  /**
   * Appends key, and secKey when isExistSecKey, without searching for an existing entry; both
   * slots share one soft reference, or null when isExistValue is false.
   */
  public void add(long key
    , long secKey, OpenTypeKumihan font
    , boolean isExistValue, boolean isExistSecKey) {

    int currentStack = this.manage >>> 16;
    if (1 > currentStack) {
      long[] keys = this.keys = new long[10];
      Reference[] refs = this.caches = new Reference[10];
      keys[0] = key;
      refs[0] = isExistValue ?
        new SoftReference<OpenTypeKumihan>(font, this.que) : null;
      if (true == isExistSecKey) {
        keys[1] = secKey;
        refs[1] = refs[0];
        this.manage = 10 << 16 | 2;
      } else {
        this.manage = 10 << 16 | 1;
      }
      return;
    }
    int capacity = currentStack;
    int currentQsize = processQueue();
    long[] keys;
    Reference[] refs;

    // The current arrays are kept only if a slot stays free after the append: capacity 10 with 8
    // entries and a pair to add fails 10 > 10, so the arrays double to 20.
    if (capacity != currentQsize &&
      capacity > (isExistSecKey ? currentQsize + 2 : currentQsize + 1)) {

      keys = this.keys;
      refs = this.caches;
    } else {
      capacity <<= 1;
      long[] tmp = new long[capacity];
      System.arraycopy(this.keys, 0, tmp, 0, currentQsize);
      this.keys = keys = tmp;

      Reference[] tmpRef = new Reference[capacity];
      System.arraycopy(this.caches, 0, tmpRef, 0, currentQsize);
      this.caches = refs = tmpRef;
    }

    keys[currentQsize] = key;
    refs[currentQsize] = isExistValue ?
      new SoftReference<OpenTypeKumihan>(font, this.que) : null;
    if (true == isExistSecKey) {
      currentQsize++;
      keys[currentQsize] = secKey;
      refs[currentQsize] = refs[currentQsize - 1];
    }
    this.manage = capacity << 16 | currentQsize + 1;
  }

  /**
   * Returns the live referent of the first slot matching key or secKey, or null with isGetInstance
   * set when that slot holds a null reference; a miss or a collected entry returns null.
   */
  public OpenTypeKumihan get(long key, long secKey) {
    int currentQsize = processQueue();
    if (1 > currentQsize) {
      return null;
    }
    long[] keys = this.keys;
    Reference[] refs = this.caches;
    // i advances only on a non-match; a match either returns or falls through to removal with i on
    // the matched slot.
    for (int i = 0; ; ) {
      long testKey = keys[i];
      Reference ref;
      if (key == testKey) {
        ref = refs[i];
        if (null == ref) {
          this.isGetInstance = true;
          return null;
        }
        OpenTypeKumihan returnValue =
            (OpenTypeKumihan) ref.get();
        if (null != returnValue) {
          this.isGetInstance = true;
          return returnValue;
        }
      } else {
        if (secKey != testKey) {
          if (currentQsize <= ++i) {
            break;
          }
          continue;
        }
        ref = refs[i];
        if (null == ref) {
          this.isGetInstance = true;
          return null;
        }
        OpenTypeKumihan returnValue =
            (OpenTypeKumihan) ref.get();
        if (null != returnValue) {
          this.isGetInstance = true;
          return returnValue;
        }
      }
      // the value was collected: drop every entry sharing the cleared reference
      remove:
      while (true) {
        // Shifts the tail over slot i, then repeats for any slot still holding the same cleared
        // reference: keys A,B,C,D with refs r0,r1,r1,r3 and r1 cleared at index 1 become A,C,D,
        // then A,D with count 2.
        if (i < --currentQsize) {
          int n = i + 1;
          int delta = currentQsize - i;
          System.arraycopy(keys, n, keys, i, delta);
          System.arraycopy(refs, n, refs, i, delta);
        }
        refs[currentQsize] = null;
        if (0 < currentQsize) {
          for (int offset = 0; currentQsize > offset; offset++) {
            if (ref != refs[offset]) {
              continue;
            }
            i = offset;
            continue remove;
          }
        }
        this.manage = this.manage >>> 16 << 16 | currentQsize;
        break;
      }
      break;
    }
    if (true == this.isGetInstance) {
      this.isGetInstance = false;
    }
    return null;
  }

  @Override
  public int getLength() {
    return processQueue();
  }

  protected int currentStack() {
    return this.manage >>> 16;
  }

  /**
   * Returns the internal array itself; slots past the live count can still hold keys left behind
   * by removal in get.
   */
  protected long[] keys() {
    return this.keys;
  }

  protected Reference[] caches() {
    return this.caches;
  }

  protected ReferenceQueue<OpenTypeKumihan> que() {
    return this.que;
  }

}
