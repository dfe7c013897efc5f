package com.prilalix.common.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The open screens, oldest first. BaseActivity adds each screen in onCreate and removes it in
 * onDestroy, so log-out and relogin can finish them all at once.
 */
public class ActivityStack {

	private static final Stack<Activity> activities = new Stack<Activity>();
	private static final ActivityStack instance = new ActivityStack();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	public static Stack<Activity> getStack() {
		return activities;
	}

	/** A copy, so callers may finish the screens while they walk it. */
	public static List<Activity> getActivities() {
		return new ArrayList<Activity>(activities);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Takes the screen off the stack without finishing it. */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	/** Finishes the screen opened last. */
	public void finishCurrent() {
		if (!activities.isEmpty()) {
			finishActivity(activities.peek());
		}
	}

	/** The first open screen of that class, or null. */
	public Activity findActivity(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	public void finishAll() {
		for (Activity activity : getActivities()) {
			activity.finish();
		}
		activities.clear();
	}
}
