/*
 * Shows the detail screen for one OnGoing item, whose id arrives as a long argument under
 * "objectId". onCreate loads the item and derives the module type and screen name. onCreateView
 * then fills the shared detail layout: the header first, then the visitation, hyperlink, about,
 * person and review cards, through inherited DetailFragment helpers. The options menu toggles the
 * favorite bookmark and shares a plain-text summary. An optional RSVP cell toggles the "rsvp"
 * bookmark after checking the start time and schedule conflicts.
 */
package net.lanranor.appgrade.ongoing;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.OnGoing;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Suppresses the lint warning for the inflate call with a null parent in onCreateView.
 */
@SuppressLint("InflateParams")
public class OnGoingDetailFragment extends DetailFragment {

    private OnGoing mOnGoing;

    /**
     * Use this factory: onCreate reads the id back from these arguments and needs them to be
     * present.
     */
    public static OnGoingDetailFragment newInstance(long entityId) {
        OnGoingDetailFragment detailFragment = new OnGoingDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", entityId);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOnGoing = OnGoing.retrieveData(getArguments().getLong("objectId"));

        // Capitalises only the first character; a type of "workshop" gives "Workshop" and the
        // screen name "Workshop Detail - <name>". An empty type would make charAt throw.
        mModuleType = Character.toUpperCase(mOnGoing.getType().charAt(0)) + mOnGoing.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mOnGoing.getName();

        // Hands the loaded item to the inherited mEntity field used by base-class helpers.
        mEntity = mOnGoing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        // With a null parent, the root's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_entity_detail, null);

        // Main Color
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);

        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation);

        // The title's string resource is looked up by a name built from the type plus "_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mOnGoing.getType() + "_detail"));
        setHasOptionsMenu(true);
		
		// Runs after mInflater and mLinearLayoutInformation are assigned above.
		configHeader(view);
		addVisitationCard();
		addHyperlinksCard();
		addAboutCard(mOnGoing.getInfo());
        addPersonsCard();
        addReviewCard(mOnGoing);

        return view;
    }

    private void addHyperlinksCard() {
        addHyperlinksCard(mOnGoing.getHyperlinks());
    }

    private void addPersonsCard() {
        addTypedListCard(mOnGoing.getPersons());
    }

    private void configHeader(View view) {
        TextView title = view.findViewById(R.id.textViewTitle);
        title.setText(mOnGoing.getName());

        TextView subtitle = view.findViewById(R.id.textViewSubtitle);
        // Only the first category is shown; a null or empty list hides the subtitle.
        if (mOnGoing.getCategory() != null && !mOnGoing.getCategory().isEmpty()) {
            subtitle.setText(mOnGoing.getCategory().get(0).getName());
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    private void addVisitationCard() {
        LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_ongoing_visitation));
        int count = mOnGoing.getQuestionCount();
        // Exactly 1 uses the singular string; 0 and every other count use the plural.
        int quantityResId = (count == 1) ? R.string.quantity_question_singular : R.string.quantity_question_plural;

        // The listener gets the same mOnGoing object, so its setAlarm calls change this fragment's
        // copy too.
        addAlarmView(cardView, mOnGoing.getStartDate(), mOnGoing.getEndDate(), mOnGoing.hasAlarm(), new AlarmOnClickListener(getActivity(),
				mOnGoing, mScreenName));

		// The item must have a company, since its fields are read without a null check.
		addCompanyView(cardView, mOnGoing.getCompany().getName(), mOnGoing.getCompany().getId(),
				mOnGoing.getCompany().getPhoto());
		addFloorplanView(cardView, ResourceManager.getString(
				R.string.detail_title_local), mOnGoing.getPlaceName(), mOnGoing.getPlace());
		// The question and RSVP cells appear only when the item enables them.
		if (mOnGoing.isQuestionEnable())
        addQuestionView(cardView, ResourceManager.getString(R.string.question_detail_title),
        		String.format(ResourceManager.getString(quantityResId), count), mOnGoing.getId(), mOnGoing);
		if (mOnGoing.isRSVPEnable())
			addRSVPView(cardView, ResourceManager.getString(R.string.rsvp), 
					ResourceManager.getString(R.string.rsvp_description));
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.fragment_entity_ongoing_detail, menu);
        // The "favorite" bookmark sets both the checked state and the star icon.
        boolean isFavorite = getBooleanFavorite(mOnGoing.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			saveFavorite(item, mOnGoing);
			break;
		case R.id.menu_share:
            showShareDialog();
			break;
		}
		// Both handled items fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

    private void showShareDialog() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String onGoingTypeName = ResourceManager.getString(mOnGoing.getType() + "_detail");
        String shareSubject = onGoingTypeName + " - " + ResourceManager.getString(R.string.app_name);

        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

        // The date and time patterns come from resources and use the device's default locale.
        SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        String start = DateFormatter.correctTime(hourFormatter.format(mOnGoing.getStartDate()));

        // The text is "<name> - <day>, <time>. ", then "<info>. " if info is present, then the
        // place name if present.
        String content = mOnGoing.getName() + " - " + dayFormatter.format(mOnGoing.getStartDate()) +
                ", " + start + ". ";

        if (!TextUtils.isEmpty(mOnGoing.getInfo())) {
            content += mOnGoing.getInfo() + ". ";
        }

        if (!TextUtils.isEmpty(mOnGoing.getPlaceName())) {
            content += mOnGoing.getPlaceName();
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);

        Analytics.sendShareEvent(mModuleType, mOnGoing.getName(), mOnGoing.getEntity(), mOnGoing.getId());
        startActivity(Intent.createChooser(intent, ResourceManager.getString(R.string.menu_share)));
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mOnGoing;
    }
    
    protected void addRSVPView(LinearLayout cardView, String title, String description) {
    	addCell(cardView, title, description, R.drawable.icon_accept, 
    			new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// RSVP changes are refused once the current time is past the start.
						if (new Date().after(new Date(mOnGoing.getStartDate()))) {
							Toast.makeText(getActivity(), ResourceManager
									.getString(R.string.rsvp_disable),
									Toast.LENGTH_SHORT).show();
						} else {
							Bookmark bookmark = mOnGoing.getBookmarks().get("rsvp");
							// An RSVP counts only when its bookmark exists and is active (1).
							final boolean wasRsvp = (bookmark != null) && (bookmark.getActive() == 1);

							// Only adding an RSVP is checked for overlap with other items;
							// removing one is never blocked.
							if (!wasRsvp && AppgradeDatabase.getInstance().hasAnyOnGoingConflict(mOnGoing.getId(),
									mOnGoing.getStartDate(), mOnGoing.getEndDate())) {
								Toast.makeText(getActivity(), ResourceManager.getString(R.string.rsvp_conflict),
										Toast.LENGTH_SHORT).show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

								builder.setTitle(ResourceManager.getString(R.string.rsvp))
										.setMessage((wasRsvp) ? ResourceManager
												.getString(R.string.rsvp_confirm_remove)
												: ResourceManager
												.getString(R.string.rsvp_confirm_add))
										.setPositiveButton(ResourceManager.getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														// Writes the opposite of the captured state, so the
														// same cell both adds and removes.
														saveBookmark("rsvp", !wasRsvp);
														Toast.makeText(
																getActivity(),
																(wasRsvp) ? ResourceManager
																		.getString(R.string.rsvp_confirm_removed)
																		: ResourceManager
																		.getString(R.string.rsvp_confirm_added),
																Toast.LENGTH_SHORT).show();
													}
												}).setNegativeButton(ResourceManager.getString(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														// Declining only closes the dialog; the bookmark is
														// left as it was.
														dialog.dismiss();
													}
												});

								builder.show();
							}
						}
					}
				});
	}
}
