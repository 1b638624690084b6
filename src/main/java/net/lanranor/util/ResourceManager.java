/*
 * Gives static access to app resources through a context stored once by init; every getter needs
 * init to have run first.
 */
package net.lanranor.util;

import android.content.Context;

public class ResourceManager {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static String getString(int id) {
		return mContext.getString(id);
	}

	public static String getString(String name) {
		// Finds the id from the resource name; an unknown name gives 0, which getString rejects
		// with an exception.
		return getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
	}

	public static int getColor(int id) {
		return mContext.getResources().getColor(id);
	}
}
