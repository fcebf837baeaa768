/*
 * Keeps a list of words that must not be split when wrapping text, and turns it into a regular
 * expression. The expression matches any listed word first and otherwise falls back to a general
 * word pattern from RegexLibrary. Words come in through add, which refuses null, empty and
 * duplicate entries by sorting the inner list and binary-searching it, and leave through remove.
 * compile builds a Matcher from the pattern for the current list. Patterns are cached in the
 * static PATTERN_CACHE under a hash of the concatenated words, and the base word pattern is held
 * there through a SoftReference and recompiled once it has been cleared.
 */
package jp.co.cybelio.forme2.function.struct.wrap.rules;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.unit.odf.ODFConfig;
import jp.co.cybelio.forme2.util.misc.AbstractList;
import jp.co.cybelio.forme2.util.text.RegexLibrary;

/**
 * 単語内折り返しを禁止する英単語のリストです。
 *
 */
final public class DivideKeywordWrap implements ODFConfig<List<String>> {
	/**
	 * Shared by every instance; its monitor guards both the base pattern and the per-list pattern
	 * entries.
	 */
	private static final DivideKeywordCache PATTERN_CACHE = new DivideKeywordCache();

	private final WordsList wordsList;

	public DivideKeywordWrap() {
		wordsList = new WordsList();
	}

	private DivideKeywordWrap(WordsList wordsList) {
		this.wordsList = wordsList;
	}


	public Object clone() {
		return new DivideKeywordWrap((WordsList)wordsList.clone());
	}

	/**
	 * Growable array list: wordsManage packs the array capacity in its upper 32 bits and the
	 * element count in its lower 32 bits, and wordsCount holds the total characters of all stored
	 * words. A wordsManage of 0 means nothing has been added yet.
	 */
	private static final class WordsList extends AbstractList<String> implements Comparator<String>, Cloneable {
		private String[] words = new String[0];
		private long wordsManage;
		private short wordsCount;

		/**
		 * Trims the array to exactly the element count so that whole-array calls such as
		 * Arrays.sort and binarySearch meet no null slots, then records capacity equal to size;
		 * for example, capacity 10 with 6 words becomes a 6-slot array. Returns false only while
		 * wordsManage is 0.
		 */
		private boolean prepareArrayOperation() {
			final long wordsManage = this.wordsManage;
			if(0L == wordsManage) {
				return false;
			}
			final String[] words = this.words;
			final int top = (int)(wordsManage >>> 32), bottom = (int)((wordsManage << 32) >>> 32);
			if(top != bottom) {
				final String[] dst = new String[bottom];
				System.arraycopy(words, 0, dst, 0, bottom);
				this.words = dst;
				this.wordsManage = ((long)bottom << 32) | bottom;
			}

			return true;
		}

		/**
		 * 折り返し禁止ワードを検索しやすいようにバイナリサーチに適するようにソートします。
		 * @return
		 */
		protected boolean sort() {
			if(true != prepareArrayOperation()) {
				return false;
			}
			Arrays.sort(words, this);
			return true;
		}

		protected int binarySearch(String key) {
			if(true != prepareArrayOperation()) {
				return -1;
			}

			return Arrays.binarySearch(words, key, this);
		}

		/**
		 * ワードを単語として読み取る正規表現パターンを作成します。
		 * @return
		 */
		protected Pattern createRegexPattern() {
			synchronized(PATTERN_CACHE) {
				Pattern pattern;
				// Reuses the cached base pattern; when no reference is stored or the soft
				// reference was cleared, a new one is compiled and stored.
				Reference<Pattern> ref = PATTERN_CACHE.getEuroPattern();
				if(null == ref) {
					pattern = Pattern.compile((new RegexLibrary()).euro_word());
					PATTERN_CACHE.setEuroPattern(new SoftReference<Pattern>(pattern));
				} else if(null == (pattern = ref.get())) {
					pattern = Pattern.compile((new RegexLibrary()).euro_word());
					PATTERN_CACHE.setEuroPattern(new SoftReference<Pattern>(pattern));
				}

				final long wordsManage = this.wordsManage;
				final int size = (int)((wordsManage << 32) >>> 32);
				// An empty list yields the plain base pattern and adds no cache entry.
				if(1 > size) {
					return pattern;
				}


				final int charCount = wordsCount;
				final String[] words = this.words;
				// The key is derived from the words in their current array order.
				final int key = _generateKey(words, size, charCount);

				if(0 < PATTERN_CACHE.getLength()) {
					final Pattern cache = PATTERN_CACHE.getCache(key);
					if(null != cache) {
						return cache;
					}
				}

				// The builder capacity is twice the total characters, room for a backslash before
				// each one.
				pattern = _compile(words, size, pattern, charCount<<1);
				PATTERN_CACHE.put(key, pattern);
				return pattern;
			}
		}

		/* (非 Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(String o1, String o2) {
			// Orders by character code up to the shorter length, then puts the shorter string
			// first: "ab" comes before "abc", and "b" comes after "abc" because 'b' - 'a' is 1.
			int o1Len = o1.length(), o2Len = o2.length();

			if(0 < o1Len && 0 < o2Len) {
				int idx = 0;
				do {
					final char c1 = o1.charAt(idx), c2 = o2.charAt(idx);

					if(c1 != c2) {
						return c1 - c2;
					}
				} while(++idx < o1Len && idx < o2Len);
			}

			return o1Len - o2Len;
		}

		@Override
		public Object clone() {
			final WordsList result = new WordsList();
			final long wordsManage = this.wordsManage;

			result.wordsCount = this.wordsCount;
			result.wordsManage = wordsManage;
			// The copy keeps the source's capacity but copies only the used slots; the word
			// strings themselves are shared.
			final String[] dst = result.words = new String[(int)(wordsManage >>> 32)];
			System.arraycopy(words, 0, dst, 0, (int)((wordsManage << 32) >>> 32));

			return result;
		}

		@Override
		public boolean add(String e) {
			final long wordsManage = this.wordsManage;
			final String[] dst;
			int top;
			final int bottom;
			// The first add allocates five slots and a full array doubles, so the sixth word moves
			// the list to ten slots.
			if(0L == wordsManage) {
				top = 5;
				dst = words = new String[top];
				bottom = 0;
			} else {
				top = (int)(wordsManage >>> 32);
				bottom = (int)((wordsManage << 32) >>> 32);

				if(top == bottom) {
					final String[] _dst = new String[top <<= 1];
					System.arraycopy(words, 0, _dst, 0, bottom);
					dst = words = _dst;
				} else {
					dst = words;
				}
			}

			dst[bottom] = e;
			wordsCount += e.length();
			this.wordsManage = ((long)top << 32) | (bottom + 1);
			return true;
		}

		@Override
		public boolean remove(Object o) {
			final long wordsManage = this.wordsManage;
			if(0L == wordsManage) {
				return false;
			}
			final String[] words = this.words;
			int size = (int)((wordsManage << 32) >>> 32);

			// Only the first equal word is removed: later words shift down one slot, the freed
			// slot is nulled, and the capacity in the upper bits is kept while the count drops by
			// one.
			for(int i = 0; size > i; i++) {
				if(true == words[i].equals(o)) {
					if(i < --size) {
						System.arraycopy(words, i + 1, words, i, size - i);
					}
					words[size] = null;

					wordsCount -= ((String)o).length();
					this.wordsManage = ((wordsManage >>> 32) << 32) | size;
					return true;
				}
			}

			return false;
		}

		@Override
		@Deprecated
		public String get(int index) {
			return null;
		}

		@Override
		public String[] toArray() {
			// Returns the trimmed backing array itself, not a copy, so writes to it change the
			// list.
			prepareArrayOperation();
			return words;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T[] toArray(T[] a) {
			prepareArrayOperation();
			return Arrays.asList(words).toArray(a);
		}


		@Override
		public String toString() {
			final int size = (int)((wordsManage << 32) >>> 32);
			// Capacity covers two brackets, two separator characters per word and the total word
			// characters.
			final StringBuilder builder = new StringBuilder(2 + (size<<1) + wordsCount);
			final String[] words = this.words;
			builder.append('[');
			for(int i = 0; size > i; i++) {
				if(0 < i) {
					builder.append(',').append(' ');
				}
				builder.append(words[i]);
			}
			builder.append(']');
			return builder.toString();
		}

		@Override
		public int size() {
			return (int)((wordsManage << 32) >>> 32);
		}

	}
	public boolean add(String e) {
		final WordsList wordsList = this.wordsList;
		if(null == e || 1 > e.length()) {
			return false;
		}
		// Sorting first keeps the binary search valid; a non-negative result means the word is
		// already present, so a duplicate is refused.
		if(0 < wordsList.size()) {
			wordsList.sort();
			if(-1 < wordsList.binarySearch(e)) {
				return false;
			}
		}

		return wordsList.add(e);
	}

	public boolean remove(String o) {
		final WordsList wordsList = this.wordsList;
		if(null == o || 1 > o.length()) {
			return false;
		}
		if(0 < wordsList.size()) {
			return wordsList.remove(o);
		}

		return false;
	}

	/**
	 * 折り返し禁止ワードを検索しやすいようにバイナリサーチに適するようにソートします。
	 */
	public void sort() {
		wordsList.sort();
	}

	/**
	 * 対象となる文字列を正規表現に従ってキーワード毎に読み取るMatcherを作成します。
	 * @param cs
	 * @return
	 */
	public Matcher compile(CharSequence cs) {
		return ((WordsList)configValue()).createRegexPattern().matcher(cs);
	}

	/**
	 * Wraps each word in a group, puts a backslash before every character found in special, ends
	 * each group with '|' and appends the base pattern last, so listed words are tried before the
	 * general word rule. For the words "C++" and "a.b" the text is (C\+\+)|(a\.b)| followed by the
	 * base pattern.
	 */
	protected static Pattern _compile(String[] words, final int size, final Pattern base, final int capacity) {
		final StringBuilder builder = new StringBuilder(capacity);
		final String special = "\\*+.?{}()[]^$-|/";

		for(int i = 0; size > i; i++) {
			builder.append('(');
			String str = words[i];
			for(int idx = 0, len = str.length(); len > idx; idx++) {
				char ch = str.charAt(idx);
				if(-1 < special.indexOf(ch)) {
					builder.append('\\');
				}
				builder.append(ch);
			}
			builder.append(')').append('|');
		}

		builder.append(base.pattern());

		return Pattern.compile(builder.toString());
	}

	/**
	 * Copies all words end to end into one char array of charCount characters and returns the hash
	 * of that string. charCount must equal the sum of the word lengths, which add and remove keep
	 * in wordsCount, and size must be at least 1.
	 */
	protected static int _generateKey(String[] words, final int size, final int charCount) {
		final char[] chars = new char[charCount];
		int offset = 0;
		for(int index = 0;;) {
			String word = words[index];
			final int len = word.length();
			word.getChars(0, word.length(), chars, offset);
			if(size <= ++index) {
				break;
			}
			offset += len;
		}

		return (new String(chars, 0, charCount)).hashCode();
	}

	public String name() {
		return "NonDivideWord";
	}

	public String configTitle() {
		// Yields "fff:configuration-settings".
		return(new StringBuilder("fff".length() + "configuration-settings".length() + 1)).append("fff").append(':').append("configuration-settings").toString();
	}

	public String containerName() {
		return "config:config-item";
	}

	@Deprecated
	public void setName(String name) {}

	@Deprecated
	public void setValue(List<String> data) {}

	public List<String> configValue() {
		return wordsList;
	}

}
