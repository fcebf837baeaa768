/*
 * Caches Thread references in growable parallel arrays keys and caches, with manage packing
 * capacity into its upper 16 bits and entry count into its lower 16. putAndGet creates the arrays
 * on first use, replaces the entry for an existing key, or appends and doubles capacity when full.
 * getHalfTypeJudgicator scans the first count entries.
 */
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
		
		int index = 0;
		
		do
		{
			if(key == hashes[index])
			{
				return caches[index];
			}
		}
		while(len > ++index);
		
		return null;
	}

	public Reference<Thread> putAndGet(int key, Thread referent)
	{	
		// 上位16ビットが容量、下位16ビットが件数
		int capacity = manage >>> 16;
		
		//キャッシュは未だない
		if(1 > capacity)
		{
			keys = new int[5];
			
			keys[0] = key;
			
			caches = new Reference[5];
			
			Reference<Thread> reference
	        = newInstance(referent, que);
			
			caches[0] = reference;
						
			// Capacity 5 and count 1 give (5 << 16) + 1 = 327681.
			manage = (5 << 16) + 1;
			
			return reference;
		}
		
		int[] hashes = keys;
				
		int index = 0;
		
		int count = processQueue();
		
		//既に同じキーが登録されているか確認する
		if(0 < count)
		do
		{
			if(key == hashes[index])
			{
				//同じキーであれば古い参照を破棄して置き換え
				Reference prev = caches[index];
				
				// The old reference is cleared and enqueued before being overwritten in place, so
				// the count does not change.
				prev.clear();

                prev.enqueue();
				
				Reference<Thread> reference
		        	= newInstance(referent, que);
				
				caches[index] = reference;
				
				return reference;
			}
		}
		while(count > ++index);
		
		Reference[] work = caches;
		
		// Full arrays double: capacity 5 holding 5 entries grows to 10, both arrays are copied,
		// and manage then becomes (10 << 16) | 6.
		if(capacity == count)
		{
			capacity = capacity << 1;
			
			Reference[] grownCaches = new Reference[capacity];
			
			System.arraycopy(caches, 0, grownCaches, 0, count);
			
			caches = grownCaches;
			
			work = grownCaches;
			
			int[] grownHashes = new int[capacity];
			
			System.arraycopy(hashes, 0, grownHashes, 0, count);
			
			hashes = grownHashes;
			
			keys = grownHashes;
		}
		
		hashes[count] = key;
		
		Reference<Thread> reference
    	= newInstance(referent, que);
		
		work[count] = reference;
		
		manage = (capacity << 16) | (count + 1);
		
		return reference;
	}
}
