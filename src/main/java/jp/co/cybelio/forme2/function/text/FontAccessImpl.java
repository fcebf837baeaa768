/*
 * Font cache with the same lookup as FontAccessAtomic, but edited in place without locking. The
 * inherited manage int packs the array capacity in its upper 16 bits and the entry count in its
 * lower 16, and keys, styles, sizes and caches are parallel arrays. getFont and put purge
 * collected SoftReferences through FormeFont.processQueue before working. getStackSize,
 * getHashKeys and getCaches expose the raw state for building a FontAccessAtomic.
 */
package jp.co.cybelio.forme2.function.text;

import java.awt.Font;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * GC用キャッシュマップです。
 *
 */
final class FontAccessImpl extends Atomic.AtomiclessAbstractMap<int[], Reference<Font>> implements Atomic.CacheMap<Font>, Atomic.Creator<Font>, FontAccess {

	protected final ReferenceQueue<Font> que = new ReferenceQueue<Font>();
	protected int[] styles;
	protected float[] sizes;
	
	public Font getFont(final int styleId, final int style, final float size) {
		final int[] keys = this.keys, styles = this.styles;
		final float[] sizes = this.sizes;
		final Reference<Font>[] _caches = this.caches;
		final int manage = this.manage;
		int len = FormeFont.processQueue(que, keys, sizes, styles, _caches, (manage << 16) >>> 16);
		Font font = null;
		if(0 < len) {
			int i = 0;
			do {
				if(styleId == keys[i] && size == sizes[i] && style == styles[i]) {
					// A cleared hit is removed by shifting later entries down one slot and nulling
					// the freed reference slot; font stays null.
					if(null == (font = _caches[i].get())) {
						if(i < --len) {
							final int fromIndex = i + 1, moveLength = len - i;
							System.arraycopy(keys, fromIndex, keys, i, moveLength);
							System.arraycopy(sizes, fromIndex, sizes, i, moveLength);
							System.arraycopy(styles, fromIndex, styles, i, moveLength);
							System.arraycopy(_caches, fromIndex, _caches, i, moveLength);							
						}
						_caches[len] = null;
					}
					break;
				}
			} while(len > ++i);
		}

		// The capacity bits are kept and only the count is rewritten.
		this.manage = ((manage >>> 16) << 16) | len;

		return font;
	}

	public void put(final int styleId, final int style, final float size, final Font font) {
		int top = (manage >>> 16), bottom;
		// The first put allocates five slots and records capacity 5 and count 1.
		if(1 > top) {
			keys = new int[bottom = 5];
			keys[0] = styleId;
			styles = new int[bottom = 5];
			styles[0] = style;
			sizes = new float[bottom = 5];
			sizes[0] = size;
			caches = new Reference[bottom = 5];
			caches[0] = new SoftReference<Font>(font, que);

			this.manage = ((top = 5) << 16) | 1;
			return;
		}
		
		final int[] keys = this.keys, styles = this.styles;
		final float[] sizes = this.sizes;
		final Reference<Font>[] _caches = this.caches;
		bottom = FormeFont.processQueue(que, keys, sizes, styles, _caches, (manage << 16) >>> 16);
		// Full arrays double. With capacity 5 and 5 live entries, the arrays grow to 10, the font
		// goes to index 5 and manage becomes 10 << 16 | 6.
		if(top == bottom) {
			final int[] _refKeys = new int[top <<= 1];
			System.arraycopy(keys, 0, _refKeys, 0, bottom);
			this.keys = _refKeys;
			final int[] _refStyles = new int[top];
			System.arraycopy(styles, 0, _refStyles, 0, bottom);
			this.styles = _refStyles;
			final float[] _refSizes = new float[top];
			System.arraycopy(sizes, 0, _refSizes, 0, bottom);
			this.sizes = _refSizes;
			final Reference<Font>[] _newCaches = new Reference[top];
			System.arraycopy(_caches, 0, _newCaches, 0, bottom);
			this.caches = _newCaches;
		}
		
		this.keys[bottom] = styleId;
		this.styles[bottom] = style;
		this.sizes[bottom] = size;
		this.caches[bottom] = new SoftReference<Font>(font, que);
		
		this.manage = (top << 16) | (bottom + 1);

	}

	@Deprecated
	public void put(int hashCode, Font instance) {	}

	@Deprecated
	public Font getCache(int hashCode) {
		return null;
	}

	@Deprecated
	public Reference<Font> newInstance(Font arg, ReferenceQueue<Font> queue) {
		return null;
	}
	
	/**
	 * Capacity, which FontAccessAtomic compares with the count to decide whether to copy the
	 * arrays.
	 */
	protected int getStackSize() {
		return manage >>> 16;
	}
	
	protected int[] getHashKeys() {
		return keys;
	}
	
	protected Reference<Font>[] getCaches() {
		return caches;
	}

}
