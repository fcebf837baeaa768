package jp.co.cybelio.forme.util.text;

import java.lang.ref.Reference;

import jp.co.cybelio.forme2.util.misc.Atomic;

final class HalfTypeJudgicatorAccessorImpl
    extends Atomic.CacheMapImpl<Thread>
    implements HalfTypeJudgicatorAccessor
{

    public HalfTypeJudgicatorAccessorImpl(TextUtility cleaner)
    {
        super(cleaner);
    }
    
	public Reference<Thread> getHalfTypeJudgicator(int key)
	{
		int len = processQueue();
		
		if(0 >= len)
			return null;
		
		int[] hashes = keys;
		
		int _key = 0;
		
		do
		{
			if(key == hashes[_key])
			{
				return caches[_key];
			}
		}
		while(len > ++_key);
		
		return null;
	}

	public Reference<Thread> putAndGet(int key, Thread referent)
	{	
		// 上位16ビットが容量、下位16ビットが件数
		int len = manage >>> 16;
		
		//キャッシュは未だない
		if(1 > len)
		{
			keys = new int[5];
			
			keys[0] = key;
			
			caches = new Reference[5];
			
			Reference<Thread> reference
	        = newInstance(referent, que);
			
			caches[0] = reference;
						
			manage = (5 << 16) + 1;
			
			return reference;
		}
		
		int[] hashes = keys;
				
		int _len = 0;
		
		int _key = processQueue();
		
		//既に同じキーが登録されているか確認する
		if(0 < _key)
		do
		{
			if(key == hashes[_len])
			{
				//同じキーであれば古い参照を破棄して置き換え
				Reference prev = caches[_len];
				
				prev.clear();

                prev.enqueue();
				
				Reference<Thread> reference
		        	= newInstance(referent, que);
				
				caches[_len] = reference;
				
				return reference;
			}
		}
		while(_key > ++_len);
		
		Reference[] work = caches;
		
		if(len == _key)
		{
			len = len << 1;
			
			Reference[] works = new Reference[len];
			
			System.arraycopy(caches, 0, works, 0, _key);
			
			caches = works;
			
			work = works;
			
			int[] _hashes = new int[len];
			
			System.arraycopy(hashes, 0, _hashes, 0, _key);
			
			hashes = _hashes;
			
			keys = _hashes;
		}
		
		hashes[_key] = key;
		
		Reference<Thread> reference
    	= newInstance(referent, que);
		
		work[_key] = reference;
		
		manage = (len << 16) | (_key + 1);
		
		return reference;
	}
}
