package net.lanranor.util;

public class DateFormatter {
	/** "10h00" gives "10h"; "10h30" stays. */
	public static String correctTime(String time) {
		return time.endsWith("h00") ? time.substring(0, time.length() - 2) : time;
	}
}
