/*
 * Loads one ongoing item, and everything attached to it, from the database. retrieveData runs five
 * queries in order: the item with its company, then its categories, links, people and bookmarks.
 * Each later query fills one of the lists that the constructor leaves empty.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class OnGoing extends ScheduleEntity {
	private String mInfo;
	private String mPlaceName;
	private String mPlace;
	private int mQuestionCount;
	private boolean mQuestionEnable;
	private boolean mRSVPEnable;
	private Company mCompany;
	private List<Category> mCategory = new ArrayList<Category>();
	private List<Hyperlink> mHyperlinks = new ArrayList<Hyperlink>();
	private List<Entity> mPersons = new ArrayList<Entity>();

	/**
	 * Column indexes follow o.* in table order, 0 id through 12 rsvp_enable, then 13 company name
	 * and 14 photo from the join; the name is column 2 and the type is column 1.
	 */
	private OnGoing(long id, Cursor c) {
		super("ongoing", id, c.getString(2), c.getString(1), c.getLong(4), c.getLong(5), c.getInt(6) == 1);
		mInfo = c.getString(3);
		// When no company matches, the LEFT JOIN leaves columns 13 and 14 null, and a Company with
		// a null name and photo is still built.
		mCompany = new Company(c.getLong(7), c.getString(13), c.getString(14));
		mPlaceName = c.getString(8);
		mPlace = c.getString(9);
		mQuestionCount = c.getInt(10);
		mQuestionEnable = c.getInt(11) == 1;
		mRSVPEnable = c.getInt(12) == 1;
	}

	public static OnGoing retrieveData(long id) {
		SQLiteDatabase db = AppgradeDatabase.getInstance().getReadableDatabase();
		String[] args = { String.valueOf(id) };
		Cursor c = db.rawQuery("SELECT o.*, c.name, photo FROM ongoing o LEFT JOIN company c ON c.id = company_id "
				+ "WHERE o.id = ?", args);
		// Positions the cursor on the single row before the constructor reads from it.
		c.moveToFirst();
		OnGoing onGoing = new OnGoing(id, c);
		c.close();
		c = db.rawQuery("SELECT id, name FROM category JOIN ongoing_category ON category_id = id "
				+ "WHERE ongoing_id = ?", args);
		while (c.moveToNext()) {
			onGoing.mCategory.add(new Category(c.getLong(0), c.getString(1)));
		}
		c.close();
		c = db.rawQuery("SELECT id, name, url FROM hyperlink WHERE ongoing_id = ?", args);
		while (c.moveToNext()) {
			onGoing.mHyperlinks.add(new Hyperlink(c.getLong(0), c.getString(1), c.getString(2)));
		}
		c.close();
		// Ordering by role puts equal types next to each other, which addTypedListCard needs to
		// keep one card per role.
		c = db.rawQuery("SELECT id, name, type FROM person JOIN ongoing_person ON person_id = id "
				+ "WHERE ongoing_id = ? ORDER BY type", args);
		while (c.moveToNext()) {
			// People use the plain Entity, with their role stored as the type.
			onGoing.mPersons.add(new Entity("person", c.getLong(0), c.getString(1), c.getString(2)));
		}
		c.close();
		c = db.rawQuery("SELECT type, active FROM bookmark WHERE entity = ? AND entity_id = ?",
				new String[] { "ongoing", args[0] });
		while (c.moveToNext()) {
			// Keyed by bookmark type, such as "rsvp", "favorite" or "review"; the table key allows
			// only one of each.
			onGoing.mBookmarks.put(c.getString(0), new Bookmark(c.getInt(1)));
		}
		c.close();
		return onGoing;
	}

	public String getInfo() {
		return mInfo;
	}

	public String getPlaceName() {
		return mPlaceName;
	}

	public String getPlace() {
		return mPlace;
	}

	public int getQuestionCount() {
		return mQuestionCount;
	}

	public boolean isQuestionEnable() {
		return mQuestionEnable;
	}

	public boolean isRSVPEnable() {
		return mRSVPEnable;
	}

	public Company getCompany() {
		return mCompany;
	}

	public List<Category> getCategory() {
		return mCategory;
	}

	public List<Hyperlink> getHyperlinks() {
		return mHyperlinks;
	}

	public List<Entity> getPersons() {
		return mPersons;
	}
}
