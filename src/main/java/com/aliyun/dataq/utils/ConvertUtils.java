/*
 * Stateless static helpers that turn collections into maps, lists, sets, sorted sets and joined
 * strings through caller-supplied key, value and filter functions, plus one that drops elements
 * with repeated keys in place. Null and empty input is handled per method: the list helpers return
 * null for empty input, the set and string helpers only for null, and the map helpers use the
 * input directly.
 */
package com.aliyun.dataq.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 用于各种列表、集合、字典数据的转换
 */
public abstract class ConvertUtils {
	/**
	 * 从数据列表（不为空）返回字典（若key重复则保留原始的）
	 */
	public static<I, K, V> Map<K, V> toMap(Collection<I> values, Function<? super I, ? extends K> keyMapper,
			Function<? super I, ? extends V> valueMapper) {
		// The merge function (a,b)->a keeps the value of the first element with a given key; a
		// null from valueMapper still makes Collectors.toMap throw NullPointerException.
		return values.stream().collect(Collectors.toMap(keyMapper, valueMapper, (a,b)->a));
	}
	
	/**
	 * 从数据列表（不为空）返回字典，值为元素本身（若key重复则保留原始的）
	 */
	public static <K, V> Map<K, V> toMap(Collection<V> values, Function<? super V, ? extends K> keyMapper) {
		return values.stream().collect(Collectors.toMap(keyMapper, s->s, (a,b)->a));
	}
	
	/**
	 * 从数据列表（不为空）返回目标值列表（若有重复元素则保留），指定要过滤的属性值及其对应的key
	 */
	public static final<R, V> List<R> toList(Collection<V> values, Predicate<? super V> p, Function<V, R> mapper) {
		// Empty as well as null input yields null rather than an empty list, so callers must check
		// for null.
		if(CollectionUtils.isEmpty(values))
			return null;
		return values.stream().filter(p).map(mapper).collect(Collectors.toList());
	}
	
	/**
	 * 从数据列表（不为空）返回目标值列表（若有重复元素则保留），指定要提取的key
	 */
	public static final<R, V> List<R> toList(Collection<V> values, Function<V, R> mapper) {
		if(CollectionUtils.isEmpty(values))
			return null;
		return values.stream().map(mapper).collect(Collectors.toList());
	}
	
	/**
	 * 从数据列表中删除key重复的元素（保留首次出现的一条，原集合会被修改），返回剩余元素的列表；原集合为空时返回null
	 */
	public static final<R, V> List<V> removeDuplicate(Collection<V> values, Function<V, R> mapper) {
		// Mutates the caller's collection through Iterator.remove, so an unmodifiable collection
		// throws UnsupportedOperationException; for keys a, b, a the third element is removed and
		// a new list of the first two is returned.
		if(CollectionUtils.isEmpty(values))
			return null;
		Set<R> set = new HashSet<>();
		Iterator<V> iterator = values.iterator();
		while(iterator.hasNext()) {
			V next = iterator.next();
			R r = mapper.apply(next);
			if(!set.contains(r))
				set.add(r);
			else
				iterator.remove();
		}
		return new ArrayList<>(values);
	}
	
	/**
	 * 从数据列表返回目标值集合
	 */
	public static<R,I> Set<R> toSet(Collection<I> input, Function<I,R> mapFunction) {
		return toSet(input, mapFunction, i -> true);
	}

	/**
	 * 从数据列表返回目标值集合
	 */
	public static<R,I> Set<R> toSet(Collection<I> input, Function<I,R> mapFunction, Predicate<I> filter) {
		if(input==null)
			return null;
		return input.stream().filter(filter).map(mapFunction).collect(Collectors.toSet());
	}

	/**
	 * 从数据列表返回目标值集合
	 */
	public static<R,I> TreeSet<R> toTreeSet(Collection<I> input, Function<I,R> mapFunction, Predicate<I> filter) {
		if(input==null)
			return null;
		// Mapped values use natural ordering, so they must be mutually Comparable; the
		// three-argument collect builds TreeSets and merges partial results with addAll.
		return input.stream().filter(filter).map(mapFunction).collect(TreeSet::new, TreeSet::add, TreeSet::addAll);
	}
	
	/**
	 * 从数据列表返回以分隔符连接的字符串
	 */
	public static<I> String toString(Collection<I> input, Function<I,String> mapFunction, String separator) {
		if(input==null)
			return null;
		return input.stream().map(mapFunction).collect(Collectors.joining(separator));
	}
	
	/**
	 * 返回固定的集合
	 */
	public static <T> Set<T> newSet(T... ts){
		Set<T> result = new HashSet<>(ts.length);
		for(T t : ts)
			result.add(t);
		return result;
	}
}
