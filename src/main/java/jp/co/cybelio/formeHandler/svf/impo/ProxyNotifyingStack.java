/*
 * Stack of ProxyTagNotifier held in an array that grows by doubling, with capacity and element
 * count packed into the single int tagsManage; tagsManage << 16 >>> 16 reads the count. When the
 * count drops to zero the capacity bits remain, so the array is reused.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import java.util.EmptyStackException;

class ProxyNotifyingStack{

	/* tagsManage packs two values:
	 * upper 16 bits = capacity of tags
	 * lower 16 bits = number of stored tags
	 */
	protected ProxyTagNotifier[] tags;
	protected int tagsManage;


	/**
	 * The first push allocates five slots and a full array doubles, so capacity runs 5, 10, 20;
	 * count and capacity must each stay below 65536 to fit their 16 bits.
	 */
	protected ProxyTagNotifier push( final ProxyTagNotifier item ){

		final int crr;
		int len;
		final ProxyTagNotifier[] tags;
		int tagsManage = this.tagsManage;

		if( 0 == tagsManage ){

			len = ProxyNotifyingStack.INITIAL_CAPACITY;
			crr = 0;
			this.tags = tags = new ProxyTagNotifier[ len ];
		}else{

			len = tagsManage >>> 16;
			crr = tagsManage << 16 >>> 16;
			if( len == crr ){

				// full: double the capacity
				len <<= 1;
				final ProxyTagNotifier[] duplicated =
					new ProxyTagNotifier[ len ];
				System.arraycopy( this.tags, 0, duplicated, 0, crr );
				tags = duplicated;
				this.tags = duplicated;
			}else{
				tags = this.tags;
			}
		}

		tags[ crr ] = item;
		this.tagsManage = ( len << 16 ) | ( crr + 1 );

		return item;
	}


	/**
	 * Clears the vacated slot and keeps the capacity bits: with tagsManage (10 << 16) | 3 it
	 * returns tags[2] and leaves (10 << 16) | 2. Throws EmptyStackException on a zero count, as
	 * peek does.
	 */
	protected ProxyTagNotifier pop(){

		int tagsManage = this.tagsManage;
		int crr = tagsManage << 16 >>> 16;

		if( 1 > crr ){
			throw new EmptyStackException();
		}

		final ProxyTagNotifier[] tags = this.tags;
		--crr;
		ProxyTagNotifier result = tags[ crr ];
		tags[ crr ] = null;

		this.tagsManage = ( tagsManage >>> 16 << 16 ) | crr;

		return result;
	}


	protected ProxyTagNotifier peek(){

		final int tagsManage = this.tagsManage;
		final int crr = tagsManage << 16 >>> 16;

		if( 1 > crr ){
			throw new EmptyStackException();
		}

		return this.tags[ crr - 1 ];
	}


	protected boolean empty(){ return ( 1 > ( this.tagsManage << 16 >>> 16 ) ); }


	/**
	 * Reverses the stored order in place by moving the last item to the front of the unreversed
	 * part, so [A,B,C] becomes [C,A,B] and then [C,B,A]; zero or one item is left as is.
	 */
	protected void flip(){

		final int tagsManage = this.tagsManage;
		final int crr = tagsManage << 16 >>> 16;
		if( 1 < crr ){

			final ProxyTagNotifier[] swapTags = this.tags;
			final int pLastCrr = crr - 1;
			int fwd = 0;
			do{

				final ProxyTagNotifier swap = swapTags[ pLastCrr ];
				System.arraycopy( swapTags, fwd, swapTags, fwd + 1, pLastCrr - fwd );
				swapTags[ fwd ] = swap;

			}while( pLastCrr > ++fwd );

		}
	}


	protected int count(){ return ( this.tagsManage << 16 >>> 16 ); }



	private static final int INITIAL_CAPACITY = 5;
}
