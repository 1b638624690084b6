/*
 * Robolectric tests for the ongoing detail screen. Each test inserts rows straight into the app
 * database and then opens the activity on them. Helpers find views by their visible text, tap
 * their rows, confirm dialogs and read the next scheduled alarm. This lets each test act as a user
 * would, then check the resulting rows, alarms, toasts, notifications and started intents.
 */
package net.lanranor.appgrade.ongoing;

import static android.graphics.PorterDuff.Mode.SRC_ATOP;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class OnGoingDetailTest {
	/**
	 * The start is 10:00 and the end is 5400000 ms (90 minutes) later, at 11:30, with the whole
	 * hour shortened to "10h".
	 */
	private static final String TIMES = "10h - 11h30";
	/**
	 * Month 0 is January, so this is 1 January 2099 at 10:00, far enough ahead that alarms and
	 * RSVPs stay open.
	 */
	private static final long START = new GregorianCalendar(2099, 0, 1, 10, 0).getTimeInMillis();
	/**
	 * 1 January 2000 at 10:00, already started, used for the refusal cases.
	 */
	private static final long PAST = new GregorianCalendar(2000, 0, 1, 10, 0).getTimeInMillis();
	/**
	 * Relies on the application's onCreate having already initialized the database singleton.
	 */
	private SQLiteDatabase mDb = AppgradeDatabase.getInstance().getWritableDatabase();

	private OnGoingDetailActivity item(long id, long start, int questions) {
		// Values follow the schema's column order: type "workshop", alarm 0, company 1, place name
		// "Room A" and a place URL. When questions > 0, both question_enable and rsvp_enable are
		// set.
		mDb.execSQL("INSERT INTO ongoing VALUES (?, 'workshop', ?, 'Bring a laptop', ?, ?, 0, 1, 'Room A', "
				+ "'http://map', ?, ?, ?)", new Object[] { id, "Item " + id, start, start + 5400000L, questions,
						questions > 0, questions > 0 });
		return open(new Intent().putExtra("objectId", id));
	}

	private static OnGoingDetailActivity open(Intent intent) {
		// setup takes the activity through create, start and resume, so the fragment is in place
		// before any lookups.
		return Robolectric.buildActivity(OnGoingDetailActivity.class, intent).setup().get();
	}

	private long query(String sql) {
		return DatabaseUtils.longForQuery(mDb, sql, null);
	}

	private static View find(OnGoingDetailActivity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Matches views whose text contains the string, ignoring case, so "laptop" finds "Bring a
		// laptop".
		activity.findViewById(android.R.id.content).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.isEmpty() ? null : views.get(0);
	}

	private static ImageView click(OnGoingDetailActivity activity, String text, boolean yes) {
		// The clickable row is the parent cell of the matched text; it also holds the action icon
		// returned below.
		View row = (View) find(activity, text).getParent();
		row.performClick();
		// Runs posted work so that dialogs and toasts exist before anything is checked.
		shadowOf(getMainLooper()).idle();
		if (yes) {
			confirm();
		}
		return row.findViewById(R.id.imageViewAction);
	}

	private static void confirm() {
		((AlertDialog) getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static ScheduledAlarm nextAlarm(OnGoingDetailActivity activity) {
		return shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
	}

	private static RatingBar ratingBar(OnGoingDetailActivity activity) {
		// Child 1 of the review card is the RatingBar added after the card's title.
		return (RatingBar) ((ViewGroup) find(activity, "Review").getParent()).getChildAt(1);
	}

	@Test
	public void showsTheItem() {
		mDb.execSQL("INSERT INTO company VALUES (1, 'Acme', NULL)");
		mDb.execSQL("INSERT INTO category VALUES (5, 'Design')");
		mDb.execSQL("INSERT INTO ongoing_category VALUES (1, 5)");
		mDb.execSQL("INSERT INTO hyperlink VALUES (1, 1, 'Slides', 'http://slides')");
		mDb.execSQL("INSERT INTO person VALUES (1, 'Ann')");
		mDb.execSQL("INSERT INTO ongoing_person VALUES (1, 1, 'speaker')");
		// Company 1, category 5, a link and a speaker are attached to item 1 only.
		OnGoingDetailActivity activity = item(1, START, 1);
		assertEquals("Workshop", activity.getSupportActionBar().getTitle());
		for (String text : new String[] { "Design", TIMES, "Acme", "Room A", "1 question", "RSVP", "Slides", "laptop", "speaker", "Ann" }) {
			assertNotNull(text, find(activity, text));
		}

		// Item 2 has no questions, links, people or categories, so those sections must be absent.
		activity = item(2, START, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.textViewSubtitle).getVisibility());
		for (String text : new String[] { "question", "RSVP", "Links", "Ann" }) {
			assertNull(text, find(activity, text));
		}
	}

	@Test
	public void setsAnAlarm() {
		OnGoingDetailActivity activity = item(1, START, 0);
		// Tapping without confirming leaves the option list open; choosing position 1 gives the
		// 15-minute reminder checked below.
		ImageView icon = click(activity, TIMES, false);
		((AlertDialog) getLatestDialog()).getListView().performItemClick(null, 1, 1);
		confirm();
		// 900000 ms is 15 minutes, so a 10:00 start gives a 9:45 trigger.
		assertEquals(START - 900000L, nextAlarm(activity).getTriggerAtMs());
		assertEquals(1, query("SELECT alarm FROM ongoing"));
		// The filter must equal what BitmapUtils.applyColor sets when the alarm is on.
		assertEquals(new PorterDuffColorFilter(0xFFE65100, SRC_ATOP), icon.getColorFilter());
	}

	@Test
	public void cancelsAnAlarm() {
		OnGoingDetailActivity activity = item(1, START, 0);
		// The first confirmed tap sets an alarm using the default option; the second confirmed tap
		// removes it.
		click(activity, TIMES, true);
		ImageView icon = click(activity, TIMES, true);
		assertNull(nextAlarm(activity));
		assertEquals(0, query("SELECT alarm FROM ongoing"));
		assertEquals(new PorterDuffColorFilter(0xFF9E9E9E, SRC_ATOP), icon.getColorFilter());
	}

	@Test
	public void refusesAnAlarmOnceStarted() {
		click(item(1, PAST, 0), TIMES, false);
		// The item started in 2000, so no dialog opens and a toast explains why.
		assertEquals("It has started", getTextOfLatestToast());
	}

	@Test
	public void ringsAndOpensTheItem() throws Exception {
		OnGoingDetailActivity activity = item(1, START, 0);
		// At the time, cancelled, then the first option without a tap.
		click(activity, TIMES, false);
		((AlertDialog) getLatestDialog()).getListView().performItemClick(null, 2, 2);
		confirm();
		// These two confirmed taps cancel that alarm and then set a new one with the default
		// option.
		click(activity, TIMES, true);
		click(activity, TIMES, true);
		ScheduledAlarm alarm = nextAlarm(activity);
		// 3600000 ms is one hour, so the trigger is at 9:00.
		assertEquals(START - 3600000L, alarm.getTriggerAtMs());
		// Firing the pending operation delivers the broadcast to AlarmReceiver, and idling the
		// looper lets it post the notification.
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
				.getAllNotifications().get(0);
		assertEquals("Item 1", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("In 1 hour", notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent must reopen the same item.
		assertNotNull(find(open(shadowOf(notification.contentIntent).getSavedIntent()), "Item 1"));
	}

	@Test
	public void togglesTheFavourite() {
		// With no bookmark yet, one tap turns the favorite on.
		shadowOf(item(1, START, 0)).clickMenuItem(R.id.menu_favorite);
		assertEquals(1, query("SELECT active FROM bookmark"));
		// A freshly opened activity reads the bookmark back and shows the menu item checked.
		assertTrue(shadowOf(open(new Intent().putExtra("objectId", 1L))).getOptionsMenu().findItem(R.id.menu_favorite).isChecked());
	}

	@Test
	public void sharesTheItem() {
		OnGoingDetailActivity activity = item(1, START, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		// Sharing starts a chooser, and the intent wrapped inside it carries the subject and the
		// text.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Workshop - Appgrade", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The date is followed by the start time passed through correctTime, so "10h00" becomes
		// "10h".
		assertEquals("Item 1 - 01/01/2099, 10h. Bring a laptop. Room A", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void refusesAddsAndRemovesTheRsvp() {
		// Item 1 runs from 11:00 to 12:30 with an active RSVP, overlapping item 2, which runs from
		// 10:00 to 11:30.
		item(1, START + 3600000L, 0);
		mDb.execSQL("INSERT INTO bookmark VALUES ('ongoing', 1, 'rsvp', 1)");
		OnGoingDetailActivity activity = item(2, START, 1);
		click(activity, "RSVP", false);
		assertEquals("You have an RSVP then", getTextOfLatestToast());

		// Item 1 now ends as item 2 starts.
		mDb.execSQL("UPDATE ongoing SET start_date = 0, end_date = ? WHERE id = 1", new Object[] { START });
		// An end_date equal to item 2's start fails the strict end_date > start test, so no
		// conflict remains.
		click(activity, "RSVP", true);
		assertEquals("Seat booked", getTextOfLatestToast());
		assertEquals(1, query("SELECT active FROM bookmark WHERE entity_id = 2"));

		// Removing never reports a conflict.
		mDb.execSQL("UPDATE ongoing SET end_date = ? WHERE id = 1", new Object[] { START + 1 });
		// The overlap is back by one millisecond, yet giving up the seat still succeeds.
		click(activity, "RSVP", true);
		assertEquals("Seat given up", getTextOfLatestToast());
		assertEquals(0, query("SELECT active FROM bookmark WHERE entity_id = 2"));

		// A start in 2000 means the item has begun, so RSVP is closed.
		click(item(3, PAST, 1), "RSVP", false);
		assertEquals("RSVP closed: it has started", getTextOfLatestToast());
	}

	@Test
	public void savesTheReview() {
		// setRating fires the change listener, which stores 4 as the active value of the review
		// bookmark.
		ratingBar(item(1, START, 0)).setRating(4);
		assertEquals(4, query("SELECT active FROM bookmark WHERE type = 'review'"));
		// Reopening the screen loads the stored bookmark into the rating bar.
		assertEquals(4, ratingBar(open(new Intent().putExtra("objectId", 1L))).getRating(), 0);
	}

	@Test
	public void opensLinks() {
		// Tapping a link's row opens that link's URL.
		mDb.execSQL("INSERT INTO hyperlink VALUES (1, 1, 'Slides', 'http://slides')");
		OnGoingDetailActivity activity = item(1, START, 0);
		click(activity, "Slides", false);
		assertEquals("http://slides", shadowOf(activity).getNextStartedActivity().getDataString());
		click(activity, "Room A", false);
		assertEquals("http://map", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
