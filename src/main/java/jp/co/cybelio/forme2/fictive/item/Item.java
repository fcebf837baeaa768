/*
 * Base class for items chained in a shared LinkedList. Every item in a chain holds the same list
 * instance, its position is its index in that list, and next, previous, first and last are read by
 * index. Setting a neighbour either places an item that has no list at that spot, or splices a run
 * taken from another item's list into this one. When splicing or setting a null neighbour, the
 * items displaced on that side and any leftovers of the source list are removed and destroyed. An
 * optional child object travels with the item, and destroy clears both fields.
 */
package jp.co.cybelio.forme2.fictive.item;

import java.util.LinkedList;

import jp.co.cybelio.forme.unit.Destructor;

public abstract class Item implements Destructor {
	
	
	/** 双方向リスト構造を構成する自分の前後へのリンク構造 */
	private LinkedList<Item> direction;
	

	/** 子要素 */
	private Object child;

	/**
	 * インスタンスを生成します。
	 */
	protected Item() {
	}

	// インスタンスの破棄
	public void destroy() {
		// After this the item has no list, so currentIndex returns -1, the neighbour setters do
		// nothing and the getters return null.
		direction = null;
		child = null;
	}

	/**
	 * パラメータで指定されたインスタンスに複製します。
	 */
	protected void clone(Item target) {
		
		// The target receives the same child reference and the same list instance but is not
		// inserted into it. Its currentIndex therefore finds it only if the list already holds an
		// element equal to it.
		target.setChild(getChild());
		
		target.setDirection0(direction());
		
	}
	
	/**
	 * 子要素を設定します。
	 */
	protected final void setChild(Object child) {
		this.child = child;
	}

	/**
	 * 子要素を取得します。
	 */
	public Object getChild() {
		return child;
	}

	/**
	 * 子要素があるか判定します。
	 */
	public final boolean isChild() {
		return null != child;
	}
	
	protected void setDirection0(LinkedList<Item> direction) {
		this.direction = direction;
	}
	
	protected void initDirection(LinkedList<Item> direction, Item nullItem) {
		setDirection0(direction);
		
		// The list is adopted as it is, and nullItem, not this item, is appended to it.
		direction.add(nullItem);
	}
	
	/**
	 * パラメータで指定されたインスタンスが持つ双方向リストの構造体を取得します。
	 * 
	 * @param item 対象のインスタンス
	 */
	protected static LinkedList<Item> extractDirection(Item item) {
		return item.direction();
	}
	
	protected LinkedList<Item> direction() {
		return direction;
	}
	
	protected int currentIndex() {
		
		if (null != direction) {
			// indexOf uses equals, so the position is that of the first element equal to this
			// item; -1 means the item is not in its list.
			return direction.indexOf(this);
		}
		
		return -1;
		
	}
	
	/** 次のインスタンスを設定します。 */
	protected void setNext0(Item next) {
		setItemDirection(next, true);
	}
	
	/** 次のインスタンスを取得します。 */
	protected Item next0() {
		return getDirectionItem(true);
	}
	
	/** 前のインスタンスを設定します。 */
	protected void setPrevious0(Item previous) {
		setItemDirection(previous, false);
	}
	
	/** 前のインスタンスを取得します。 */
	protected Item previous0() {
		return getDirectionItem(false);
	}

	/** 双方向リストの初めのインスタンスを取得します。 */
	protected Item front0() {
		// getFirst and getLast throw NoSuchElementException on an empty list, so when a list is
		// set it must not be empty.
		return (null != direction) ? direction.getFirst() : null;
	}

	/** 双方向リストの末端インスタンスを取得します。 */
	protected Item deadEnd0() {
		return (null != direction) ? direction.getLast() : null;
	}
	
	/**
	 * 双方向リストの前方向または後方向の末端にnext（またはprevious）で指定されたインスタンス、
	 * もしくは双方向リストを結合します。
	 * itemがnullの場合は何もしません。
	 * 
	 * @param item 結合するインスタンス
	 * @param direction 設定先のボディ、true=右/下方向、false=左/上方向
	 */
	private void setDirectionEdge(Item item, boolean direction) {
		
		LinkedList base, add;
		
		if (null == item) {
			return;
		}
		
		add = item.direction();
		base = direction();
		
		
		// An item with no list is placed at the chosen end and adopts this list. An item that
		// already belongs to a list has part of that list moved over instead.
		if (null == add) {
			
			if (true == direction) {
				base.addLast(item);
			
			} else {
				base.addFirst(item);
				
			}
			
			item.setDirection0(base);
		
		} else {
			
		// ↓双方向リストの構造をマージする
			addDirectionEdge(item, direction);
		
		}
		
	}
	
	/**
	 * 双方向リストの前方向または後方向の末端に、itemが持つ双方向リストのitem以降（またはitem以前）の部分を結合します。
	 * 結合しなかった残りの要素は破棄されます。
	 * 
	 * @param item 結合するインスタンス
	 * @param direction 設定先のボディ、true=右/下方向、false=左/上方向
	 */
	private void addDirectionEdge(Item item, boolean direction) {
		
		boolean next = direction;
		
		LinkedList add = item.direction();
		LinkedList base = direction();
		
		if (null != add) {

			// Going forward, i stays fixed because each remove shifts the next element into slot
			// i. Going backward, i steps down and each element is put first, so the moved run
			// keeps its order. Example: add [a, b, c] with item b and next true appends b, c here,
			// then a is destroyed; with next false, a, b are prepended and c is destroyed.
			for (int i = item.currentIndex(); true == next ? add.size() > i : -1 < i; i -= (true == next) ? 0 : 1) {
				Item current = (Item) add.remove(i);
				
				current.setDirection0(base);
				
				if (true == next) {
					base.addLast(current);
					
				} else {
					base.addFirst(current);
				}
				
			}
			
			// Whatever stayed in the source list is destroyed, so the source list ends up empty.
			while (0 < add.size()) {
				((Item) add.removeFirst()).destroy();
			}
			
		} else {
			
			if (true == next) {
				base.addLast(item);
				
			} else {
				base.addFirst(item);
			}
			
		}
		
	}
	
	/**
	 * 双方向リストの途中に前方向または後方向が指すインスタンスが持つリストの部分を追加します。
	 * 
	 * @param item
	 * @param next true=右/下方向、false=左/上方向
	 * @param index
	 */
	private void setDirectionRange(Item item, boolean next, int index) {
		
		LinkedList add = item.direction();
		LinkedList base = direction();
		
		if (null != add) {
			
			int c = item.currentIndex();
			
			// 追加元リストから追加
			while (true == next ? add.size() > c : -1 < c) {
				
				// Each moved item is inserted at index. Going forward, index advances so the run
				// keeps its order; going backward, c steps down and each earlier item lands in
				// front of the one inserted before it, which also keeps the order.
				Item i = (Item) add.remove(c);
				
				i.setDirection0(base);
				
				base.add(index, i);
				
				if (true == next) {
					index ++;
				}
				
				if (true != next) {
					c --;
				}
				
			}
			
			// baseの残りのリンクを破棄
			removeDirection(next, index);
			
			// addリストにのこってるものを破棄
			while (0 < add.size()) {
				((Item) add.removeFirst()).destroy();
			}
			
		} else {

			base.add(true == next ? index + 1 : index, item);
			
		}
		
	}
	
	private void removeDirection(boolean next, int index) {
		
		LinkedList base = direction();
		
		// Going forward, it removes and destroys every element from index to the end. Going
		// backward, it removes every element before index, walking from index-1 down to 0.
		while (true == next ? base.size() > index : 0 < index) {
			
			if (true != next) {
				
				index--;
				
			}
			
			((Item) base.remove(index)).destroy();
			
		}
		
	}
	
	/**
	 * 双方向リストの前方向または後方向にnext（またはprevious）で指定されたインスタンス、
	 * もしくは双方向リストを結合します。
	 * itemにnullを指定した場合は、その方向にある要素が破棄されます。
	 *
	 * @param item
	 * @param next true=右/下方向、false=左/上方向
	 */
	private void setItemDirection(Item item, boolean next) {
		
		int current = currentIndex();
		
		if (0 > current) {
			
			return;
			
		}
		
		// to is the slot just after this item for next, and this item's own slot for previous.
		int to = current + ((true == next) ? 1 : 0);
		
		LinkedList base = direction();
		
		// The edge case is this item being last (for next) or first (for previous). A null item
		// there does nothing, since setDirectionEdge returns at once.
		if ((true == next && to > base.size() - 1) || (true != next && 1 > to)) {
			
			// 前（現インデックス-1）後（現インデックス+1）に設定
			
			setDirectionEdge(item, next);
			
		} else {
			
		// ↓双方向リストの途中に要素を設定する
			if (null != item) {
				
				LinkedList add = item.direction();
				
				if (null == add) {
					
					// 同じインデックスに設定
					item.setDirection0(base);
					
					// An item with no list is inserted without removing anything: after this item
					// for next, directly before it for previous.
					base.add(to, item);
					
				} else {
					
					// Splicing an item that has a list into the middle destroys this list's old
					// tail (next) or old head (previous) once the run is inserted.
					setDirectionRange(item, next, to);
					
				}

			} else { // null == item
				
				// itemにnullを指定した場合はlistから削除する。
				if (-1 < to && base.size() > to) {
					
					// A null item truncates the chain: every item after this one (next) or before
					// it (previous) is removed and destroyed.
					removeDirection(next, to);

				}
				
			}
			
		}
		
	}

	/**
	 * 次（または前）にあるインスタンスを取得します。
	 * 現在の位置にインスタンスが存在しない場合もしくは該当する位置がリストの範囲外の場合は、
	 * nullを返します。
	 *
	 * @param next true=右/下方向、false=左/上方向
	 * @return 該当するインスタンス
	 */
	private Item getDirectionItem(boolean next) {
		
		int current = currentIndex();
		
		if (0 > current) {
			
			return null;
			
		}
		
		current += ((true == next) ? 1 : -1);
		
		LinkedList direction = direction();
		
		// Null is returned at either end of the list; the earlier check covers an item that is not
		// in a list.
		if ((true == next && direction.size() <= current) || (true != next && 0 > current)) {
			
			return null;
			
		} else {
			
			return (Item) direction.get(current);
			
		}
		
	}
	
	/**
	 * 双方向リスト上の自分の位置を、パラメータで指定されたインスタンスに置き換えます。
	 * 置き換えられたインスタンスは破棄されます。
	 * 
	 * @param item 置き換えるインスタンス
	 * @return 置き換えた場合はtrue、リストが無い場合はfalse
	 */
	protected boolean replace(Item item) {
		
		LinkedList l = direction();
		
		if (null != l) {
			((Item) l.set(l.indexOf(this), item)).destroy();
			item.setDirection0(l);
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	public int destroyPast4Direction() {
		return destroyItems4Direction(true);
	}
	
	public int destroyFuture4Direction() {
		return destroyItems4Direction(false);
	}
	
	private int destroyItems4Direction(boolean direction) {
		
		LinkedList l = direction();
		
		if (null == l) {
			
			return -1;
			
		}
		
		int c = 0;
		
		// Starting from the first element (past) or the last (future), elements are removed and
		// destroyed until this item is reached. If this item is not in the list, the loop empties
		// the whole list. The count of destroyed items is returned, or -1 if there is no list.
		Item item = true == direction ? (Item) l.getFirst() : (Item) l.getLast();
		
		while (null != item && this != item) {
			
			// 破棄する要素をリストから取り除く
			if (true == direction) {
				l.removeFirst();
			} else {
				l.removeLast();
			}
			
			item.destroy();
			
			item = l.isEmpty() ? null : true == direction ? (Item) l.getFirst() : (Item) l.getLast();
			
			c ++;
			
		}
		
		return c;
		
	}
	
	public String toString() {
		String name = getClass().getName();
		String code = Integer.toHexString(hashCode());
		String child = (null != getChild()) ? getChild().toString() : "なし";
		String direction = (null != direction()) ? Integer.toString(direction().size()) : "なし";
		// 17 is the fixed text added besides the four strings: '@' (1), the tab (1), "[子要素：" (5),
		// ']' (1), ",[リンク構造：" (8) and ']' (1).
		StringBuilder sb = new StringBuilder(
				name.length() + code.length()
				+ child.length() + direction.length() + 17);
		sb
		.append(name).append('@').append(code)
		.append('\t')
		.append("[子要素：").append(child).append(']')
		.append(",[リンク構造：").append(direction).append(']')
		;
		return sb.toString();
	}
	
}
