/*
 * Adds a relative index to a bound tag notifier: putRel stores it and getNextClippedIndex returns
 * the last value stored.
 */
package jp.co.cybelio.formeHandler.svf.impo;

class ProxySpanNotifier extends ProxyBoundTagNotifier{

	protected int relativeIndex;

	protected ProxySpanNotifier( final String style, final int spanIndex ){
		super( style, spanIndex );
	}


	protected final void putRel( final int relIndex ){
		this.relativeIndex = relIndex;
	}

	protected final int getNextClippedIndex(){ return this.relativeIndex; }
}
