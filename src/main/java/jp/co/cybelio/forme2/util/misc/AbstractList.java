/*
 * Skeleton List whose iterator reads each element through get by index, while every mutating
 * operation throws. A subclass must override size or iterator, because the default size walks
 * iterator() and the default listIterator calls size(). contains, indexOf, lastIndexOf, toArray
 * and toString each make a full pass over iterator().
 */
package jp.co.cybelio.forme2.util.misc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * java.util.Listの骨格実装。抽象メソッドは持たず、サブクラスは必要なメソッドだけを実装する。
 * 変更系のメソッドはUnsupportedOperationExceptionを投げる。
 */
public abstract class AbstractList<E> implements List<E> {

	protected AbstractList() {
	}

	/**
	 * Counts by stepping the iterator, so each call costs time proportional to the length.
	 */
	public int size() {
		int n = 0;
		for (Iterator<E> itr = iterator(); true == itr.hasNext(); itr.next()) {
			++n;
		}
		return n;
	}

	public E get(int index) {
		// Every index fails here, so a subclass that relies on the default iterator must override
		// get.
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	public Iterator<E> iterator() {
		return listIterator(0);
	}

	public ListIterator<E> listIterator() {
		return listIterator(0);
	}

	public ListIterator<E> listIterator(final int index) {
		// The size is taken once, so the iterator keeps these bounds even if the elements change.
		// index may equal size, which leaves the cursor after the last element.
		final int size = size();
		if (0 > index || size < index) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return new ListIterator<E>() {
			private int cursor = index;
			public boolean hasNext() {return size > cursor;}
			public E next() {
				if (size <= cursor) throw new NoSuchElementException();
				// Reads, then advances: from cursor 0 this returns get(0) and leaves the cursor at
				// 1.
				return get(cursor++);
			}
			public boolean hasPrevious() {return 0 < cursor;}
			public E previous() {
				if (0 >= cursor) throw new NoSuchElementException();
				// Steps back, then reads, so previous right after next returns the same element.
				return get(--cursor);
			}
			public int nextIndex() {return cursor;}
			public int previousIndex() {return cursor - 1;}
			public void remove() {throw new UnsupportedOperationException();}
			public void set(E e) {throw new UnsupportedOperationException();}
			public void add(E e) {throw new UnsupportedOperationException();}
		};
	}

	public Spliterator<E> spliterator() {
		return Spliterators.spliteratorUnknownSize(iterator(), Spliterator.ORDERED);
	}

	public boolean isEmpty() {
		return false == iterator().hasNext();
	}

	public boolean contains(Object o) {
		for (E e : this) {
			// Null-safe equality: a null argument matches null elements, and otherwise o.equals
			// decides.
			if (null == o ? null == e : o.equals(e)) return true;
		}
		return false;
	}

	public boolean containsAll(Collection<?> c) {
		for (Object o : c) {
			if (false == contains(o)) return false;
		}
		return true;
	}

	public int indexOf(Object o) {
		int i = 0;
		for (E e : this) {
			if (null == o ? null == e : o.equals(e)) return i;
			++i;
		}
		return -1;
	}

	public int lastIndexOf(Object o) {
		int i = 0;
		int last = -1;
		for (E e : this) {
			// Does not stop at the first match: for [a, b, a] and a, the result is 2.
			if (null == o ? null == e : o.equals(e)) last = i;
			++i;
		}
		return last;
	}

	public Object[] toArray() {
		// Elements are gathered into a new ArrayList in iteration order, and that list builds the
		// array.
		return copy().toArray();
	}

	public <T> T[] toArray(T[] a) {
		return copy().toArray(a);
	}

	private List<E> copy() {
		final List<E> list = new ArrayList<E>();
		for (E e : this) {
			list.add(e);
		}
		return list;
	}

	/**
	 * Gives [] for an empty list and [a, b] for two elements.
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder("[");
		String separator = "";
		for (E e : this) {
			sb.append(separator).append(e);
			separator = ", ";
		}
		return sb.append(']').toString();
	}

	public boolean add(E e) {throw new UnsupportedOperationException();}
	public void add(int index, E e) {throw new UnsupportedOperationException();}
	public boolean addAll(Collection<? extends E> c) {throw new UnsupportedOperationException();}
	public boolean addAll(int index, Collection<? extends E> c) {throw new UnsupportedOperationException();}
	public E set(int index, E e) {throw new UnsupportedOperationException();}
	public boolean remove(Object o) {throw new UnsupportedOperationException();}
	public E remove(int index) {throw new UnsupportedOperationException();}
	public boolean removeAll(Collection<?> c) {throw new UnsupportedOperationException();}
	public boolean retainAll(Collection<?> c) {throw new UnsupportedOperationException();}
	public void clear() {throw new UnsupportedOperationException();}
	public List<E> subList(int fromIndex, int toIndex) {throw new UnsupportedOperationException();}
}
