/*
 * A thin subclass of the platform Toast that adds only a context constructor.
 */
package net.lanranor.views;

import android.content.Context;

public class Toast extends android.widget.Toast {
	public Toast(Context context) {
		super(context);
	}
}
