/*
 * Static helpers for lists, arrays, maps and sets. They cover null-tolerant emptiness checks, head
 * and tail access, range removal, in-place filtering and sorted merging, map and set factories,
 * map visitors, and brace-wrapped string dumps of maps and Bundles. The list helpers change the
 * list they are given instead of returning a copy; list and removeRangeTo are the exceptions and
 * fill a separate list. Several helpers branch on the runtime list type, using LinkedList end
 * access or an ArrayList compaction pass.
 */
package cn.dallevan.base.utils;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionUtil {
	
	/**
	 * Scans linearly and calls equals on each array element against t, returning at the first
	 * match; cost is O(n).
	 */
	public static <T> boolean contains(T[] data, T t) {
        for (T data1 : data) {
            if (data1.equals(t)) {
                return true;
            }
        }
        return false;
	}
	
	public static boolean isEmpty(Collection<?> collection) {
		return (collection == null || collection.isEmpty());
	}
	
	/**
	 * Always returns a new mutable ArrayList; a null array gives an empty list rather than null,
	 * and null elements are copied as they are.
	 */
	public static <E> List<E> list(E[] array) {
		ArrayList<E> ret = new ArrayList<>();
		if(array == null) return ret;
		for(E item : array) {
			ret.add(item);
		}
		return ret;
	}
	
	/**
	 * Clearing the subList view removes the half-open range from the backing list; e.g. [a,b,c,d]
	 * with 1 and 3 leaves [a,d]. Out-of-range indices throw IndexOutOfBoundsException from
	 * subList.
	 */
	public static void removeRange(List<?> list, int fromIndex, int toIndex) {
		list.subList(fromIndex, toIndex).clear();
	}
	
	/**
	 * The range is copied into newList before it is cleared from list, so these steps must stay in
	 * this order; e.g. moving 0..2 of [a,b,c] appends a,b to newList and leaves [c].
	 */
	public static <T> List<T> removeRangeTo(List<T> list, int fromIndex, int toIndex, List<T> newList) {
		List<T> subList = list.subList(fromIndex, toIndex);
		newList.addAll(subList);
		subList.clear();
		return newList;
	}
	
	/**
	 * Null or empty input gives null; lists go through head, and any other collection yields
	 * whatever its iterator returns first.
	 */
	public static <E> E headOf(Collection<E> collection) {
		if(collection == null || collection.isEmpty())
			return null;
		if(collection instanceof List) {
			return head((List<E>)collection);
		}
		return collection.iterator().next();
	}
	
	public static <E> E head(List<E> list) {
		if(isEmpty(list)) {
			return null;
		}
		if(list instanceof LinkedList) {
			return ((LinkedList<E>)list).getFirst();
		}
		return list.get(0);
	}
	
	/**
	 * Uses getLast for LinkedList to avoid an indexed walk; an empty list gives null.
	 */
	public static <E> E tail(List<E> list) {
		if(list.isEmpty()) {
			return null;
		}
		if(list instanceof LinkedList) {
			return ((LinkedList<E>)list).getLast();
		}
		return list.get(list.size() - 1);
	}
	
	/**
	 * Each candidate is checked against src with indexOf (equals) before anything is appended, so
	 * duplicates inside elements are all added. Example: src [a,b] and elements [b,c,c] give
	 * [a,b,c,c] and return 4. A null src returns 0, and cost is O(src × elements).
	 */
	public static <T> int joinUnique(List<T> src, List<T> elements) {
		if(src == null)
			return 0;
		if(isEmpty(elements))
			return src.size();
		int expectedNewAdd = elements.size();
		List<T> newAddItems = new ArrayList<>(expectedNewAdd);
		
		for(T e : elements) {
			int index = src.indexOf(e);
			if(index >= 0) 
				continue; // already exist
			newAddItems.add(e);
		}
		
		src.addAll(newAddItems);
		return src.size();
	}
	
	/**
	 * Merges two lists that are ascending under comparator, then replaces src's contents with the
	 * result. On a tie the update is kept and the old item is dropped, so updates replace matching
	 * entries. Example: old [1,3,5] and updates [3,4] give [1,3(update),4,5]. An empty update list
	 * returns early and leaves src untouched.
	 */
	public static <T> void update(List<T> src, List<T> sortedUpdates, final Comparator<T> comparator) {
        List<T> sortedOlds = src;
        if (sortedUpdates.isEmpty()) {
            return;
        }
        // merge sort
        int oldCount = sortedOlds.size();
        int updateCount = sortedUpdates.size();
        List<T> newSortArray = new ArrayList<>(oldCount + updateCount);
        // 遍历新插入的数据 然后合并排序
        int indexOld = 0, indexUpdate = 0;
        while (true) {
            // The loop exits only here or in the next check: once one side runs out, the rest of
            // the other side is appended in one step.
            if (indexOld == oldCount) {
            	// [fromIndex, toIndex)
                newSortArray.addAll(newSortArray.size(), sortedUpdates.subList(indexUpdate, updateCount));
                break;
            }
            if (indexUpdate == updateCount) {
                newSortArray.addAll(newSortArray.size(), sortedOlds.subList(indexOld, oldCount));
                break;
            }
            // sorted ascending
            T oldItem = sortedOlds.get(indexOld);
            T updateItem = sortedUpdates.get(indexUpdate);
            int result = comparator.compare(oldItem, updateItem);
            if (result < 0) {
                newSortArray.add(oldItem);
                ++indexOld;
            } else if (result > 0) {
                newSortArray.add(updateItem);
                ++indexUpdate;
            } else {
                newSortArray.add(updateItem);
                ++indexOld;
                ++indexUpdate;
            }
        }
        src.clear();
        src.addAll(newSortArray);
	}
	
	/**
	 * Callback for removeIf and findIf; true marks an element as matching.
	 */
	public interface Predicate<T> {
		boolean test(T object);
	}
	
	/**
	 * Compacts in one pass. each visits every element while hole trails it and overwrites the next
	 * survivor slot, then the leftover tail is cut with a single subList clear, so elements are
	 * never shifted repeatedly. Example: removing evens from [1,2,3,4] writes 1,3 into slots 0 and
	 * 1, newSize is 2, and the method returns 2.
	 */
	public static <T> int removeIf(ArrayList<T> src, Predicate<T> predicate) {
		if(src == null || predicate == null || src.isEmpty()) 
			return 0;
        final ListIterator<T> each = src.listIterator();
        final ListIterator<T> hole = src.listIterator();

        // move the surviving elements to the front
        for (; each.hasNext();) {
        	T o = each.next();
        	if(predicate.test(o))
        		continue;
            hole.next();
            hole.set(o);
        }

        // hole has advanced once per kept element, so its next index equals the number of
        // survivors.
        int newSize = hole.nextIndex();
        int removeCount = 0;
        if (newSize != src.size()) {
            removeCount = src.size() - newSize;
            src.subList(newSize, src.size()).clear();
        } 
        return removeCount;
	}
	
	/**
	 * Iterator removal unlinks each node in constant time, so no compaction is needed here.
	 */
	public static <T> int removeIf(LinkedList<T> src, Predicate<T> predicate) {
		if(src == null || predicate == null || src.isEmpty()) 
			return 0;
		Iterator<T> Iterator = src.iterator();
		int removeCount = 0;
		while(Iterator.hasNext()) {
			T item = Iterator.next();
			if(predicate.test(item)) {
				removeCount++;
				Iterator.remove();
			}
		}
		return removeCount;
	}
	
	/**
	 * Dispatches on the runtime list type; any other List implementation is not filtered.
	 */
	public static <T> int removeIf(List<T> src, Predicate<T> predicate) {
		if(src instanceof ArrayList) {
			return removeIf((ArrayList<T>)src, predicate);
		} else if(src instanceof LinkedList) {
			return removeIf((LinkedList<T>)src, predicate);
		}
		// 不支持
		Check.d(false);
		return 0;
	}
	
	/**
	 * Returns the first match in iteration order, or null when nothing matches, so a matching null
	 * element looks the same as no match.
	 */
	public static <T> T findIf(List<T> src, Predicate<T> predicate) {
		for(T item : src) {
			if(predicate.test(item)) {
				return item;
			}
		}
		return null;
	}
	
	public static <K,V> Map<K,V> createHash() {
		return new HashMap<>();
	}
	// 线程安全
	public static <K,V> Map<K,V> createSyncHash() {
		return Collections.synchronizedMap(new HashMap<K,V>());
	}
	
	public static <K,V> Map<K,V> createLinkedHash() {
		return new LinkedHashMap<>();
	}
	// 线程安全
	public static <K,V> Map<K,V> createSyncLinkedHash() {
		return Collections.synchronizedMap(new LinkedHashMap<K,V>());
	}
	/**
	 * A key mapped to null is treated like a missing key and also yields defaultVal.
	 */
	public static <K, V> V get(Map<K, V> map, K key, V defaultVal) {
		V  ret = map.get(key);
		return ret == null ? defaultVal : ret;
	}
	
	/**
	 * Backed by WeakHashMap, so an element drops out once nothing else holds a strong reference to
	 * it.
	 */
	public static <T> Set<T> newWeakHashSet() {
		return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
	}
	/**
	 * Backed by ConcurrentHashMap, so it can be used from several threads and rejects null
	 * elements.
	 */
	public static <T> Set<T> newConcurrentHashSet() {
		return Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
	}
	
	public interface MapVisitor {
		void walk(Map<?,?> map, Object key, Object value);
	}
	public interface MayStopMapVisitor {
		boolean walk(Map<?,?> map, Object key, Object value);
	}
	
	public static <K,V> boolean isEmpty(Map<K,V> map) {
		return (map == null || map.isEmpty());
	}
	
	public static <K,V> void visit(Map<K,V> map, MapVisitor visitor) {
		Set<Entry<K,V>> entrySet = map.entrySet();
		for(Entry<K,V>entry : entrySet) {
			visitor.walk(map, entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Stops at the first entry for which the visitor returns true.
	 */
	public static <K,V> void visit(Map<K,V> map, MayStopMapVisitor visitor) {
		Set<Entry<K,V>> entrySet = map.entrySet();
		for(Entry<K,V>entry : entrySet) {
			if(visitor.walk(map, entry.getKey(), entry.getValue())) {
				break;
			}
		}
	}
	
	/**
	 * A null bundle gives "", while an empty one gives "{}". Values are read with getString, so
	 * entries that are not Strings print as null. Output looks like {a:x, b:y}.
	 */
	public static String buildString(Bundle bundle) {
		if(bundle == null)
			return "";
		Set<String> keys = bundle.keySet();
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		boolean first = true;
		for(String key : keys) {
			if(!first) {
				builder.append(", ");
			} else {
				first = false;
			}
			String value = bundle.getString(key);
			builder.append(key);
			builder.append(":");
			builder.append(value);
		}
		builder.append("}");
		return builder.toString();
	}
	
	/**
	 * Both null and empty maps give ""; otherwise the output looks like {k1:v1, k2:v2}, with
	 * String.valueOf formatting for keys and values.
	 */
	public static <K,V> String buildString(Map<K,V> map) {
		if(map == null || map.isEmpty())
			return "";
		StringBuilder builder = new StringBuilder();
		Set<K> keys = map.keySet();
		builder.append("{");
		boolean first = true;
		for(K key : keys) {
			if(!first) {
				builder.append(", ");
			} else {
				first = false;
			}
			V value = map.get(key);
			builder.append(key);
			builder.append(":");
			builder.append(value);
		}
		builder.append("}");
		return builder.toString();
	}
}
