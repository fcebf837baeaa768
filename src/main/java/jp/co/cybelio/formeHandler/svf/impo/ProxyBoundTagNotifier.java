/*
 * Adds a mutable text index to a tag notifier; getClippedIndex returns it unclipped.
 */
package jp.co.cybelio.formeHandler.svf.impo;

/**
 * タグが始まったテキスト上の位置を持つタグ通知です。
 */
class ProxyBoundTagNotifier extends ProxyTagNotifier{

	protected int index;

	protected ProxyBoundTagNotifier( final String name, final int index ){
		super( name );
		this.index = index;
	}


	protected int getClippedIndex(){ return this.index; }
}
