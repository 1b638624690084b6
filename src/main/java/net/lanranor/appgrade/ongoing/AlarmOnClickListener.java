/*
 * Lets a user set or clear a reminder for a scheduled item by tapping its alarm control. A tap on
 * an item whose start is still in the future opens one of two dialogs: a cancel dialog when the
 * entity already has an alarm, or a lead-time picker when it does not. A tap on a past item only
 * shows a short message. Setting an alarm marks the entity and its database row as alarmed, then
 * registers an RTC_WAKEUP broadcast to AlarmReceiver whose request code is the entity id.
 * Cancelling rebuilds a PendingIntent with that same request code and clears the flag. Both paths
 * send an analytics event.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.ScheduleEntity;
import net.lanranor.notification.AlarmReceiver;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class AlarmOnClickListener implements View.OnClickListener {
	private Context mContext;
	/**
	 * Index of the chosen lead time: 0 is one hour before, 1 is fifteen minutes before, 2 is at
	 * the start time.
	 */
	private int mAlarmOption;	
	private AppgradeDatabase mDatabase;
	private ScheduleEntity mEntity;
	private String mScreenName;
	
	public AlarmOnClickListener(Context context, ScheduleEntity entity, String screenName) {
		mContext = context;
		mDatabase = AppgradeDatabase.getInstance();
		this.mEntity = entity;
		this.mScreenName = screenName;
	}
	
	@Override
	public void onClick(View v) {
		// Only items that have not started yet can get an alarm.
		Date alarmDay = new Date(mEntity.getStartDate());
		if(alarmDay.after(new Date())){
			if (mEntity.hasAlarm()){
				// The icon is looked up inside the clicked view, so it must be that view or one of
				// its descendants.
				showCancelDialog(v.findViewById(R.id.imageViewAction));
			}else{
				showCreateDialog(v.findViewById(R.id.imageViewAction));			
			}
		}else{
			// The message is posted to the current thread's looper, so it shows after this click
			// handler returns.
			new Handler().post(showMessage(ResourceManager.getString(R.string.alarm_disable)));
		}
	}
	
	private void showCancelDialog(final ImageView v){
		new AlertDialog.Builder(mContext)
		.setTitle(ResourceManager.getString(R.string.alarm_title_cancel))
		.setMessage(ResourceManager.getString(R.string.alarm_message_cancel))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) { 
		    	cancelAlarm(v);
		    }
		})
		.setNegativeButton(android.R.string.no, null).show();
	}
	
	private void showCreateDialog(final ImageView v){
		// The listener object is reused across taps, so the choice is reset to match the row the
		// dialog checks first.
		mAlarmOption = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(ResourceManager.getString(R.string.alarm_title))
		.setSingleChoiceItems(
				new String[] {
						ResourceManager.getString(R.string.alarm_setting_1_hour),
						ResourceManager.getString(R.string.alarm_setting_15_minutes),
						ResourceManager.getString(R.string.alarm_setting_at_time) },
						0,
						new DialogInterface.OnClickListener()
						{
			
			public void onClick(DialogInterface dialog, int item)
			{
				// This is stored only when a row is tapped. OK passes it, or the first row checked.
				mAlarmOption = item;
			}
		}
		).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	createAlarm(mAlarmOption);
            	// The icon is tinted only if createAlarm really scheduled something, because it
            	// re-checks the start time and may do nothing.
            	if(mEntity.hasAlarm()){
            		BitmapUtils.applyColor(v, ResourceManager.getColor(R.color.alarm_on));
            	}
            }
        })

		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
		
		builder.create();
		builder.show();

	}
	
	private Runnable showMessage(final String message){
		return new Runnable() {
    		   public void run() {
    			   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    		   }
		    };		
	}
	
	private void createAlarm(int option){
		Date alarmDay = new Date(mEntity.getStartDate());
		String label = "";
		// Checked again because time may have passed while the dialog was open; if the start has
		// passed, nothing is saved or sent.
		if(alarmDay.after(new Date())){
			String analyticsLabel = "something went wrong";
			switch (option) {
			case 0:
				label = ResourceManager.getString(R.string.alarm_1_hour);
				// A 10:00 start rings at 09:00 here and at 09:45 in the next case.
				alarmDay.setTime(alarmDay.getTime() - AlarmManager.INTERVAL_HOUR);
				analyticsLabel = "1 hour";
				break;
			case 1:
				label = ResourceManager.getString(R.string.alarm_15_minutes);
				alarmDay.setTime(alarmDay.getTime() - AlarmManager.INTERVAL_FIFTEEN_MINUTES);
				analyticsLabel = "15 minutes";
				break;
			case 2:
				// At-time keeps alarmDay at the start date unchanged.
				label = ResourceManager.getString(R.string.alarm_0_minutes);
				analyticsLabel = "In time";
				break;

			// Any other option keeps the start time and the empty label and logs the fallback
			// analytics label.
			default:
				break;
			}
			scheduleNotification(alarmDay, label);			
			Analytics.sendEvent(mEntity.getType(),"Alarm set", analyticsLabel, mEntity.getEntity(), 
					String.valueOf(mEntity.getId()));
		}
	}
	
	private void cancelAlarm(ImageView v){

		Intent intent = new Intent(mContext, AlarmReceiver.class);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so this extra-less Intent with the same request
		// code finds the alarm set in scheduleNotification.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, (int) mEntity.getId(), intent, 0);
		am.cancel(sender);
		// The stored flag and the in-memory flag are both cleared, so the next tap opens the
		// create dialog.
		mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), false);
		mEntity.setAlarm(false);
		
		v.setImageResource(R.drawable.icon_alarm);
		BitmapUtils.applyColor(v, AppgradeApplication.listSectionColor);
		
		Analytics.sendEvent(mEntity.getType(),"Alarm cancel", "Alarm cancel", mEntity.getEntity(), 
				String.valueOf(mEntity.getId()));
	}
		
	private void scheduleNotification(Date alarm, String label){

		Calendar cal = Calendar.getInstance();
		cal.setTime(alarm);
		
		// The alarm flag is saved before the system alarm is registered.
		mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), true);
		mEntity.setAlarm(true);
		
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		// Six strings in a fixed order: name, label, id, entity, type and the current event slug.
		String[] texts = { mEntity.getName(), label, String.valueOf(mEntity.getId()),
						   mEntity.getEntity(), mEntity.getType(), AppgradeApplication.getCurrentEventSlug()};
		intent.putExtra("alarm_message", texts);
		// An existing PendingIntent with this request code takes these extras.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, (int) mEntity.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// On API 19 and later, set() lets the system defer delivery slightly.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

}
