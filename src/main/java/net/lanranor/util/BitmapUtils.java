/*
 * Tints an ImageView with a single color, which setColorFilter applies in SRC_ATOP mode.
 */
package net.lanranor.util;

import android.widget.ImageView;

public class BitmapUtils {
	public static void applyColor(ImageView view, int color) {
		view.setColorFilter(color);
	}
}
