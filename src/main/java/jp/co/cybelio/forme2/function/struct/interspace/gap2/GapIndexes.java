package jp.co.cybelio.forme2.function.struct.interspace.gap2;

import java.util.Arrays;

/* package */final class GapIndexes {

	private int[] indexes;

	// 上位16ビット:容量、下位16ビット:要素数
	private int indexesManage;

	protected GapIndexes() {
	}

	protected GapIndexes(int box1) {
		this.indexes = new int[box1];
		this.indexesManage = box1 << 16;
	}

	// ------------------------------------------------------------------------

	public void add(int block) {
		int buffer;
		int newBuffer;
		int indexes_count = this.indexesManage;
		if (0 == indexes_count) {
			newBuffer = 10;
			buffer = 0;
			indexes = new int[newBuffer];
		} else {
			newBuffer = indexes_count >>> 16;
			buffer = indexes_count << 16 >>> 16;
			if (newBuffer == buffer) {
				newBuffer = newBuffer << 1;
				int[] newItem = new int[newBuffer];
				System.arraycopy(indexes, 0, newItem, 0, buffer);
				indexes = newItem;
			}
		}
		indexes[buffer] = block;
		indexesManage = newBuffer << 16 | ++buffer;
	}

	public int get(int buffer) {
		return indexes[buffer];
	}

	public void remove(int index) {
		int[] buffer = indexes;
		int indexes_count = indexesManage;
		int newBuffer = indexes_count << 16 >>> 16;
		for (int i = 0; newBuffer > i; ++i) {
			if (index == buffer[i]) {
				if (i < --newBuffer) {
					System.arraycopy(buffer, i + 1, buffer, i, newBuffer - i);
				}
				indexesManage = indexes_count >>> 16 << 16 | newBuffer;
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
