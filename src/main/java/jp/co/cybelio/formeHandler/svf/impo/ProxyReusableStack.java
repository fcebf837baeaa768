/*
 * Snapshot of another ProxyNotifyingStack that can be restored with reset after it has been pushed
 * or popped.
 */
package jp.co.cybelio.formeHandler.svf.impo;

final class ProxyReusableStack extends ProxyNotifyingStack{

	private final ProxyTagNotifier[] savedTags;
	private final int savedCount;


	/**
	 * Copies the first count items into an array of exactly that size, so capacity equals count,
	 * and keeps the source's own array, not a copy, for reset.
	 */
	protected ProxyReusableStack( final ProxyNotifyingStack src ){
		super();

		final int count = src.tagsManage << 16 >>> 16;
		final ProxyTagNotifier[] origin = src.tags;
		final ProxyTagNotifier[] cloned = new ProxyTagNotifier[ count ];
		System.arraycopy( origin, 0, this.tags = cloned, 0, count );

		this.tagsManage = count | ( count << 16 );

		this.savedTags = origin;
		this.savedCount = count;
	}


	/**
	 * Copies the saved slots back and restores the count; items pushed beyond it stay in the array
	 * but are hidden.
	 */
	protected void reset(){

		final int count = this.savedCount;
		System.arraycopy( this.savedTags, 0, this.tags, 0, count );
		this.tagsManage = count | ( count << 16 );
	}
}
