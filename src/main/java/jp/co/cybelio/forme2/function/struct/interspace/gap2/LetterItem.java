/*
 * Stores a resizable list of two-element double arrays read as x,y pairs, with capacity in the
 * upper 32 bits and count in the lower 32 bits of one long. incrementSize appends one zeroed pair,
 * adjustSize sets the length, and the coordinate accessors all go through indexAt. The inherited
 * get always throws and size returns -1, so length gives the real count.
 */
package jp.co.cybelio.forme2.function.struct.interspace.gap2;

import jp.co.cybelio.forme2.util.misc.AbstractList;

public class LetterItem extends
		AbstractList<double[]> implements Cloneable {

	private double[][] buffer;

	// 上位32ビット:容量、下位32ビット:要素数
	private long bufferManage;

	protected LetterItem() {
	}

	// ------------------------------------------------------------------------

	protected void incrementSize() {
		long bufferManage = this.bufferManage;
		double[][] buffer;
		int capacity;
		int count;
		// A zero field means nothing has been allocated yet, so the first call starts with 10
		// slots.
		if (0L == bufferManage) {
			this.buffer = buffer = new double[10][];
			capacity = 10;
			count = 0;
		} else {
			buffer = this.buffer;
			capacity = (int) (bufferManage >>> 32);
			count = (int) (bufferManage << 32 >>> 32);
			if (capacity == count) {
				capacity = capacity << 1;
				double[][] newBuffer = new double[capacity][];
				System.arraycopy(buffer, 0, newBuffer, 0, count);
				buffer = newBuffer;
				this.buffer = newBuffer;
			}
		}
		buffer[count] = new double[2];
		this.bufferManage = (long) capacity << 32 | count + 1;
	}

	protected void adjustSize(int resize) {
		double[][] buffer = this.buffer;
		int old = (int) (bufferManage << 32 >>> 32);
		while (resize < old) {
			old--;
			buffer[old] = null;
		}
		// Growth reallocates to exactly resize even when the capacity would fit: count 4, capacity
		// 10 and resize 6 give a 6-slot array, new pairs in slots 4 and 5, and the field set to 6
		// << 32 | 6.
		if (resize > old) {
			if (1 > old) {
				buffer = this.buffer = new double[resize][];
			} else {
				double[][] newItem = new double[resize][];
				System.arraycopy(buffer, 0, newItem, 0, old);
				buffer = newItem;
				this.buffer = newItem;
			}
			while (resize > old) {
				buffer[old] = new double[2];
				old++;
			}
			bufferManage = (long) resize << 32 | resize;
		} else {
			bufferManage = bufferManage >>> 32 << 32 | resize;
		}
	}

	// ------------------------------------------------------------------------

	public double[] indexAt(int index) {
		// An index outside 0..count-1 falls through to get, which throws
		// ArrayIndexOutOfBoundsException.
		if (((int) (bufferManage << 32 >>> 32)) > index && 0 <= index) {
			return buffer[index];
		}
		return get(index);
	}

	public double getX(int index) {
		return indexAt(index)[0];
	}

	public double getY(int index) {
		return indexAt(index)[1];
	}

	public void setXY(int index, double x, double y) {
		double[] item = indexAt(index);
		item[0] = x;
		item[1] = y;
	}

	public void setX(int index, double x) {
		double[] item = indexAt(index);
		item[0] = x;
	}

	public void setY(int index, double y) {
		double[] item = indexAt(index);
		item[1] = y;
	}

	public void addX(int index, double x) {
		double[] item = indexAt(index);
		item[0] += x;
	}

	public void addY(int index, double y) {
		double[] item = indexAt(index);
		item[1] += y;
	}

	public int length() {
		return (int) (bufferManage << 32 >>> 32);
	}

	@Override
	@Deprecated
	public double[] get(int index) {
		throw new ArrayIndexOutOfBoundsException(index);
	}

	@Override
	@Deprecated
	public int size() {
		return -1;
	}

	@Override
	public Object clone() {
		return null;
	}

	/**
	 * Replaces the current contents rather than appending to them; the pair arrays are shared with
	 * item, not copied, so later setX calls on either list change both.
	 */
	protected void addAll(LetterItem item) {
		int count = (int) (item.bufferManage << 32 >>> 32);
		double[][] newItem = new double[count][];
		this.bufferManage = (long) count << 32 | count;
		if (0 < count) {
			System.arraycopy(item.buffer, 0, newItem, 0, count);
		}
		this.buffer = newItem;
	}
}
