package net.lanranor.model;

public class Bookmark {
	private int mActive;

	public Bookmark(int active) {
		mActive = active;
	}

	/** 1 on, 0 off, or the stars of a "review". */
	public int getActive() {
		return mActive;
	}
}
