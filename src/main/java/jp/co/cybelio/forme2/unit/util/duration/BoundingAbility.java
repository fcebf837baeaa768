/*
 * Declares a cloneable, destructible holder of a linked list of elements, with integer start and
 * end bounds that can be set separately or together.
 */
package jp.co.cybelio.forme2.unit.util.duration;

import java.util.LinkedList;

import jp.co.cybelio.forme.unit.Destructor;

public interface BoundingAbility<E> extends Cloneable, Destructor {
	
	/**
	 * Returns Object, so callers must cast the copy back to the implementing type.
	 */
	public abstract Object clone();
	
	public abstract void setDuration( LinkedList<E> duration );
	
	public abstract LinkedList<E> duration();
	
	public abstract int length();
	
	public abstract int boundStart();
	
	public abstract int boundEnd();
	
	public abstract void setStart( int start );
	
	public abstract void setEnd( int end );
	
	public abstract void setBound( int start, int end );
	
	public abstract boolean refer( int target );
	
}
