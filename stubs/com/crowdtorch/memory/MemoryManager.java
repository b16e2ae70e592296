/*
 * Stand-in for the memory manager library, which no registry serves: it keeps track of the app's
 * live activities and the last life cycle step each one reached. Only the members that the app calls.
 */
package com.crowdtorch.memory;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class MemoryManager {

	private static final Map<Activity, String> sActivities = Collections.synchronizedMap(new WeakHashMap<Activity, String>());

	public static void activityCreate(Activity activity) {
		sActivities.put(activity, "created");
	}

	public static void activityResume(Activity activity) {
		sActivities.put(activity, "resumed");
	}

	public static void activityPause(Activity activity) {
		sActivities.put(activity, "paused");
	}

	public static void activityStop(Activity activity) {
		sActivities.put(activity, "stopped");
	}

	public static void activityDestroy(Activity activity) {
		sActivities.remove(activity);
	}

}
