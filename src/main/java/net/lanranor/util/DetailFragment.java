/*
 * Base class for detail screens that stack cards in mLinearLayoutInformation, each card holding
 * cells inflated through mInflater. Subclasses must set both fields before calling any add method,
 * and they supply the item through getEntity. Each cell shows a title, a subtitle and an action
 * icon; a click either opens a URL or goes to the listener passed in. Bookmarks such as the
 * favorite, RSVP or review are written to the database and also put into the entity's in-memory
 * map, so later reads on the same object match what was stored.
 */
package net.lanranor.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Hyperlink;

public abstract class DetailFragment extends Fragment {
	protected LayoutInflater mInflater;
	protected LinearLayout mLinearLayoutInformation;
	protected String mModuleType;
	protected String mScreenName;
	protected Entity mEntity;

	protected abstract String getPageName();

	protected abstract Entity getEntity();

	protected BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * Inflated against the container so it gets the container's layout params, but not attached;
	 * adding it at the end makes cards appear in call order.
	 */
	protected LinearLayout addCard(String title) {
		LinearLayout card = (LinearLayout) mInflater.inflate(R.layout.view_card, mLinearLayoutInformation, false);
		((TextView) card.findViewById(R.id.textViewTitle)).setText(title);
		mLinearLayoutInformation.addView(card);
		return card;
	}

	protected ImageView addCell(LinearLayout card, String title, String description, int icon,
			View.OnClickListener listener) {
		// Follows the same pattern as addCard, and returns the action image so that callers can
		// tint it or set its picture.
		View cell = mInflater.inflate(R.layout.view_cell, card, false);
		((TextView) cell.findViewById(R.id.textViewTitle)).setText(title);
		((TextView) cell.findViewById(R.id.textViewSubtitle)).setText(description);
		ImageView image = cell.findViewById(R.id.imageViewAction);
		image.setImageResource(icon);
		cell.setOnClickListener(listener);
		card.addView(cell);
		return image;
	}

	protected void addAlarmView(LinearLayout card, long start, long end, boolean alarm,
			View.OnClickListener listener) {
		// Both formats come from string resources, and format(long) treats start and end as epoch
		// milliseconds. With an hour format that gives "10h00" and "11h30", the subtitle reads
		// "10h - 11h30".
		SimpleDateFormat day = new SimpleDateFormat(ResourceManager.getString(R.string.date_format));
		SimpleDateFormat hour = new SimpleDateFormat(ResourceManager.getString(R.string.time_format));
		ImageView icon = addCell(card, day.format(start), DateFormatter.correctTime(hour.format(start)) + " - "
				+ DateFormatter.correctTime(hour.format(end)), R.drawable.icon_alarm, listener);
		// An alarm that is on gets the alarm_on color; one that is off gets the cached list
		// section color.
		BitmapUtils.applyColor(icon, alarm ? ResourceManager.getColor(R.color.alarm_on) : AppgradeApplication.listSectionColor);
	}

	protected void addCompanyView(LinearLayout card, String name, long id, String photo) {
		// A null photo clears the image instead of being parsed.
		addCell(card, name, null, 0, null).setImageURI(photo == null ? null : Uri.parse(photo));
	}

	protected void addFloorplanView(LinearLayout card, String title, String placeName, String place) {
		// Tapping the cell opens the place string as a URL.
		addCell(card, title, placeName, 0, openLink(place));
	}

	protected void addQuestionView(LinearLayout card, String title, String count, long id, Entity entity) {
		addCell(card, title, count, 0, null);
	}

	protected void addHyperlinksCard(List<Hyperlink> links) {
		// When there are no links, no card is added at all.
		if (!links.isEmpty()) {
			LinearLayout card = addCard(ResourceManager.getString(R.string.section_links));
			for (Hyperlink link : links) {
				addCell(card, link.getName(), link.getUrl(), 0, openLink(link.getUrl()));
			}
		}
	}

	protected void addAboutCard(String info) {
		// Both null and empty info skip the card.
		if (!TextUtils.isEmpty(info)) {
			addCell(addCard(ResourceManager.getString(R.string.section_about)), info, null, 0, null);
		}
	}

	/**
	 * Opens a new card, titled with the type, whenever an item's type differs from the previous
	 * one, so the list must be grouped by type. For example, speaker, speaker, host gives two
	 * cards, but speaker, host, speaker gives three.
	 */
	protected void addTypedListCard(List<Entity> list) {
		LinearLayout card = null;
		String type = null;
		for (Entity item : list) {
			if (!item.getType().equals(type)) {
				type = item.getType();
				card = addCard(type);
			}
			addCell(card, item.getName(), null, 0, null);
		}
	}

	protected void addReviewCard(Entity entity) {
		RatingBar ratingBar = new RatingBar(getActivity());
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		// The saved rating is held in the active field of the "review" bookmark.
		Bookmark review = entity.getBookmarks().get("review");
		if (review != null) {
			ratingBar.setRating(review.getActive());
		}
		// The listener is attached after the initial setRating, so restoring the saved rating does
		// not write it back to the database.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// A step size of 1 keeps ratings whole, so this cast drops nothing.
				saveBookmark("review", (int) rating);
			}
		});
		// The value -2 is WRAP_CONTENT, used for both width and height.
		addCard(ResourceManager.getString(R.string.section_review)).addView(ratingBar,
				new LinearLayout.LayoutParams(-2, -2));
	}

	/**
	 * The parameter is final so the anonymous listener can capture it; the URI is parsed only when
	 * the cell is clicked.
	 */
	private View.OnClickListener openLink(final String url) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		};
	}

	protected void saveBookmark(String type, boolean active) {
		// Booleans are stored as 1 or 0 in the same active column that ratings use.
		saveBookmark(type, active ? 1 : 0);
	}

	protected void saveBookmark(String type, int active) {
		// Writes the database first, then mirrors the value into the entity's map, so getBookmarks
		// shows it without a reload.
		AppgradeDatabase.getInstance().saveBookmark(getEntity().getEntity(), getEntity().getId(), type, active);
		getEntity().getBookmarks().put(type, new Bookmark(active));
	}

	protected void saveFavorite(MenuItem item, Entity entity) {
		// A missing favorite counts as off, so the first tap turns it on.
		boolean favorite = !getBooleanFavorite(entity.getBookmarks().get("favorite"));
		saveBookmark("favorite", favorite);
		item.setChecked(favorite);
		item.setIcon(getStar(favorite));
	}

	protected boolean getBooleanFavorite(Bookmark bookmark) {
		// Only an active value of exactly 1 counts as on; a null bookmark or a 0 counts as off.
		return bookmark != null && bookmark.getActive() == 1;
	}

	protected int getStar(boolean favorite) {
		return favorite ? R.drawable.icon_star_on : R.drawable.icon_star_off;
	}
}
