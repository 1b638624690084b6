/*
 * Acts as the app's single SQLite helper, created once by init and then shared through
 * getInstance. It builds the whole schema on first open, and offers writes for alarm flags and
 * bookmarks plus a check for overlapping RSVPs.
 */
package net.lanranor.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppgradeDatabase extends SQLiteOpenHelper {
	/**
	 * The join tables have no keys, while bookmark is keyed by entity, id and type, so an entity
	 * holds at most one bookmark of each type.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE ongoing (id INTEGER PRIMARY KEY, type TEXT, name TEXT, info TEXT, start_date INTEGER, "
				+ "end_date INTEGER, alarm INTEGER, company_id INTEGER, place_name TEXT, place TEXT, "
				+ "question_count INTEGER, question_enable INTEGER, rsvp_enable INTEGER)",
		"CREATE TABLE company (id INTEGER PRIMARY KEY, name TEXT, photo TEXT)",
		"CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE ongoing_category (ongoing_id INTEGER, category_id INTEGER)",
		"CREATE TABLE person (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE ongoing_person (ongoing_id INTEGER, person_id INTEGER, type TEXT)",
		"CREATE TABLE hyperlink (id INTEGER PRIMARY KEY, ongoing_id INTEGER, name TEXT, url TEXT)",
		"CREATE TABLE bookmark (entity TEXT, entity_id INTEGER, type TEXT, active INTEGER, "
				+ "PRIMARY KEY (entity, entity_id, type))" };
	private static AppgradeDatabase mInstance;

	private AppgradeDatabase(Context context) {
		super(context, "appgrade.db", null, 1);
	}

	/**
	 * Must run before getInstance, which otherwise returns null.
	 */
	public static void init(Context context) {
		mInstance = new AppgradeDatabase(context);
	}

	public static AppgradeDatabase getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void updateAlarmByEntityId(String entity, long id, boolean alarm) {
		// The boolean is bound as 1 or 0, which matches the INTEGER alarm column that OnGoing
		// reads back with getInt(6) == 1.
		getWritableDatabase().execSQL("UPDATE " + entity + " SET alarm = ? WHERE id = ?", new Object[] { alarm, id });
	}

	public void saveBookmark(String entity, long entityId, String type, int active) {
		// INSERT OR REPLACE on the composite key overwrites an earlier bookmark of the same type
		// instead of adding a second row.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO bookmark VALUES (?, ?, ?, ?)",
				new Object[] { entity, entityId, type, active });
	}

	/**
	 * Returns true when some other ongoing item with an active "rsvp" bookmark overlaps start to
	 * end. The bounds are strict, so ranges that only touch do not clash: an item ending at 10:00
	 * against one starting at 10:00 gives end_date > start false.
	 */
	public boolean hasAnyOnGoingConflict(long id, long start, long end) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(),
				"ongoing JOIN bookmark ON bookmark.entity = ? AND bookmark.entity_id = ongoing.id",
				"bookmark.type = ? AND bookmark.active = 1 AND ongoing.id != ? AND start_date < ? AND end_date > ?",
				new String[] { "ongoing", "rsvp", String.valueOf(id), String.valueOf(end), String.valueOf(start) }) > 0;
	}
}
