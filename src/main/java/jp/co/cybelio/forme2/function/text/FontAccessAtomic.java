/*
 * Thread-shared copy of the font cache built from a FontAccessImpl. Fonts are held through
 * SoftReferences on the same reference queue, and each entry is found by style id, style and size
 * kept in parallel arrays. Every change in getFont and put runs under the inherited mutex. Each
 * first lets FormeFont.processQueue drop collected entries, then builds new arrays and installs
 * all of them with the setters, so the parallel arrays are swapped together.
 */
package jp.co.cybelio.forme2.function.text;

import java.awt.Font;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * 不変キャッシュマップです。
 *
 */
final class FontAccessAtomic extends Atomic.AtomicAbstractCacheMap<int[], Font> implements Atomic.CacheMap<Font>, Atomic.Creator<Font>, FontAccess {

	/**
	 * Parallel to the access keys and the reference array: index i of each describes one cached
	 * font.
	 */
	private volatile int[] styles;
	private volatile float[] sizes;
	
	private int[] getStyles() {
		return styles;
	}
	
	private void setStyles(final int[] styles) {
		this.styles = styles;
	}
	
	private float[] getSizes() {
		return sizes;
	}
	
	private void setSizes(final float[] sizes) {
		this.sizes = sizes;
	}

	/**
	 * Arrays longer than the live count are copied down to that count; when capacity equals the
	 * count, the source's own arrays are reused. An empty source leaves every array field at its
	 * default.
	 */
	protected FontAccessAtomic(FontAccessImpl nodes, FormeFont converter) {
		super(nodes.que, converter);
		final int max = nodes.getLength();
		
		if(1 > max) {
			return;
		}
		
		if(nodes.getStackSize() != max) {
			final int[] newKeys = new int[max];
			System.arraycopy(nodes.getHashKeys(), 0, newKeys, 0, max);
			setAccessKeys(newKeys);
			final int[] newStyles = new int[max];
			System.arraycopy(nodes.styles, 0, newStyles, 0, max);
			setStyles(newStyles);
			final float[] newSizes = new float[max];
			System.arraycopy(nodes.sizes, 0, newSizes, 0, max);
			setSizes(newSizes);
			final Reference<Font>[] ref = new Reference[max];
			System.arraycopy(nodes.getCaches(), 0, ref, 0, max);
			setArray(ref);
		} else {
			setAccessKeys(nodes.getHashKeys());
			setStyles(nodes.styles);
			setSizes(nodes.sizes);
			setArray(nodes.getCaches());
		}
		
		setLength(max);
	}
	
	@Override
	protected int[] newAccessInstance(int length) {
		return null;
	}

	/* (非 Javadoc)
	 * @see jp.co.cybelio.forme2.function.text.FontAccess#getFont(int, int, float)
	 */
	public Font getFont(final int styleId, final int style, final float size) {
		final Object mutex =  this.mutex;
		synchronized(mutex) {
			final int[] keys = getAccessKeys(), styles = getStyles();
			final float[] sizes = getSizes();
			final Reference<Font>[] _caches = getArray();
			final int length = getLength();

			// len is the count left after purging collected references.
			int len = FormeFont.processQueue(que, keys, sizes, styles, _caches, length);

			if(0 < len) {
				for(int i = 0;;) {
					// All three keys must match, and size is compared exactly as a float.
					if(styleId == keys[i] && size == sizes[i] && style == styles[i]) {
						final Font font = _caches[i].get();
						final int[] _newKeys;
						final float[] _newSizes;
						final int[] _newStyles;
						final Reference<Font>[] _newArray;

						// A hit whose font was cleared is dropped, so the new arrays take the
						// entries before i and after i. For len 3 and a hit at i = 1, len falls to
						// 2 and the arrays keep entries 0 and 2; if none remain, the arrays become
						// null with length 0.
						if(null == font) {
							if(1 > --len) {
								_newArray = null;
								_newKeys = null;
								_newStyles = null;
								_newSizes = null;
							} else {
								_newArray = new Reference[len];
								_newKeys = new int[len];
								_newStyles = new int[len];
								_newSizes = new float[len];

								if(0 < i) {
									System.arraycopy(keys, 0, _newKeys, 0, i);
									System.arraycopy(styles, 0, _newStyles, 0, i);
									System.arraycopy(sizes, 0, _newSizes, 0, i);
									System.arraycopy(_caches, 0, _newArray, 0, i);
								}
								if(0 < len - i) {
									final int fromIndex = i + 1, moveLength = len - i;
									System.arraycopy(keys, fromIndex, _newKeys, i, moveLength);
									System.arraycopy(styles, fromIndex, _newStyles, i, moveLength);
									System.arraycopy(sizes, fromIndex, _newSizes, i, moveLength);
									System.arraycopy(_caches, fromIndex, _newArray, i, moveLength);
								}
							}

						} else {
							// A live hit still rebuilds the arrays at len, so purged entries leave
							// the stored state too.
							_newArray = new Reference[len];
							_newKeys = new int[len];
							_newStyles = new int[len];
							_newSizes = new float[len];
							System.arraycopy(keys, 0, _newKeys, 0, len);
							System.arraycopy(styles, 0, _newStyles, 0, len);
							System.arraycopy(sizes, 0, _newSizes, 0, len);
							System.arraycopy(_caches, 0, _newArray, 0, len);
						}

						setAccessKeys(_newKeys);
						setStyles(_newStyles);
						setSizes(_newSizes);
						setArray(_newArray);
						setLength(len);

						return font;
					}

					if(len <= ++i) {
						break;
					}
				}
			}
			// With no hit, only the length is corrected, and only when purging shrank it.
			if(length != len) {
				setLength(len);
			}

			return null;
		}
	}


	/* (非 Javadoc)
	 * @see jp.co.cybelio.forme2.function.text.FontAccess#put(int, int, float, java.awt.Font)
	 */
	public void put(int styleId, int style, float size, Font font) {
		final Object mutex =  this.mutex;
		synchronized(mutex) {
			final int orgMax = getLength(), max;
			final int[] newKeys, newStyles;
			final float[] newSizes;
			final Reference<Font>[] newArray;

			// An empty cache starts with one-slot arrays, and max stays 0 as the index of the new
			// entry.
			if(1 > orgMax) {
				max = orgMax;
				newArray = new Reference[1];
				newKeys = new int[1];
				newStyles = new int[1];
				newSizes = new float[1];
			} else {
				final int[] keys = getAccessKeys(), styles = getStyles();
				final float[] sizes = getSizes();
				final Reference<Font>[] _caches = getArray();

				// 回収済みの参照を除いた件数
				max = FormeFont.processQueue(que, keys, sizes, styles, _caches, orgMax);
				// The arrays grow by exactly one slot per put, and existing equal keys are not
				// searched. With 4 entries of which one was collected, max is 3 and the new font
				// lands at index 3 of 4-slot arrays.
				final int len = max + 1;
				newArray = new Reference[len];
				System.arraycopy(_caches, 0, newArray, 0, max);
				newKeys = new int[len];
				System.arraycopy(keys, 0, newKeys, 0, max);
				newStyles = new int[len];
				System.arraycopy(styles, 0, newStyles, 0, max);
				newSizes = new float[len];
				System.arraycopy(sizes, 0, newSizes, 0, max);
			}
			
			newKeys[max] = styleId;
			newStyles[max] = style;
			newSizes[max] = size;
			newArray[max] = new SoftReference<Font>(font, que);

			setAccessKeys(newKeys);
			setStyles(newStyles);
			setSizes(newSizes);
			setArray(newArray);
			setLength(max + 1);
		}
	}

	@Deprecated
	public void put(int hashCode, Font instance) {	}

	public Font getCache(int hashCode) {
		return null;
	}

	public Reference<Font> newInstance(Font arg, ReferenceQueue<Font> queue) {
		return null;
	}

}
