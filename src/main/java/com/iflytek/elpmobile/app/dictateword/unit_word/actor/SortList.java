/*
 * Sorts by reflection: for each comparison it looks up the named public no-argument getter on both
 * elements' runtime classes, calls it and compares the two results as Comparable.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by the value of one of its elements' no-argument getters, named by
 * getterName: "desc" sorts descending, anything else ascending. Null values come first when
 * ascending.
 */
public class SortList<E> {

	public void Sort(List<E> list, final String getterName, final String order) {
		final boolean desc = "desc".equals(order);
		Collections.sort(list, new Comparator<E>() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(E lhs, E rhs) {
				Comparable a = value(lhs);
				Comparable b = value(rhs);
				int ret;
				if (a == null || b == null) {
					// A null value or null element sorts before any non-null one: a null and b not
					// gives 0 - 1 = -1, and two nulls are equal; descending order flips this.
					ret = (a == null ? 0 : 1) - (b == null ? 0 : 1);
				} else {
					ret = a.compareTo(b);
				}
				return desc ? -ret : ret;
			}

			@SuppressWarnings("rawtypes")
			private Comparable value(E item) {
				if (item == null) {
					return null;
				}
				try {
					Method getter = item.getClass().getMethod(getterName);
					return (Comparable) getter.invoke(item);
				} catch (Exception e) {
					// A missing getter, a failing call or a result that is not Comparable stops
					// the sort with this exception.
					throw new IllegalArgumentException("no comparable getter " + getterName, e);
				}
			}
		});
	}
}
