/*
 * Common base of the models: an entity kind string, an id, a name, an optional type and the
 * bookmarks attached to the item.
 */
package net.lanranor.model;

import java.util.HashMap;
import java.util.Map;

public class Entity {
	protected String mEntity;
	protected long mId;
	protected String mName;
	protected String mType;
	/**
	 * Mutable and returned as is, so DetailFragment.saveBookmark updates it in place to match what
	 * it wrote to the database.
	 */
	protected Map<String, Bookmark> mBookmarks = new HashMap<String, Bookmark>();

	public Entity(String entity, long id, String name, String type) {
		mEntity = entity;
		mId = id;
		mName = name;
		mType = type;
	}

	public String getEntity() {
		return mEntity;
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public Map<String, Bookmark> getBookmarks() {
		return mBookmarks;
	}
}
