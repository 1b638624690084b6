/*
 * Turns an alarm broadcast into a notification that opens the item's detail screen. The
 * "alarm_message" extra holds the title, the text and the item id as a decimal string, in that
 * order.
 */
package net.lanranor.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingDetailActivity;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String[] texts = intent.getStringArrayExtra("alarm_message");
		// The id serves as both the notification id and the request code, so alarms for different
		// items keep separate notifications and pending intents.
		int id = Integer.parseInt(texts[2]);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26; creating one that already exists leaves it
		// unchanged, so repeating this on each broadcast alters nothing.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("alarm", context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_HIGH));
		}
		// Cast to long because the detail activity reads the extra with getLongExtra, which would
		// not match an int extra and would give 0.
		Intent open = new Intent(context, OnGoingDetailActivity.class).putExtra("objectId", (long) id);
		manager.notify(id, new NotificationCompat.Builder(context, "alarm").setSmallIcon(R.drawable.icon_alarm)
				.setContentTitle(texts[0]).setContentText(texts[1]).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, 0)).build());
	}
}
