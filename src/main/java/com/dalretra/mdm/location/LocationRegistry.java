package com.dalretra.mdm.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the location helpers that were started.
 */
public final class LocationRegistry {

	private static final List<LocationHelper> helpers = new ArrayList<LocationHelper>();

	public static synchronized void register(LocationHelper helper) {
		helpers.add(helper);
	}
}
