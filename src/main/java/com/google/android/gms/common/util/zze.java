/*
 * Builds small unmodifiable sets and maps from fixed arguments or arrays. zzg and zzh pick the
 * backing type from the expected size: array-backed ArraySet/ArrayMap for up to 256 entries,
 * HashSet/HashMap above that. Each public factory fills a new collection and returns it wrapped as
 * unmodifiable.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zze
{
	// small collections use the compact array-backed implementations
	private static <T> Set<T> zzg(int i, boolean flag)
    {
        // Above 256, a load factor of 1.0 sets the resize threshold to the power-of-two capacity,
        // which is at least i, so i entries fit without rehashing.
        if (i <= 256)
        {
            return new ArraySet(i);
        } else
        {
            return new HashSet(i, 1.0F);
        }
    }
	
	private static <K, V> Map<K, V> zzh(int i, boolean flag)
    {
        if (i <= 256)
        {
            return new ArrayMap(i);
        } else
        {
            return new HashMap(i, 1.0F);
        }
    }
	
	/**
	 * Duplicate arguments collapse, so the result can hold fewer than three elements.
	 */
	public static <T> Set<T> zza(T t, T t1, T t2)
    {
        Set set = zzg(3, false);
        set.add(t);
        set.add(t1);
        set.add(t2);
        return Collections.unmodifiableSet(set);
    }
	
	public static <T> Set<T> zzb(T... items)
    {
        // Lengths 0 and 1 return the shared empty and singleton sets from Collections, which are
        // also immutable. Any length above 4 falls through to the general path; 300 items, for
        // example, get a HashSet.
        switch (items.length)
        {
        case 0:
            return Collections.emptySet();

        case 1:
            return Collections.singleton(items[0]);

        case 2:
            T t = items[0];
            T t1 = items[1];
            Set set = zzg(2, false);
            set.add(t);
            set.add(t1);
            return Collections.unmodifiableSet(set);

        case 3:
            return zza(items[0], items[1], items[2]);

        case 4:
            T t2 = items[0];
            T t3 = items[1];
            T t4 = items[2];
            T t5 = items[3];
            Set set1 = zzg(4, false);
            set1.add(t2);
            set1.add(t3);
            set1.add(t4);
            set1.add(t5);
            return Collections.unmodifiableSet(set1);
        }
        Set set2 = zzg(items.length, false);
        Collections.addAll(set2, items);
        return Collections.unmodifiableSet(set2);
    }
	
	/**
	 * A repeated key keeps the value from its last put, so the map can hold fewer than three
	 * entries.
	 */
	public static <K, V> Map<K, V> zza(K k, V v, K k1, V v1, K k2, V v2)
    {
        Map map = zzh(3, false);
        map.put(k, v);
        map.put(k1, v1);
        map.put(k2, v2);
        return Collections.unmodifiableMap(map);
    }
	
	/**
	 * Same as the three-pair version, but sized for six pairs.
	 */
	public static <K, V> Map<K, V> zza(K k, V v, K k1, V v1, K k2, V v2, K k3, 
            V v3, K k4, V v4, K k5, V v5)
    {
        Map map = zzh(6, false);
        map.put(k, v);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        return Collections.unmodifiableMap(map);
    }
}
