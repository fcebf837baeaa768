package jp.co.cybelio.formeHandler.svf.impo;

final class ProxyReusableStack extends ProxyNotifyingStack{

	private final ProxyTagNotifier[] _tags;
	private final int _count;


	protected ProxyReusableStack( final ProxyNotifyingStack src ){
		super();

		final int count = src.tagsManage << 16 >>> 16;
		final ProxyTagNotifier[] origin = src.tags;
		final ProxyTagNotifier[] cloned = new ProxyTagNotifier[ count ];
		System.arraycopy( origin, 0, this.tags = cloned, 0, count );

		this.tagsManage = count | ( count << 16 );

		this._tags = origin;
		this._count = count;
	}


	protected void reset(){

		final int _count = this._count;
		System.arraycopy( this._tags, 0, this.tags, 0, _count );
		this.tagsManage = _count | ( _count << 16 );
	}
}
