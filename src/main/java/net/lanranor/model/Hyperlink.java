/*
 * An entity of kind "hyperlink" carrying the URL that its cell opens.
 */
package net.lanranor.model;

public class Hyperlink extends Entity {
	private String mUrl;

	public Hyperlink(long id, String name, String url) {
		super("hyperlink", id, name, null);
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
