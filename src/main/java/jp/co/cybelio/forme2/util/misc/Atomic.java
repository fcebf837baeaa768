package jp.co.cybelio.forme2.util.misc;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

/**
 * Copy-on-write holder. Writers replace the whole array under a lock, and readers call getArray()
 * and getLength() without one. T is the array type built by newArrayInstance.
 */
public abstract class Atomic<T> {
	
	/**
	 * Creates a new array of the given length.
	 */
	protected abstract T newArrayInstance( int length );
	
	private volatile T array;
	private volatile int length;
	
	protected final T getArray(){
		return array;
	}
	
	protected final void setArray( T t ){
		array = t;
	}
	
	public final int getLength(){
		return length;
	}
	
	protected final void setLength( int l ){
		length = l;
	}
	
	/**
	 * Returns a new array of len holding arr without slot idx, which the caller then fills. For
	 * example, len 5 and idx 2 copy 0..1 and 3..4. Requires 0 <= idx < len.
	 */
	protected static final <T> T setArrayWithoutIndex( Atomic<T> obj, T arr, int idx, int len ){
		T copy = obj.newArrayInstance(len);
		if( 0 < idx ){
			System.arraycopy( arr, 0, copy, 0, idx );
		}
		len -= idx;
		len --;
		if( 0 < len ){
			idx ++;
			System.arraycopy( arr, idx, copy, idx, len );
		}
		return copy;
	}
	
	/**
	 * Returns an array one longer than len with the current elements copied, leaving the last slot
	 * for the caller. With len below 1 the current array is ignored.
	 */
	protected static final <T> T addArrayWithoutIndex( Atomic<T> obj, int len ){
		if( 1 > len ){
			return obj.newArrayInstance(1);
		}else{
			T grown = obj.newArrayInstance( len + 1 );
			System.arraycopy( obj.getArray(), 0, grown, 0, len );
			return grown;
		}
	}
	
	/**
	 * Drops slot idx and shifts later ones down; for example, length 4 and idx 1 keep 0, 2 and 3.
	 * An empty instance is left unchanged. Locks this, not the mutex of AtomicCacheArray.
	 */
	public final void remove( int idx ){
		synchronized( this ){
			int len = getLength();
			if( 0 < len ){
				len --;
				setLength(len);
				if( 1 > len ){
					// Removing the last element leaves a null array, not an empty one.
					setArray(null);
				}else{
					T current = getArray();
					T shrunk = newArrayInstance(len);
					if( 0 < idx ){
						System.arraycopy( current, 0, shrunk, 0, idx );
					}
					if( len > idx ){
						System.arraycopy( current, idx + 1, shrunk, idx, len - idx );
					}
					setArray(shrunk);
				}
			}
		}
	}
	
	public static interface Creator<C> {
		public abstract Reference<C> newInstance( C obj, ReferenceQueue<C> que );
	}
	
	public static interface CacheMap<C> {
		public abstract void put( int key, C obj );
		public abstract C getCache( int index );
		public abstract int getLength();
	}
	
	public static abstract class AtomiclessAbstractMap<K, V> {
		protected K keys;
		protected V[] caches;
		/**
		 * The upper 16 bits hold the capacity and the lower 16 the entry count. For example, (5 <<
		 * 16) | 3 means capacity 5 with 3 entries, so both must stay below 65536.
		 */
		protected int manage;
		public int getLength(){
			return manage << 16 >>> 16;
		}
	}
	
	/**
	 * Cache map without mutual exclusion.
	 * The values are held by references registered to a queue.
	 */
	public static abstract class AbstractCacheMap<K, T> extends AtomiclessAbstractMap<K, Reference<T>> {
		
		protected final ReferenceQueue<T> que;
		
		protected AbstractCacheMap( ReferenceQueue<T> que ){
			this.que = que;
		}
		
		protected AbstractCacheMap(){
			super();
			que = new ReferenceQueue<T>();
		}
		
		/**
		 * Inner process. Removes the cleared references from the cache
		 * and returns the current length.
		 */
		@SuppressWarnings("unchecked")
		protected final int processQueue(){
			// Drops entries whose reference was enqueued, shifting keys and caches together so
			// their slots stay paired, and keeps the capacity bits. Polled references that match
			// no entry are discarded. Nothing is polled while the map is empty.
			int manage = this.manage;
			int length = manage << 16 >>> 16;
			//① ===================================
			//① チェック処理
			//① ===================================
			if( 0 < length ){
				Reference<T>[] arr = caches;
				Object k = keys;
				ReferenceQueue<T> que = this.que;
				Reference<? extends T> cleared;
				findNullSection:
				while( null != ( cleared = que.poll() ) ){
					for( int i = 0 ; length > i ; i ++ ){
						if( cleared == arr[i] ){
							length --;
							if( length > i ){
								System.arraycopy( k, i + 1, k, i, length - i );
								System.arraycopy( arr, i + 1, arr, i, length - i );
							}
							// Clears the vacated tail slot so the stale reference is not kept.
							arr[length] = null;
							if( 0 < length ){
								// Goes on to the next polled reference. Once the map is empty, the
								// rest stays queued.
								continue findNullSection;
							}else{
								//① 急行用の処理。
								break findNullSection;
							}
						}
					}
				}
				//① チェックを適用。
				//① チェック処理で、配列数が増えることはないので、いちいち比較する必要なし。
				this.manage = ( manage >>> 16 ) << 16 | length;
			}
			//① ===================================
			//① チェック処理ここまで
			//① ===================================
			return length;
		}
		
	}
	
	/**
	 * Function:キャッシュマップの実装。
	 * Usage:キャッシュの格納。
	 */
	public static class CacheMapImpl<C> extends AbstractCacheMap<int[], C> implements CacheMap<C>, Creator<C> {
		
		/**
		 * Unlocked map from int keys to references in parallel arrays. creator is this map itself
		 * unless another one is given.
		 */
		private final Creator<C> creator;
		
		public CacheMapImpl(){
			super();
			creator = this;
		}
		
		public CacheMapImpl( Creator<C> creator ){
			super();
			this.creator = creator;
		}
		
		/**
		 * キャッシュ追加手続き。
		 * 既に同一のキーのデータがあるときは入れ替える。
		 * 
		 * @param key キャッシュオブジェクトを管理する値。
		 * @param cache キャッシュオブジェクト。
		 * @see #getLength()
		 * @see #getCache(int)
		 */
		public final void put( int key, C cache ){
			// Capacity 0 means nothing was ever stored, so capacity 5 is allocated with the single
			// entry.
			int size = manage >>> 16;
			//① ===================================
			//①  キャッシュ処理
			//① ===================================
			if( 1 > size ){
				int[] k = this.keys = new int[5];
				k[0] = key;
				Reference<C>[] arr = caches = new Reference[5];
				arr[0] = newInstance( cache, que );
				manage = ( 5 << 16 ) | 1;
				return;
			}
			int i = 0;
			int[] k = keys;
			Reference<C>[] buf;
			// Cleared entries are purged first, so the count can be lower than the stored one.
			int len = processQueue();
			if( 0 < len ){
				do{
					if( key == k[i] ){
						buf = caches;
						// The old reference is cleared and enqueued. A later purge polls it but
						// matches nothing, since its slot already holds the new reference.
						buf[i].clear();
						buf[i].enqueue();
						buf[i] = newInstance( cache, que );
						return;
					}
				}while( len > ( ++ i ) );
			}
			// When full, capacity doubles (for example 5 to 10), and only the live entries are
			// copied.
			if( size == len ){
				size <<= 1;
				buf = new Reference[size];
				System.arraycopy( caches, 0, buf, 0, len );
				caches = buf;
				k = new int[size];
				System.arraycopy( keys, 0, k, 0, len );
				keys = k;
			}else{
				buf = caches;
			}
			k[len] = key;
			buf[len] = newInstance( cache, que );
			manage = ( size << 16 ) | ( len + 1 );
			//① ===================================
			//① キャッシュ処理ここまで
			//① ===================================
		}
		
		/**
		 * 
		 * @param pos 求めたいキーデータ。
		 * @return キャッシュオブジェクト。
		 */
		public final C getCache( int pos ){
			// Can return null for a key whose value was collected but whose reference is not yet
			// polled; that entry stays.
			int size = processQueue();
			if( 0 < size ){
				int[] k = keys;
				Reference<C>[] r = caches;
				int i = 0;
				do{
					if( pos == k[i] ){
						return r[i].get();
					}
				}while( ( size > ( ++ i ) ) );
			}
			return null;
		}
		
		public final int getLength(){
			return processQueue();
		}
		
		public Reference<C> newInstance( C obj, ReferenceQueue<C> que ){
			// Delegating only when creator is another object avoids recursing into this method.
			// The default is a SoftReference on this map's queue.
			return ( this != creator ) ? creator.newInstance( obj, que ) : new SoftReference<C>( obj, que );
		}
		
	}
	
	/**
	 * AtomicHashArray.
	 * This is like hash list.
	 * 
	 * This list cannot use to store data of more than the capacity of the int type range because of the specifications.
	 * 
	 * @see AtomicHashArray#get(int)
	 * @see AtomicHashArray#set(int, int)
	 * @see AtomicHashArray#add(int)
	 * @see AtomicHashArray#addAll(AtomicHashArray, int[], Object, Class, int)
	 * @see Atomic
	 */
	public static final class AtomicHashArray extends Atomic<int[]> {
		
		/**
		 * Empty set.
		 * This is newedInstance. Defaults array is zero.
		 *
		 * @see Atomic
		 */
		public AtomicHashArray(){
			super();
		}
		
		/**
		 * Constructor for Clone.
		 * 
		 * If the cloned length is larger than 0,
		 * cloned object takes the array on the parameter and that length.
		 * 
		 * @param src チェック用の属性タプルのデータ。特に編集されない。
		 * @param length クローンの長さ。0以下のときは何も設定しない。
		 */
		public AtomicHashArray( int[] src, int length ){
			super();
			// Adopts src as is. A length of 0 or less leaves the array null.
			if( 0 < length ){
				setArray(src);
				setLength(length);
			}
		}
		
		protected int[] newArrayInstance( int length ){
			return new int[length];
		}
		
		/**
		 * 
		 * @see #set(int, int)
		 * @see #add(int)
		 * @see #addAll(AtomicHashArray, int[], Object, Class, int)
		 */
		public int get( int index ) {
			// Reads without locking, so index must be below getLength().
			return getArray()[index];
		}
		
		/**
		 * This method make set to index which is same with src,
		 * and size has changed.
		 * The size of the array source is changed with the mutex lock.
		 * 
		 * @param index This is index of operate data.
		 * @param value This is stored value.
		 * @see #get(int)
		 * @see #add(int)
		 * @see #addAll(AtomicHashArray, int[], Object, Class, int)
		 */
		public void set( int index, int value ){
			synchronized(this){
				// Copy-on-write: readers holding the old array keep seeing it unchanged.
				int[] copy = setArrayWithoutIndex(
						this,
						getArray(),
						index,
						getLength()
					);
				copy[index] = value;
				setArray(copy);
			}
		}
		
		
		/**
		 * The element of the parameter is addAll to the set.
		 * When the element to add to contained in the list already,
		 * the addition treatment is canceled and the object is updated.
		 * 
		 * All elements are compared by element addition, if this treatment faster,
		 * use this.
		 * And storage quantity is the integer upper limit.
		 * 
		 * @param src Using for the comparison to prevent the overlap of the different instance.
		 * @param arr The target set(Integer), this must be array.
		 * @param obj The target set(Object), this must be array.
		 * @param cls You should set target array class. If difference between types occur, error will be issued.
		 * @param len This is length of parameters.
		 */
		public static<T> T addAll( AtomicHashArray src, int[] arr ,T obj, Class cls, int len ){
			// Not locked. Values in arr already present in src are removed in place, along with
			// the matching element of obj, and the rest is appended. For example, src {1,2} and
			// arr {2,3,2} append only 3. Duplicates inside arr that src lacks are all kept. Both
			// arr and obj are modified.
			int srcLen = src.getLength();
			if( 0 < len ){
				int value, i = 0, givenLen = len, withObj = ( obj != null ) ? 1 : 0;
				int[] srcArr = src.getArray();
				findAndDeleteSectionI:
				while( len > i ){
					value = arr[i];
					for( int j = 0 ; srcLen > j ; j ++ ){
						if( value == srcArr[j] ){
							len --;
							if( len > i ){
								System.arraycopy( arr, i + 1, arr, i, len - i );
							}
							if( 1 == withObj ){
								System.arraycopy( obj, i + 1, obj, i, len - i );
							}
							continue findAndDeleteSectionI;
						}
					}
					i ++;
				}
				//① Search and delete section is finalized.
				if( 0 < len ){
					int[] joined = new int[ srcLen + len ];
					if( 0 < srcLen ){
						System.arraycopy( srcArr, 0, joined, 0, srcLen );
					}
					System.arraycopy( arr, 0, joined, srcLen, len );
					src.setArray(joined);
					//① Substitution section is finalized.
					src.setLength( srcLen + len );
				}
				if( ( 1 == withObj ) && ( len < givenLen ) ){
					// If anything was dropped, obj comes back as a new array of component type cls
					// trimmed to len; otherwise the given obj is returned.
					Object shrunk = Array.newInstance( cls, len );
					if( 0 < len ){
						System.arraycopy( obj, 0, shrunk, 0, len );
					}
					obj = ( T ) shrunk;
				}
			}
			return obj;
		}
		
		/**
		 * Function:Standard addition.
		 * Usage:貯留リストにデータを追加する。
		 * Impression:設定されたデータを貯留リストの最後尾に追加する。
		 * 
		 * @param src 貯留リストに追加する値。
		 * @see AtomicHashArray#addAll(AtomicHashArray, int[], Object, Class, int)
		 * @see AtomicHashArray#remove(int)
		 */
		public void add( int src ){
			synchronized( this ){
				int len = getLength();
				int[] array = addArrayWithoutIndex( this, len );
				array[len] = src;
				setArray(array);
				setLength( len + 1 );
			}
		}
		
	}
	
	
	/**
	 * Array of cache references, changed under the lock of the mutex.
	 */
	public static class AtomicCacheArray<T> extends Atomic<Reference<T>[]> {
		
		/**
		 * Lock for set and add. It can be shared with an owning object and defaults to this array.
		 */
		protected final Object mutex;
		
		/**
		 * Empty set.
		 * This is newedInstance. Defaults array is zero.
		 *
		 * @see Atomic
		 */
		public AtomicCacheArray( Object mutex ){
			super();
			this.mutex = mutex;
		}
		
		/**
		 * Empty set.
		 * This is newedInstance. Defaults array is zero.
		 *
		 * @see Atomic
		 */
		public AtomicCacheArray(){
			super();
			mutex = this;
		}
		
		protected final Reference<T>[] newArrayInstance( int length ){
			return new Reference[length];
		}
		
		public final Reference<T> get( int index ){
			return getArray()[index];
		}
		
		public final void set( int index, Reference<T> cache ){
			synchronized(mutex){
				Reference<T>[] copy = setArrayWithoutIndex(
						this,
						getArray(),
						index,
						getLength()
					);
				copy[index] = cache;
				setArray(copy);
			}
		}
		
		public final void add( Reference<T> cache ){
			synchronized( mutex ){
				int len = getLength();
				Reference<T>[] array = addArrayWithoutIndex(
						this,
						len
					);
				array[len] = cache;
				setArray(array);
				setLength( len + 1 );
			}
		}
		
	}
	
	/**
	 * This updates the reference only when fetching the cache from the external thread,
	 * and securely achieves the overall consistency(atomicity).
	 * 
	 * @see Atomic
	 */
	public static abstract class AccessSelector<S> {
		
		/**
		 * Held weakly so the creating thread can still be collected. If it is, get() returns null
		 * and the next call switches selectors.
		 */
		private Reference<Thread> _thread = new WeakReference<Thread>( Thread.currentThread() );
		private volatile S selector;
		private volatile boolean isChecked;
		
		protected abstract S createSelector();
		
		protected abstract S createAtomicSelector();
		
		/**
		 * Marks that the selector has been switched.
		 */
		private void setChecked(){
			isChecked = true;
		}
		
		private void setSelector( S selector ){
			this.selector = selector;
		}
		
		protected AccessSelector(){
			super();
			// Runs inside the constructor, before subclass fields are initialized.
			selector = createSelector();
		}
		
		protected final S getSelector(){
			return selector;
		}
		
		/**
		 * Switches to the atomic selector once,
		 * when a thread other than the creating one accesses.
		 */
		protected final void processSync(){
			synchronized( this ){
				// isChecked is tested first, which keeps _thread.get() from running after _thread
				// is set to null. The switch happens once and is never undone.
				if( ( true != isChecked ) && ( _thread.get() != Thread.currentThread() ) ){
					setChecked();
					setSelector( createAtomicSelector() );
					_thread = null;
				}
			}
		}
		
	}
	
	/**
	 * Function:With mutual exclusion.
	 * Usage:キャッシュの格納。
	 */
	public static abstract class AtomicAbstractCacheMap<K, T> extends AtomicCacheArray<T> {
		
		protected final ReferenceQueue<T> que;
		
		private volatile K keys;
		
		public AtomicAbstractCacheMap( ReferenceQueue<T> que, Object mutex ){
			super(mutex);
			this.que = que;
		}
		
		public AtomicAbstractCacheMap(){
			super();
			que = new ReferenceQueue<T>();
		}
		
		protected abstract K newAccessInstance( int length );
		
		protected final K getAccessKeys(){
			return keys;
		}
		
		protected final void setAccessKeys( K t ){
			keys = t;
		}
		
		/**
		 * Function:一括チェック処理。
		 * Usage:クリアされたReferenceを一箇所で綺麗にする。
		 * Impression:ガベージコレクションが終わったときのReferenceオブジェクトは、
		 * このメソッドで配列から排除する。
		 * 
		 * @see Atomic
		 */
		@SuppressWarnings("unchecked")
		protected final int processQueue(){
			// Called while holding mutex. After compaction both arrays are copied to exactly len,
			// keeping the array length equal to the count. When every entry goes, both arrays
			// become null.
			int len = getLength();
			if( 0 < len ){
				Reference<T>[] arr = getArray();
				Object k = getAccessKeys();
				ReferenceQueue<T> que = this.que;
				Reference<? extends T> cleared;
				int removed = 0;
				findNullSectionI:
				while( null != ( cleared = que.poll() ) ){
					for( int i = 0 ; len > i ; i ++ ){
						if( cleared == arr[i] ){
							len --;
							if( len > i ){
								System.arraycopy( k, i + 1, k, i, len - i );
								System.arraycopy( arr, i + 1, arr, i, len - i );
							}
							arr[len] = null;
							removed = 1;
							if( 0 < len ){
								continue findNullSectionI;
							}else{
								//① 急行用の処理。
								break findNullSectionI;
							}
						}
					}
				}
				if( 1 == removed ){
					if( 0 < len ){
						K nk = newAccessInstance(len);
						System.arraycopy( k, 0, nk, 0, len );
						setAccessKeys(nk);
						Reference<T>[] buf = newArrayInstance(len);
						System.arraycopy( arr, 0, buf, 0, len );
						setArray(buf);
					}else{
						setAccessKeys(null);
						setArray(null);
					}
					setLength(len);
				}
			}
			return len;
		}
		
	}
	
	/**
	 * Function:With mutual exclusion.
	 * Usage:キャッシュの格納。
	 */
	public static class AtomicCacheMap<C> extends AtomicAbstractCacheMap<int[], C> implements CacheMap<C>, Creator<C> {
		
		private final Creator<C> creator;
		
		public AtomicCacheMap(){
			super();
			creator = this;
		}
		
		public AtomicCacheMap( CacheMapImpl<C> reference, Object mutex, Creator<C> creator ){
			// Shares the source map's queue, so references the source registered are purged here
			// later.
			super( reference.que, mutex );
			this.creator = creator;
			int manage, len;
			manage = reference.manage;
			len = manage << 16 >>> 16;
			if( 1 > len ){
				return;
			}
			int[] k;
			// Arrays with spare capacity are trimmed to len, and full ones are shared unchanged,
			// so the array length matches the count.
			if( ( manage >>> 16 ) != len ){
				k = new int[len];
				System.arraycopy( reference.keys, 0, k, 0, len );
				setAccessKeys(k);
				Reference<C>[] r = new Reference[len];
				System.arraycopy( reference.caches, 0, r, 0, len );
				setArray(r);
			}else{
				setAccessKeys(reference.keys);
				setArray(reference.caches);
			}
			setLength(len);
		}
		
		protected int[] newAccessInstance( int length ){
			return new int[length];
		}
		
		public final void put( int key, C cache ){
			synchronized( mutex ){
				//① ===================================
				//① チェック処理。
				//① ===================================
				int len = processQueue();
				// If the map is empty or fully purged, it starts over with one-entry arrays.
				if( 1 > len ){
					setLength(1);
					int[] k = new int[]{ key };
					setAccessKeys(k);
					Reference<C>[] o = newArrayInstance(1);
					o[0] = newInstance( cache, que );
					setArray(o);
					return;
				}
				int[] k = getAccessKeys();
				int i = 0;
				do{
					if( key == k[i] ){
						Reference<C>[] o = getArray();
						// For an existing key, both arrays are copied with slot i refilled, so
						// arrays already read elsewhere stay untouched.
						o = setArrayWithoutIndex(
								this,
								o,
								i,
								len
							);
						o[i] = newInstance( cache, que );
						setArray(o);
						// HASH_ACCESS serves only as the int[] factory for setArrayWithoutIndex.
						k = setArrayWithoutIndex(
								HASH_ACCESS,
								k,
								i,
								len
							);
						k[i] = key;
						setAccessKeys(k);
						return;
					}
				}while( len > ( ++ i ) );
				// For a new key, both arrays grow by one and the entry is appended.
				int[] k2 = newAccessInstance( ++len );
				k2[len-1] = key;
				System.arraycopy(
						k,
						0,
						k2,
						0,
						len - 1
					);
				setAccessKeys(k2);
				Reference<C>[] buf = newArrayInstance(len);
				buf[len-1] = newInstance( cache, que );
				System.arraycopy(
						getArray(),
						0,
						buf,
						0,
						len - 1
					);
				setArray(buf);
				setLength(len);
				//① ===================================
				//① チェック処理ここまで
				//① ===================================
			}
		}
		
		public C getCache( int pos ){
			//① ===================================
			//① チェック処理
			//① ===================================
			synchronized(mutex){
				int len = processQueue();
				if( 1 > len ){
					return null;
				}
				int[] k = getAccessKeys();
				Reference<C>[] o = getArray();
				int i = 0;
				do{
					if( pos == k[i] ){
						C c = o[i].get();
						// A collected value is removed at once instead of waiting for its
						// reference to be polled, and null is still returned.
						if( null == c ){
							if( 2 > len ){
								setArray(null);
								setAccessKeys(null);
								setLength(0);
							}else{
								// remove(i) drops the reference slot and lowers the length, and
								// the keys are then rebuilt without slot i to match.
								remove(i);
								int[] k2 = newAccessInstance( --len );
								if( 0 < i ){
									System.arraycopy(
											k,
											0,
											k2,
											0,
											i
										);
								}
								if( len > i ){
									System.arraycopy(
											k,
											i + 1,
											k2,
											i,
											len - i
										);
								}
								setAccessKeys(k2);
								setLength(len);
							}
						}
						return c;
					}
				}while( len > ( ++ i ) );
			}
			return null;
		}
		
		public Reference<C> newInstance( C obj, ReferenceQueue<C> que ){
			return ( this != creator ) ? creator.newInstance( obj, que ) : new SoftReference<C>( obj, que );
		}
		
		/**
		 * Used to copy the key arrays.
		 */
		private static final AtomicHashArray HASH_ACCESS = new AtomicHashArray();
		
	}
	
	public static class VariantCacheMap<C> extends VariantAbstractCacheMap<C> implements Creator<C> {
		
		/**
		 * Starts with the unlocked map for the creating thread. Passing this as creator makes the
		 * references SoftReferences.
		 */
		protected CacheMap<C> createSelector(){
			return new CacheMapImpl<C>(this);
		}
		
		protected CacheMap<C> createAtomicSelector(){
			// Passing this as mutex makes the atomic map lock the same monitor as this class's
			// synchronized methods. The cast holds because createSelector returns a CacheMapImpl
			// and the switch happens only once.
			return new AtomicCacheMap<C>( ( CacheMapImpl<C> ) getSelector(), this, this );
		}
		
		public final synchronized void put( int key, C obj ){
			// Switches to the locking map the first time another thread calls in.
			processSync();
			getSelector().put( key, obj );
		}
		
		public final synchronized C getCache( int pos ){
			processSync();
			return getSelector().getCache(pos);
		}
		
		public final synchronized int getLength(){
			processSync();
			return getSelector().getLength();
		}
		
		public Reference<C> newInstance( C obj, ReferenceQueue<C> que ){
			return new SoftReference<C>( obj, que );
		}
		
	}
	
	public static abstract class VariantAbstractCacheMap<C> extends AccessSelector<CacheMap<C>> implements CacheMap<C> {
		protected VariantAbstractCacheMap(){
			super();
		}
	}
	
}
