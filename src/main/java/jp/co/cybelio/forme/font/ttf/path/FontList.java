package jp.co.cybelio.forme.font.ttf.path;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

import jp.co.cybelio.forme.font.FontNameAWT;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.util.misc.AbstractList;
import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * フォントファミリ名を取得、セットする
 */
public final class FontList extends Atomic.AccessSelector<FontList_JA_EN> {

	public FontList() {
		super();
	}

	/**
	 * 新しく登録するフォントファミリ名が現存するものと重複した場合、追加されない
	 * @param font
	 */
	public void addFontName(OpenTypeKumihan font) {
		String[] availableList = font.getFamilyNames();
		if (null != availableList) {
			// The value 2 marks a Japanese family and is also the number of slots it takes in
			// add(). The value 1 is one slot.
			byte isJp = (byte) (true == font.isJapaneseFont() ? 2 : 1);
			synchronized (this) {
				processSync();
				getSelector().add(availableList, isJp);
			}
		}
	}

	/**
	 * 格納されているすべての和文、欧文フォントからなるコレクションを返す。
	 *
	 * @return
	 */
	public Collection<String[]> getAllFontList() {
		Collection<String[]> collection;
		synchronized (this) {
			processSync();
			collection = getSelector().getIterableCollection();
		}
		return collection;
	}

	public void addInheritAll(FontList selector) {
		synchronized (this) {
			processSync();
			getSelector().addInheritAll(selector.getSelector());
		}
	}

	/**
	 * フォントファミリ名一覧を返す
	 *
	 * @param isJpFontList
	 *            true: 日本語フォントファミリ / false: 欧文フォントファミリ
	 *
	 * @return String[] フォントリスト文字列配列
	 */
	public String[] getFontList(boolean isJpFontList) {
		String[] availableList;
		synchronized (this) {
			processSync();
			FontList_JA_EN selector = getSelector();
			BitSet typeList = selector.getTypes();
			int size = selector.getSize();
			int length = 0;
			for (int i = 0; size > i; i ++ ) {
				// Only the first slot of a Japanese entry has its bit set. Its second slot is
				// unset, so Japanese families appear once in each list.
				if (typeList.get(i) == isJpFontList) {
					++ length;
				}
			}
			// The length is counted before names are checked, so a family with no non-null
			// candidate leaves a null at the end of the array.
			availableList = new String[length];
			String[][] familyNames = selector.getFamilyNames();
			int index = 0;
			for (int i = 0; size > i; i ++ ) {
				if (typeList.get(i) == isJpFontList) {
					String[] family = familyNames[i];
					int nameCount = family.length;
					// Japanese families prefer family[2], then [1], then [0]. Other families
					// prefer [1], then [0]. Indexes beyond the array count as null.
					int n = (true == isJpFontList ? 2 : 1);
					for (; - 1 < n; -- n) {
						String name = nameCount > n ? family[n] : null;
						if (null != name) {
							availableList[index] = name;
							++ index;
							break;
						}
					}
				}
			}
		}
		return availableList;
	}

	@Override
	protected FontList_JA_EN createSelector() {
		return new FontListImpl();
	}

	@Override
	protected FontList_JA_EN createAtomicSelector() {
		return new FontListAtomic((FontListImpl) getSelector(), this);
	}

	/**
	 * Japanese keys hash family[0]+family[1], so such arrays need at least two names. For example,
	 * {"A","B"} hashes "AB". Other families hash family[0] only.
	 */
	protected static int _generateKey(String[] family, byte isJp) {
		int result;
		if (1 < isJp) {
			String str1 = family[0];
			String str2 = family[1];
			result = new StringBuilder(str1.length() + str2.length()) //
					.append(str1).append(str2).toString().hashCode();
		} else {
			result = family[0].hashCode();
		}
		return result;
	}

	private final class FontListAtomic implements FontList_JA_EN {

		private volatile BitSet fontTypeManage;
		private volatile int[] fontNameKeys;
		private volatile String[][] fontNameValues;
		protected volatile int size;
		private final FontList mutex;

		protected FontListAtomic(FontListImpl selector, FontList mutex) {
			super();
			int manage = selector.fontManage;
			// The low 16 bits hold the count and the high 16 the capacity, so both must stay below
			// 65536. If the arrays are exactly full they are shared. Otherwise they are trimmed to
			// the count.
			int size = manage << 16 >>> 16;
			if (0 < size) {
				if (manage >> 16 == size) {
					setKeys(selector.fontNameKeys);
					setNames(selector.fontNameValues);
				} else {
					//size小さくコピー
					int[] keys = new int[size];
					System.arraycopy( //
							selector.fontNameKeys, 0, keys, 0, size);
					String[][] names = new String[size][];
					System.arraycopy( //
							selector.fontNameValues, 0, names, 0, size);
					setKeys(keys);
					setNames(names);
				}
				setSize(size);
				setTypes(selector.fontTypeManage);
			}
			this.mutex = mutex;
		}

		private void setTypes(BitSet fontTypeManage) {
			this.fontTypeManage = fontTypeManage;
		}

		private void setKeys(int[] fontNameKeys) {
			this.fontNameKeys = fontNameKeys;
		}

		private void setNames(String[][] fontNameValues) {
			this.fontNameValues = fontNameValues;
		}

		private void setSize(int size) {
			this.size = size;
		}

		/**
		 * Every add builds new arrays and publishes them through volatile fields. Keys and names
		 * are set before size, so a reader that sees the new size finds arrays at least that long.
		 */
		public void add(String[] family, byte isJp) {
			synchronized (mutex) {
				int size = this.size;
				int key;
				BitSet typeList;
				key = _generateKey(family, isJp);
				//全く同じものが存在すれば終了
				if (0 < size) {
					int[] keyList;
					keyList = fontNameKeys;
					int i = 0;
					do {
						if (key == keyList[i]) {
							return;
						}
					} while (size > ++ i);
					typeList = fontTypeManage;
				} else {
					typeList = new BitSet();
					fontTypeManage = typeList;
				}

				int origin;
				int[] keys;
				String[][] names;
				origin = size;
				size += isJp;
				keys = new int[size];
				names = new String[size][];
				if (0 < origin) {
					System //
							.arraycopy(fontNameKeys, 0, keys, 0, origin);
					System //
							.arraycopy(this.fontNameValues, 0, names, 0, origin);
				}
				int length = family.length;

				String[] newRec = new String[length];
				int index = 0;
				// family must hold at least one name. The strings are copied, so the caller's
				// array is not kept.
				do {
					newRec[index] = new String(family[index]);
				} while (length > ++ index);

				//和文フォントは2件分登録する
				if (1 < isJp) {
					keys[origin] = key;
					names[origin] = newRec;
					typeList.set(origin);
					++ origin;
				}
				keys[origin] = key;
				names[origin] = newRec;
				setKeys(keys);
				setNames(names);
				setSize(origin + 1);
				setTypes((BitSet) typeList.clone());
			}
		}

		/**
		 * Entries are appended without checking for duplicate keys. Only the first Japanese family
		 * added is passed to FontNameAWT.
		 */
		public void addInheritAll(FontList_JA_EN selector) {
			int index = this.size;
			int addSize = selector.getSize();
			if (1 > addSize) {
				return;
			}
			int size = index + addSize;
			int[] keys = new int[size];
			String[][] names = new String[size][];
			if (0 < index) {
				System//
						.arraycopy(fontNameKeys, 0, keys, 0, index);
				System//
						.arraycopy(fontNameValues, 0, names, 0, index);
			}
			System//
					.arraycopy(selector.getKeys(), 0, keys, index, addSize);
			String[][] addedNames;
			addedNames = selector.getFamilyNames();
			System//
					.arraycopy(addedNames, 0, names, index, addSize);
			BitSet typeList = this.fontTypeManage;
			if (null == typeList) {
				typeList = new BitSet();
			}
			BitSet addedTypes = selector.getTypes();
			int i = 0;
			boolean isAWTCalled = false;
			int target = index;
			while (addSize > i) {
				boolean value = addedTypes.get(i);
				typeList.set(target, value);
				if (true == value && true != isAWTCalled) {
					FontNameAWT.addFontName(addedNames[i]);
					isAWTCalled = true;
				}
				++ i;
				++ target;
			}
			setKeys(keys);
			setNames(names);
			setTypes((BitSet) typeList.clone());
			setSize(size);
		}

		public int getSize() {
			return size;
		}

		public Collection<String[]> getIterableCollection() {
			return new StringCollection(fontNameValues, size);
		}

		public int[] getKeys() {
			return fontNameKeys;
		}

		public String[][] getFamilyNames() {
			return fontNameValues;
		}

		public BitSet getTypes() {
			return fontTypeManage;
		}
	}

	private final class FontListImpl implements FontList_JA_EN {

		//CHECKSTYLE:OFF 640
		/**
		 * 上位16bitが壁、下位16bitにfontListのsize
		 */
		protected int fontManage;
		protected String[][] fontNameValues;
		protected int[] fontNameKeys;
		protected BitSet fontTypeManage;
		//CHECKSTYLE:ON 640

		public FontListImpl() {
			super();
		}

		public void add(String[] family, byte isJp) {
			int size = fontManage;
			int origin = size << 16 >>> 16;
			int key;
			BitSet typeList;
			key = _generateKey(family, isJp);
			//全く同じものが存在すれば終了
			if (0 < origin) {
				int[] keyList;
				keyList = fontNameKeys;
				int i = 0;
				do {
					if (key == keyList[i]) {
						return;
					}
				} while (origin > ++ i);
				typeList = fontTypeManage;
			} else {
				typeList = new BitSet();
				fontTypeManage = typeList;
			}

			size >>>= 16;
			int[] keys;
			String[][] names;
			// Capacity starts at 10 and doubles. One doubling always suffices, since an add needs
			// at most 2 slots. For example, 10 used plus a Japanese add grows to 20.
			if (origin + isJp > size) {
				if (1 > origin) {
					size = 10;
				} else {
					size <<= 1;
				}
				keys = new int[size];
				names = new String[size][];
				if (0 < origin) {
					System //
							.arraycopy(fontNameKeys, 0, keys, 0, origin);
					System //
							.arraycopy(fontNameValues, 0, names, 0, origin);
				}
				fontNameKeys = keys;
				fontNameValues = names;
			} else {
				keys = fontNameKeys;
				names = this.fontNameValues;
			}
			int length = family.length;

			String[] newRec = new String[length];
			int index = 0;
			do {
				newRec[index] = new String(family[index]);
			} while (length > ++ index);

			//和文フォントは2件分登録する
			if (1 < isJp) {
				keys[origin] = key;
				names[origin] = newRec;
				typeList.set(origin);
				++ origin;
			}
			keys[origin] = key;
			names[origin] = newRec;
			// Packs the capacity into the high 16 bits and the new count into the low 16 bits.
			fontManage = size << 16 | (++ origin);
		}

		public void addInheritAll(FontList_JA_EN selector) {
			int manage = fontManage;
			int index = manage << 16 >>> 16;
			int capacity = manage >>> 16;
			int addSize = selector.getSize();
			if (1 > addSize) {
				return;
			}
			int size = index + addSize;
			int[] keys;
			String[][] names;
			if (capacity < size) {
				// Doubles until the merged count fits. For example, capacity 10 holding 3, plus 25
				// more, grows to 20 and then 40.
				do {
					capacity = 1 > capacity ? 10 : capacity << 1;
				} while (capacity < size);
				keys = new int[capacity];
				names = new String[capacity][];
				fontManage = capacity << 16 | size;
				if (0 < index) {
					System//
							.arraycopy(fontNameKeys, 0, keys, 0, index);
					System//
							.arraycopy(fontNameValues, 0, names, 0, index);
				}
				fontNameKeys = keys;
				fontNameValues = names;
			} else {
				keys = fontNameKeys;
				names = this.fontNameValues;
				fontManage = capacity << 16 | size;
			}
			System//
					.arraycopy(selector.getKeys(), 0, keys, index, addSize);
			String[][] addedNames;
			addedNames = selector.getFamilyNames();
			System//
					.arraycopy(addedNames, 0, names, index, addSize);
			BitSet typeList = this.fontTypeManage;
			if (null == typeList) {
				typeList = new BitSet();
				fontTypeManage = typeList;
			}
			BitSet addedTypes = selector.getTypes();
			int i = 0;
			boolean isAWTCalled = false;
			int target = index;
			while (addSize > i) {
				boolean value = addedTypes.get(i);
				typeList.set(target, value);
				if (true == value && true != isAWTCalled) {
					FontNameAWT.addFontName(addedNames[i]);
					isAWTCalled = true;
				}
				++ i;
				++ target;
			}
		}

		public int getSize() {
			return fontManage << 16 >>> 16;
		}

		public Collection<String[]> getIterableCollection() {
			return new StringCollection(fontNameValues, fontManage << 16 >>> 16);
		}

		public int[] getKeys() {
			return fontNameKeys;
		}

		public String[][] getFamilyNames() {
			return fontNameValues;
		}

		public BitSet getTypes() {
			return fontTypeManage;
		}
	}

	/**
	 * Rows are a snapshot copied at construction. The collection is its own iterator, so only one
	 * iteration can run at a time.
	 */
	private final class StringCollection extends AbstractList<String[]> //
			implements Iterator<String[]> {

		private final String[][] familyNames;
		/**
		 * 上位16bitに要素数、下位16bitに現在位置
		 */
		private int itrManage;

		protected StringCollection(String[][] nameList, int listSize) {
			super();
			String[][] family = new String[listSize][];
			if (0 < listSize) {
				System.arraycopy(nameList, 0, family, 0, listSize);
			}
			familyNames = family;
			itrManage = listSize << 16;
		}

		@Override
		public Iterator<String[]> iterator() {
			// Keeps the element count and resets the position to 0.
			itrManage = itrManage >>> 16 << 16;
			return this;
		}

		public boolean hasNext() {
			int management = itrManage;
			return management >>> 16 > management << 16 >>> 16;
		}

		public String[] next() {
			int management = itrManage;
			int index = management << 16 >>> 16;
			String[] target = familyNames[index];
			itrManage = (management >>> 16 << 16) | (++ index);
			return target;
		}

		/**
		 * Removal is not supported and does nothing.
		 */
		public void remove() {
			// none
		}
	}
}
