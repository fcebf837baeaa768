/*
 * Declares a store of FontFileInfo values keyed by int font-name hashes, a loadFont that fills it
 * from font files, and readers for size, capacity and recorded paths.
 */
package jp.co.cybelio.forme.font.ttf.metrics;

import jp.co.cybelio.forme.font.ttf.path.FontFileInfo;
import jp.co.cybelio.forme.font.ttf.path.FontList;

interface FontInfoList {
  public void put(int hashKey, FontFileInfo fontFileInfo);
  public int size();
  public int stack();
  public int[] hashKeys();
  public FontFileInfo[] fontFileInfos();
  public void loadFont(FontList list, String libPath, String[] fileNames);
  public String[] _pathList();
  public int _pathListCurrentSize();
  public int _pathListStackSize();
}
