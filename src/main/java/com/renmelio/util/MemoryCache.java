/*
 * Holds drawables in memory by string id through soft references, so the garbage collector may
 * reclaim them; put replaces any earlier entry for an id.
 */
package com.renmelio.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	private HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	
	/**
	 * gets drawable
	 * 
	 * @param id
	 * @return
	 */
	public Drawable get(final String id) {		
		try {
			final SoftReference<Drawable> ref = cache.get(id);
			// An unknown id gives a null reference, and a reclaimed drawable gives null, so both
			// cases return null.
			final Drawable drawable = ref.get();
			if (drawable != null) return drawable;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * puts drawable
	 * 
	 * @param id
	 * @param drawable
	 */
	public void put(final String id, final Drawable drawable) {
		cache.put(id, new SoftReference<Drawable>(drawable));
	}

	/**
	 * clears cache
	 */
	public void clear() {
		cache.clear();
	}
}
