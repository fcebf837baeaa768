/*
 * Keeps Thread references in parallel key and reference arrays inherited from
 * Atomic.AtomicCacheMap, adding each entry by building arrays one element longer. The constructor
 * passes the TextUtility as both cleaner arguments. Lookups scan linearly up to the length
 * processQueue reports.
 */
package jp.co.cybelio.forme.util.text;

import java.lang.ref.Reference;

import jp.co.cybelio.forme2.util.misc.Atomic;

final class HalfTypeJudgicatorAccessorAtomic
    extends Atomic.AtomicCacheMap<Thread>
    implements HalfTypeJudgicatorAccessor
{

    public HalfTypeJudgicatorAccessorAtomic(
    	Atomic.CacheMapImpl<Thread> map, TextUtility referenceCleaner)
    {
    	super(map, referenceCleaner, referenceCleaner);
    }

	public Reference<Thread> getHalfTypeJudgicator(int key)
	{
		int len = processQueue();
		
		if(0 >= len)
			return null;
		
		int[] hashes = getAccessKeys();
		
		int index = 0;
		
		do
		{
			if(key == hashes[index])
			{
				return getArray()[index];
			}
		}
		while(len > ++index);
		
		return null;
	}

	public Reference<Thread> putAndGet(int key, Thread referent)
	{
		synchronized (mutex)
		{
			int len = processQueue();
			
			// There is no duplicate check: putting an existing key appends a second entry, and
			// lookups, which scan from index 0, keep returning the earlier one.
			Reference<Thread>[] grownCaches = addArrayWithoutIndex(this , len);
			
			Reference<Thread> reference
	        = newInstance(referent, que);
			
			grownCaches[len] = reference;
			
			setArray(grownCaches);
			
			int[] grownHashes = new int[len + 1];
			
			grownHashes[len] = key;
			
			if(0 < len)
				System.arraycopy(getAccessKeys(), 0, grownHashes, 0, len);  
			
			setAccessKeys(grownHashes);
			
			setLength(grownHashes.length);
			
			return reference;
		}
	}
	
	
}
