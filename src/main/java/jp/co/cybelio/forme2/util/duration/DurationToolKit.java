/*
 * Keeps ordered lists of BoundingAbility intervals with inclusive bounds, each element reaching
 * its shared list through duration(). unite merges a second chain into the first list, trimming,
 * splitting, replacing or destroying entries so overlapping ranges give way to the incoming one.
 * setNext, setPrevious and replace all go through updateDuration, which moves an element into
 * another's list. referencedTarget finds the element claiming a position.
 */
package jp.co.cybelio.forme2.util.duration;

import java.util.LinkedList;

import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

public final class DurationToolKit {

	/**
	 * Removes and destroys every entry ahead of src in its list; if src is absent, indexOf gives
	 * -1 and nothing is removed.
	 */
	@SuppressWarnings("unchecked")
	private static void destroyPast( BoundingAbility src ){
		LinkedList li = src.duration();
		if( null != li ){
			int index = li.indexOf( src );
			while( 0 < ( index -- ) ){
				Object obj = li.removeFirst();
				if( true == obj instanceof BoundingAbility ){
					( ( BoundingAbility ) obj ).destroy();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void destroyLater( BoundingAbility src ){
		LinkedList li = src.duration();
		if( null != li ){
			int index = li.indexOf( src );
			while( true ){
				if( ( -1 < index ) && ( li.size() <= index ) ){
					Object obj = li.removeLast();
					if( true == obj instanceof BoundingAbility ){
						( ( BoundingAbility ) obj ).destroy();
					}
				}else{
					break;
				}
			}
		}
	}
	
	/**
	 * Puts obj at src's index, or one past it when isNext, so obj lands before or after src; with
	 * isReplace that slot is overwritten and the displaced entry destroyed. obj adopts src's list
	 * first and leaves its former list afterwards.
	 */
	@SuppressWarnings("unchecked")
	private static void updateDuration( BoundingAbility src, BoundingAbility obj, boolean isNext, boolean isReplace ){
		LinkedList sli = src.duration();
		LinkedList oli = obj.duration();
		obj.setDuration(sli);
		if( true != isReplace ){
			sli.add( sli.indexOf(src) + ( ( true == isNext ) ? 1 : 0 ), obj );
		}else{
			Object replaced = sli.set( sli.indexOf(src) + ( ( true == isNext ) ? 1 : 0 ), obj );
			if( true == replaced instanceof BoundingAbility ){
				( ( BoundingAbility ) replaced ).destroy();
			}
		}
		if( null != oli ){
			oli.remove( obj );
		}
	}
	
	private static void setNext( BoundingAbility src, BoundingAbility obj ){
		updateDuration( src, obj, true, false );
	}
	
	private static void setPrevious( BoundingAbility src, BoundingAbility obj ){
		updateDuration( src, obj, false, false );
	}
	
	private static void replace( BoundingAbility src, BoundingAbility obj ){
		updateDuration( src, obj, false, true );
	}
	
	/**
	 * Returns src or obj unchanged when the other is null; otherwise returns the head of src's
	 * list after the merge.
	 */
	@SuppressWarnings("unchecked")
	public static BoundingAbility unite( BoundingAbility src, BoundingAbility obj ){
		LinkedList sli = ( ( null != src ) && ( null != src.duration() ) ) ? src.duration() : new LinkedList();
		int start1, end1, start2, end2, index = 0;
		if( null == obj ){
			return src;
		}else if( null == src ){
			return obj;
		}else{
			if( null == src.duration() ){
				sli.add( src );
				src.setDuration( sli );
			}
			// Drops the entries ahead of obj in its own chain.
			destroyPast( obj );
			LinkedList oli = obj.duration();
			do{
				if( null != oli ){
					obj = ( BoundingAbility ) obj.duration().removeFirst();
				}
				while(true){
					if( null != sli ){
						src = ( BoundingAbility ) sli.get(index);
					}
					end1 = src.boundEnd();
					start2 = obj.boundStart();
					// src ends before obj starts: append obj if src is last, else move on.
					if( end1 < start2 ){
						if( sli.size() - 1 <= sli.indexOf( src ) ){
							//        src   |===|; obj              |=====|;
							setNext( src, obj );
							break;
						}else{
							index ++;
						}
					}else{
						start1 = src.boundStart();
						end2 = obj.boundEnd();
						// src lies wholly after obj, so obj goes in front; the end-of-loop check
						// then stops because obj is in the list.
						if( start1 > end2 ){
							//        src              |===|; obj   |=====|;
							setPrevious( src, obj );
						}else if( ( start1 <= start2 ) && ( end1 >= end2 ) ){
							if( ( start1 == start2 ) && ( end1 == end2 ) ){
								//        src      |=====|; obj   |=====|;
								obj.setDuration( sli );
								( ( BoundingAbility ) sli.set( index, obj ) ).destroy();
								index ++;
							}else if( start1 == start2 ){
								//        src      |=====|; obj   |===|;
								src.setStart( end2 + 1 );
								setPrevious( src, obj );
								index += 2;
							}else if( end1 == end2 ){
								//        src      |=====|; obj        |===|;
								src.setEnd( start2 - 1 );
								setNext( src, obj );
								index += 2;
							}else{
								//        src      |=====|; obj     |===|;
								try {
									BoundingAbility tail = ( BoundingAbility ) src.clone();
									src.setEnd( start2 - 1 );
									tail.setStart( end2 + 1 );
									// With no list, the clone has nothing for setNext to remove it
									// from.
									tail.setDuration( null );
									setNext( src, obj );
									setNext( obj, tail );
									index += 3;
								} catch (Exception e) {
									System.err.println( e );
								}
							}
						}else if( ( start1 <= start2 ) && ( end1 >= start2 ) && ( end1 < end2 ) ){
							if( start1 == start2 ){
								//        src      |=====|; obj   |==========|;
								replace( src, obj );
								index ++;
							}else{
								//        src      |=====|; obj        |==========|;
								src.setEnd( start2 - 1 );
								setNext( src, obj );
								index += 2;
							}
							// obj reaches past src's end, so later entries it overlaps are trimmed
							// or destroyed.
							substitution( obj );
						}else if( ( start1 <= end2 ) && ( end1 >= end2 ) && ( start1 > start2 ) ){
							if( end1 == end2 ){
								//        src      |=====|; obj   |==========|;
								replace( src, obj );
								index ++;
							}else{
								//        src      |=====|; obj   |===|;
								src.setStart( end2 + 1 );
								setPrevious( src, obj );
								index += 2;
							}
						}else if( ( start1 > start2 ) && ( end1 < end2 ) ){
							//        src        |=====|; obj   |===============|;
							obj.setDuration(sli);
							( ( BoundingAbility ) sli.set( index, obj ) ).destroy();
							substitution( obj );
						}
					}
					// Stop once the scan runs off the list or obj has been placed.
					if( ( sli.size() <= index ) || ( 0 <= sli.indexOf( obj ) ) ){
						break;
					}
				}
			}while( ( null != oli ) && ( oli.size() > 0 ) );
		}
		return ( BoundingAbility ) sli.getFirst();
	}
	
	/**
	 * Walks entries after src while they start at or before src's end: covered ones are destroyed
	 * and the same index reread; a partly covered one is moved to start after src, so src ending
	 * at 12 turns 8..15 into 13..15.
	 */
	@SuppressWarnings("unchecked")
	private static void substitution( BoundingAbility src ){
		LinkedList li = src.duration();
		int last = src.boundEnd();
		int index = li.indexOf(src) + 1;
		BoundingAbility obj = ( li.size() > index ) ? ( BoundingAbility ) li.get(index) : null;
		while( ( null != obj ) && ( obj.boundStart() <= last ) ){
			if( last >= obj.boundEnd() ){
				obj.destroy();
				obj = ( li.size() > index ) ? ( BoundingAbility ) li.get(index) : null;
			}else if( last >= obj.boundStart() ){
				obj.setStart( last + 1 );
				break;
			}else{
				break;
			}
		}
	}
	
	/**
	 * Returns the first entry whose refer(pos) is true, or null when there is no list or no match.
	 */
	@SuppressWarnings("unchecked")
	public static BoundingAbility referencedTarget( BoundingAbility ability, int pos ){
		LinkedList li = ability.duration();
		if( null == li ){
			return null;
		}else{
			int size = li.size();
			for( int index = 0 ; size > index ; index ++ ){
				Object obj = li.get(index);
				if( ( true == obj instanceof BoundingAbility ) && ( true == ( ( BoundingAbility ) obj ).refer(pos) ) ){
					return ( BoundingAbility ) obj;
				}
			}
		}
		return null;
	}
	
	/**
	 * Every call throws, so only the static methods are used.
	 */
	DurationToolKit() throws Exception {
		throw new Exception();
	}
}
