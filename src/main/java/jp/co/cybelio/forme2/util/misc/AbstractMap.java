/*
 * The base get, put, remove, keySet, values and clear each throw UnsupportedOperationException, so
 * a subclass overrides the ones it supports.
 */
package jp.co.cybelio.forme2.util.misc;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * java.util.Mapの骨格実装。抽象メソッドは持たず、サブクラスは必要なメソッドだけを実装する。
 * 派生できるメソッドはkeySet()とget()から求める。
 */
public abstract class AbstractMap<K, V> implements Map<K, V> {

	protected AbstractMap() {
	}

	public V get(Object key) {throw new UnsupportedOperationException();}
	public V put(K key, V value) {throw new UnsupportedOperationException();}
	public V remove(Object key) {throw new UnsupportedOperationException();}
	public Set<K> keySet() {throw new UnsupportedOperationException();}
	public Collection<V> values() {throw new UnsupportedOperationException();}
	public void clear() {throw new UnsupportedOperationException();}

	public int size() {
		return keySet().size();
	}

	public boolean isEmpty() {
		return 0 == size();
	}

	public boolean containsKey(Object key) {
		// A key mapped to null counts as absent, since presence is judged by a non-null result
		// from get.
		return null != get(key);
	}

	public boolean containsValue(Object value) {
		for (K k : keySet()) {
			final V v = get(k);
			if (null == value ? null == v : value.equals(v)) return true;
		}
		return false;
	}

	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			// Each entry goes through put, so this throws unless put is overridden.
			put(e.getKey(), e.getValue());
		}
	}

	public Set<Map.Entry<K, V>> entrySet() {
		// Builds a snapshot of immutable entries in keySet order. Later changes to the map are not
		// reflected, and the returned set cannot be modified.
		final Set<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
		for (K k : keySet()) {
			entries.add(new java.util.AbstractMap.SimpleImmutableEntry<K, V>(k, get(k)));
		}
		return Collections.unmodifiableSet(entries);
	}
}
