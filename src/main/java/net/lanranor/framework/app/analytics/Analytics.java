package net.lanranor.framework.app.analytics;

import android.util.Log;

/** Stand-in for the analytics service, which is not rebuilt here: it logs each event. */
public class Analytics {
	public static void sendEvent(String category, String action, String label, String entity, String id) {
		Log.i("Analytics", category + ", " + action + ", " + label + ", " + entity + ", " + id);
	}

	public static void sendShareEvent(String module, String name, String entity, long id) {
		sendEvent(module, "Share", name, entity, String.valueOf(id));
	}
}
