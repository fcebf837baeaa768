/*
 * Provides two FontInfoList implementations and forwards each interface call, after processSync(),
 * to the one getSelector() returns. The createSelector version grows its arrays in place by
 * doubling and packs capacity and count into one int per list. The createAtomicSelector version
 * starts from a copy of the first selector's contents. Its put and loadFont build new arrays and
 * assign them to volatile fields. Both versions skip a font name whose hash is already stored, so
 * the first FontFileInfo registered for that hash is the one kept.
 */
package jp.co.cybelio.forme.font.ttf.metrics;

import java.util.Collection;
import java.util.Iterator;

import jp.co.cybelio.forme.font.ttf.loader.FontLoader;
import jp.co.cybelio.forme.font.ttf.path.FontFileInfo;
import jp.co.cybelio.forme.font.ttf.path.FontList;
import jp.co.cybelio.forme2.util.misc.Atomic;

final class FontInfoListVariant extends Atomic.AccessSelector<FontInfoList>
  implements FontInfoList {

  @Override
  protected FontInfoList createSelector() {
    return new FontInfoList() {

      private String[] fontPathList;
      // Capacity in the upper 16 bits and count in the lower 16, like fontKVManage for hashKeys
      // and infoValues; zero means nothing is allocated yet.
      private int fontPathListManage;
      private int[] hashKeys;
      private FontFileInfo[] infoValues;
      private int fontKVManage;

      // Adds the pair unless the hash is already stored, in which case the stored FontFileInfo
      // stays and the new one is dropped.
      @Override
      public void put(int hashKey, FontFileInfo fontInfo) {
        int kvCurrentInfo = this.fontKVManage;
        // Low 16 bits: for fontKVManage (20 << 16) | 11 the count is 11, and the capacity read
        // below is 20.
        int keyvalueSize = kvCurrentInfo << 16 >>> 16;
        // Zero means no arrays exist yet, so the first entry starts them at capacity 10.
        if (0 == kvCurrentInfo) {
          int capacity = 10;
          int[] hashKeys = this.hashKeys = new int[capacity];
          hashKeys[0] = hashKey;
          FontFileInfo[] infoValues = this.infoValues =
              new FontFileInfo[capacity];
          infoValues[0] = fontInfo;
          this.fontKVManage = capacity << 16 | 1;
          return;
        }
        int[] hashKeys = this.hashKeys;
        if (0 < keyvalueSize) {
          for (int i = 0; keyvalueSize > i; i++) {
            if (hashKey == hashKeys[i]) {
              return;
            }
          }
        }
        int capacity = kvCurrentInfo >>> 16;
        int[] newKeys;
        FontFileInfo[] infoValues;
        // Doubling copies only the live entries into fresh arrays, so a full capacity of 10
        // becomes 20.
        if (capacity == keyvalueSize) {
          capacity <<= 1;
          newKeys = new int[capacity];
          infoValues = new FontFileInfo[capacity];
          System.arraycopy(hashKeys, 0, newKeys, 0, keyvalueSize);
          System.arraycopy(this.infoValues, 0, infoValues, 0, keyvalueSize);
          this.hashKeys = hashKeys = newKeys;
          this.infoValues = infoValues;
        } else {
          infoValues = this.infoValues;
        }
        hashKeys[keyvalueSize] = hashKey;
        infoValues[keyvalueSize] = fontInfo;
        this.fontKVManage = capacity << 16 | keyvalueSize + 1;
      }

      @Override
      public int size() {
        return this.fontKVManage << 16 >>> 16;
      }

      @Override
      public int stack() {
        return this.fontKVManage >>> 16;
      }

      @Override
      public int[] hashKeys() {
        return this.hashKeys;
      }

      @Override
      public FontFileInfo[] fontFileInfos() {
        return this.infoValues;
      }

      @Override
      public void loadFont(FontList list, String libPath, String[] fileNames) {
        String[] fontPaths = this.fontPathList;
        final String JAR_PREFIX = "jar://";
        StringBuilder builder = new StringBuilder(256);
        int[] hashKeys = this.hashKeys;
        int pathManage = this.fontPathListManage;
        int capacity = pathManage >>> 16;
        int fnSize = pathManage << 16 >>> 16;
        // kvSize and hashKeys are read once, so the skip check below sees only keys stored before
        // this call; put still rejects repeats added during it.
        int kvSize = this.fontKVManage << 16 >>> 16;
        for (String fileName : fileNames) {
          FontList fl = new FontList();
          if (capacity == fnSize) {
            // Capacity 0 means no path array exists yet, so one of length 10 is made.
            if (1 > capacity) {
              capacity = 10;
              fontPaths = this.fontPathList = new String[capacity];
            } else {
              capacity <<= 1;
              String[] tmp = this.fontPathList =
                  new String[capacity];
              if (0 < fnSize) {
                System.arraycopy(fontPaths, 0, tmp, 0, fnSize);
                fontPaths = tmp;
              }
            }
          }
          fontPaths[fnSize++] = fileName;
          boolean isJar = fileName.startsWith(JAR_PREFIX);
          FontLoader.loadFontName(fl
            , true != isJar ? libPath + fileName : fileName.substring(6)
            , isJar);
          Collection<String[]> fonts = fl.getAllFontList();

          list.addInheritAll(fl);
          int fileIndex = 0;
          String[] lastFont = null;
          itr:
            for (Iterator<String[]> itr = fonts.iterator(); itr.hasNext();) {
            String[] familyNames = itr.next();
            // fileIndex counts distinct array objects by identity, starting at 1, so consecutive
            // repeats of the same array share an index.
            if (familyNames != lastFont) {
              lastFont = familyNames;
              fileIndex++;
            }
            for (String fontName : familyNames) {
              if (null == fontName) {
                continue;
              }
              int hashCode = fontName.hashCode();
              for (int j = 0; kvSize > j; j++) {
                if (hashCode == hashKeys[j]) {
                  // A name of this array that is already stored skips all remaining names of the
                  // array, not just this one.
                  continue itr;
                }
              }
              // builder is reused and emptied after each entry; for libPath /fonts/ and a.ttc the
              // stored path is /fonts/a.ttc.
              put(fontName.hashCode(),
                new FontFileInfo(builder.append(true != isJar ? libPath : "").append(fileName)
                  .toString(), fileIndex));
              builder.setLength(0);
            }
          }//itr
        }//fileName
        this.fontPathListManage = capacity << 16 | fnSize;
      }

      @Override
      public String[] _pathList() {
        return this.fontPathList;
      }

      @Override
      public int _pathListCurrentSize() {
        return this.fontPathListManage << 16 >>> 16;
      }

      @Override
      public int _pathListStackSize() {
        return this.fontPathListManage >>> 16;
      }
    };
  }

  /**
   * Snapshots the current selector into volatile fields whose arrays are exactly as long as their
   * counts, which is why size() and stack() return the same value.
   */
  @Override
  protected FontInfoList createAtomicSelector() {
    final FontInfoList selector = getSelector();
    return new FontInfoList() {

      private volatile String[] fontPathList;
      private volatile int fontPathListSize;
      private volatile int[] hashKeys;
      private volatile FontFileInfo[] infoValues;
      private volatile int size;

      {
        // Arrays with spare capacity are trimmed to the count, and full ones are taken as they
        // are, shared with the selector; an empty selector leaves the fields null and zero.
        int oldSize = selector.size();
        if (0 < oldSize) {
          if (selector.stack() != oldSize) {
            int[] tmp = new int[oldSize];
            System.arraycopy(selector.hashKeys(), 0, tmp, 0, oldSize);
            setKeys(tmp);
            FontFileInfo[] fi = new FontFileInfo[oldSize];
            System.arraycopy(selector.fontFileInfos(), 0, fi, 0, oldSize);
            setInfos(fi);
          } else {
            setKeys(selector.hashKeys());
            setInfos(selector.fontFileInfos());
          }
          setSize(oldSize);
        }

        int oldPathSize = selector._pathListCurrentSize();
        if (0 < oldPathSize) {
          if (selector._pathListStackSize() != oldPathSize) {
            String[] tmp = new String[oldPathSize];
            System.arraycopy(selector._pathList(), 0, tmp, 0, oldPathSize);
            setPaths(tmp);
          } else {
            setPaths(selector._pathList());
          }
          setPathSize(oldPathSize);
        }
      }

      private void setKeys(int[] keys) {
        this.hashKeys = keys;
      }
      private void setInfos(FontFileInfo[] infos) {
        this.infoValues = infos;
      }
      private void setSize(int size) {
        this.size = size;
      }
      private void setPaths(String[] paths) {
        this.fontPathList = paths;
      }
      private void setPathSize(int size) {
        this.fontPathListSize = size;
      }

      @Override
      public void loadFont(FontList list, String libPath, String[] fileNames) {
        String[] fontPaths = this.fontPathList;
        final String JAR_PREFIX = "jar://";
        StringBuilder builder = new StringBuilder(256);
        int[] hashKeys = this.hashKeys;
        int oldPathSize = this.fontPathListSize;
        int fnSize = oldPathSize;
        // Published path arrays are exactly full, so capacity starts equal to the count and the
        // first file always moves the paths into a new local array.
        int capacity = fnSize;
        int kvSize = this.size;
        for (String fileName : fileNames) {
          FontList fl = new FontList();
          if (capacity == fnSize) {
            if (1 > capacity) {
              capacity = 10;
              fontPaths = new String[capacity];
            } else {
              capacity <<= 1;
              String[] tmp = new String[capacity];
              if (0 < fnSize) {
                System.arraycopy(fontPaths, 0, tmp, 0, fnSize);
                fontPaths = tmp;
              }
            }
          }
          fontPaths[fnSize++] = fileName;
          boolean isJar = fileName.startsWith(JAR_PREFIX);
          FontLoader.loadFontName(fl
            , true != isJar ? libPath + fileName : fileName.substring(6)
            , isJar);
          Collection<String[]> fonts = fl.getAllFontList();

          list.addInheritAll(fl);
          int fileIndex = 0;
          String[] lastFont = null;
          itr:
            for (Iterator<String[]> itr = fonts.iterator(); itr.hasNext();) {
            String[] familyNames = itr.next();
            if (familyNames != lastFont) {
              lastFont = familyNames;
              fileIndex++;
            }
            for (String fontName : familyNames) {
              if (null == fontName) {
                continue;
              }
              int hashCode = fontName.hashCode();
              for (int j = 0; kvSize > j; j++) {
                if (hashCode == hashKeys[j]) {
                  continue itr;
                }
              }
              put(fontName.hashCode(),
                new FontFileInfo(builder.append(true != isJar ? libPath : "").append(fileName)
                  .toString(), fileIndex));
              builder.setLength(0);
            }
          }//itr
        }//fileName
        // The path list is published only if files were added, trimmed to fnSize unless the local
        // array is exactly full, with the count set after the array.
        if (0 < fnSize && oldPathSize != fnSize) {
          if (capacity != fnSize) {
            String[] tmp = new String[fnSize];
            System.arraycopy(fontPaths, 0, tmp, 0, fnSize);
            setPaths(tmp);
          } else {
            setPaths(fontPaths);
          }
          setPathSize(fnSize);
        }
      }

      @Override
      public String[] _pathList() {
        return this.fontPathList;
      }

      @Override
      public int _pathListCurrentSize() {
        return this.fontPathListSize;
      }

      @Override
      public int _pathListStackSize() {
        return this.fontPathListSize;
      }

      // Copy-on-write: with 3 stored keys, new arrays of length 4 receive the old entries and the
      // new one, and size is assigned last, after both arrays.
      @Override
      public void put(int hashKey, FontFileInfo fontInfo) {
        int[] hashKeys = this.hashKeys;
        int oldSize = this.size;
        if (0 < oldSize) {
          for (int i = 0; oldSize > i; i++) {
            if (hashKey == hashKeys[i]) {
              return;
            }
          }
        }
        int capacity = oldSize + 1;
        int[] newKeys = new int[capacity];
        FontFileInfo[] infoValues = new FontFileInfo[capacity];
        if (0 < oldSize) {
          System.arraycopy(hashKeys, 0, newKeys, 0, oldSize);
          System.arraycopy(this.infoValues, 0, infoValues, 0, oldSize);
        }

        newKeys[oldSize] = hashKey;
        infoValues[oldSize] = fontInfo;
        setKeys(newKeys);
        setInfos(infoValues);
        setSize(capacity);
      }

      @Override
      public int size() {
        return this.size;
      }

      @Override
      public int stack() {
        return this.size;
      }

      @Override
      public int[] hashKeys() {
        return this.hashKeys;
      }

      @Override
      public FontFileInfo[] fontFileInfos() {
        return this.infoValues;
      }
    };
  }


  /**
   * Each delegating method calls processSync() before forwarding to the selector that
   * getSelector() returns.
   */
  @Override
  public void put(int hashKey, FontFileInfo fontInfo) {
    processSync();
    getSelector().put(hashKey, fontInfo);
  }

  @Override
  public int size() {
    processSync();
    return getSelector().size();
  }

  @Override
  public int stack() {
    processSync();
    return getSelector().stack();
  }

  @Override
  public int[] hashKeys() {
    processSync();
    return getSelector().hashKeys();
  }

  @Override
  public FontFileInfo[] fontFileInfos() {
    processSync();
    return getSelector().fontFileInfos();
  }

  @Override
  public void loadFont(FontList list, String libPath, String[] fileNames) {
    processSync();
    getSelector().loadFont(list, libPath, fileNames);
  }

  /**
   * The path readers answer null and 0 here instead of forwarding to a selector.
   */
  @Override
  public String[] _pathList() {
    return null;
  }

  @Override
  public int _pathListCurrentSize() {
    return 0;
  }

  @Override
  public int _pathListStackSize() {
    return 0;
  }

}
