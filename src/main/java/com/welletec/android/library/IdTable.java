package com.welletec.android.library;

import java.util.HashMap;

/**
 * Hands out ids for objects that the engine refers to by number; 0 is never an id.
 */
class IdTable {

	private final HashMap<Integer, Object> entries = new HashMap<Integer, Object>();
	private int last;

	int add(Object entry) {
		do {
			// Wraps from MAX_VALUE to 1, skipping 0 and ids still in use. For example, after
			// 2147483647 comes 1.
			last = (last == Integer.MAX_VALUE) ? 1 : last + 1;
		} while (entries.containsKey(last));
		entries.put(last, entry);
		return last;
	}

	Object remove(int id) {
		return entries.remove(id);
	}
}
