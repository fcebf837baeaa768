/*
 * Keeps a growable list of ints whose capacity and count share one int field, with capacity in the
 * upper 16 bits and count in the lower 16. add doubles the array when it is full, and remove
 * deletes the first entry equal to its argument, shifting later entries left.
 */
package jp.co.cybelio.forme2.function.struct.interspace.gap2;

import java.util.Arrays;

/* package */final class GapIndexes {

	private int[] indexes;

	// 上位16ビット:容量、下位16ビット:要素数
	private int indexesManage;

	protected GapIndexes() {
	}

	protected GapIndexes(int capacity) {
		this.indexes = new int[capacity];
		// With capacity 10 the field becomes 10 << 16 = 655360 with count 0, while a capacity of 0
		// leaves it 0, so the first add allocates 10 slots.
		this.indexesManage = capacity << 16;
	}

	// ------------------------------------------------------------------------

	public void add(int block) {
		int count;
		int capacity;
		int manage = this.indexesManage;
		if (0 == manage) {
			capacity = 10;
			count = 0;
			indexes = new int[capacity];
		} else {
			capacity = manage >>> 16;
			count = manage << 16 >>> 16;
			if (capacity == count) {
				capacity = capacity << 1;
				int[] newItem = new int[capacity];
				System.arraycopy(indexes, 0, newItem, 0, count);
				indexes = newItem;
			}
		}
		indexes[count] = block;
		indexesManage = capacity << 16 | ++count;
	}

	public int get(int index) {
		return indexes[index];
	}

	public void remove(int index) {
		int[] buffer = indexes;
		int manage = indexesManage;
		int count = manage << 16 >>> 16;
		for (int i = 0; count > i; ++i) {
			if (index == buffer[i]) {
				if (i < --count) {
					System.arraycopy(buffer, i + 1, buffer, i, count - i);
				}
				indexesManage = manage >>> 16 << 16 | count;
				break;
			}
		}
	}

	public int size() {
		return indexesManage << 16 >>> 16;
	}

	@Override
	public String toString() {
		int size = indexesManage << 16 >>> 16;
		int[] array = new int[size];
		System.arraycopy(indexes, 0, array, 0, size);
		return Arrays.toString(array);
	}
}
