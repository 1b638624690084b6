/*
 * Sets up process-wide state at app start: resource lookup first, then the database singleton,
 * then theme colors cached for static reads.
 */
package net.lanranor;

import android.app.Application;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class AppgradeApplication extends Application {
	public static int mainColor;
	public static int listSectionColor;

	@Override
	public void onCreate() {
		super.onCreate();
		// Has to come first, because the color reads below and the slug lookup all go through the
		// context stored here.
		ResourceManager.init(this);
		AppgradeDatabase.init(this);
		mainColor = ResourceManager.getColor(R.color.main);
		listSectionColor = ResourceManager.getColor(R.color.list_section);
	}

	public static String getCurrentEventSlug() {
		return ResourceManager.getString(R.string.event_slug);
	}
}
