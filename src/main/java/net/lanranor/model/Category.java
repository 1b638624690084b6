/*
 * A named entity of kind "category" with no type.
 */
package net.lanranor.model;

public class Category extends Entity {
	public Category(long id, String name) {
		super("category", id, name, null);
	}
}
