/*
 * Holds an inclusive index range [start, end] and may also hold an owning LinkedList. The
 * three-argument constructor appends the field to that list, and destroy removes it and clears the
 * reference. For example, start 3 and end 5 give length 3, and refer is true for 3, 4 and 5.
 */
package jp.co.cybelio.forme2.layer.text.field;

import java.util.LinkedList;

import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

/**
 * ユーザーフィールドの範囲(開始と終了を含む)を表す。
 */
public final class UserField implements BoundingAbility {

	private LinkedList duration;

	private int start;

	private int end;

	public UserField(int start, int end) {
		setBound(start, end);
	}

	/**
	 * 範囲を作り、リストの末尾に自身を加える。
	 * @param duration 範囲のリスト
	 * @param start 開始位置
	 * @param end 終了位置
	 */
	public UserField(LinkedList duration, int start, int end) {
		this(start, end);
		setDuration(duration);
		duration.add(this);
	}

	public void destroy() {
		if (null != duration()) {
			duration().remove(this);
			setDuration(null);
		}
	}

	/**
	 * The copy keeps only the bounds; it is in no list and its duration is null.
	 */
	public Object clone() {
		return new UserField(boundStart(), boundEnd());
	}

	public void setDuration(LinkedList duration) {
		this.duration = duration;
	}

	public LinkedList duration() {
		return this.duration;
	}

	public int length() {
		return boundEnd() + 1 - boundStart();
	}

	public int boundStart() {
		return this.start;
	}

	public int boundEnd() {
		return this.end;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setBound(int start, int end) {
		setStart(start);
		setEnd(end);
	}

	public boolean refer(int index) {
		return boundStart() <= index && boundEnd() >= index;
	}

	public String toString() {
		return getClass().getName() + "[" + boundStart() + "," + boundEnd() + "]";
	}
}
