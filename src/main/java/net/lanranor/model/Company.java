/*
 * An entity of kind "company" that also carries a photo URI string.
 */
package net.lanranor.model;

public class Company extends Entity {
	private String mPhoto;

	public Company(long id, String name, String photo) {
		super("company", id, name, null);
		mPhoto = photo;
	}

	public String getPhoto() {
		return mPhoto;
	}
}
