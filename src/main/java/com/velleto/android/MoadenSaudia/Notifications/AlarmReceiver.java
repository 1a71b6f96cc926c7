/*
 * Turns each fired alarm into one effect: a silent-mode alarm switches the ringer, and may
 * announce the switch; any other alarm is shown as a notification. post resolves the sound index
 * to a raw resource, creates a matching channel on Android 8 and later, and makes a tap reopen
 * MainActivity.
 */
package com.velleto.android.MoadenSaudia.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

/**
 * Receives every alarm of ScheduleNotifications. A "Silent" alarm switches the ringer; any other
 * posts a notification titled "name" with the text "body" and the sound that "sound" names, an
 * index into MainActivity.soundResources. It may run in a process where MainActivity never ran.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        if ("Silent".equals(name)) {
            // Any other SilentOrNormal value, a missing one included, restores normal ringing.
            boolean silent = "Silent".equals(intent.getStringExtra("SilentOrNormal"));
            // "silentSoundEnabled" says whether the switch also sounds.
            if (context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("silentSoundEnabled", false))
                post(context, "الوضع الصامت", silent ? "تم تحويل الهاتف إلى الوضع الصامت" : "تمت إعادة الهاتف إلى الوضع العادي", 16);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(silent ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        } else {
            // When the alarm carries no "sound" extra, index 0 is used.
            post(context, name, intent.getStringExtra("body"), intent.getIntExtra("sound", 0));
        }
    }

    private void post(Context context, String name, String body, int sound) {
        // sound must be a valid index into soundResources; the silent-mode announcement passes 16.
        String soundName = MainActivity.soundResources[sound];
        int soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 the channel carries the sound, so each sound has its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the sound's resource name, so alarms that share a sound share one
            // channel; creating a channel that already exists does not change its sound.
            NotificationChannel channel = new NotificationChannel(soundName, MainActivity.sounds[sound], NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(channel);
        }

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("cameFromNotification", name);
        // CLEAR_TOP brings an already running MainActivity to the front and closes whatever is
        // above it, rather than stacking a second copy.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, soundName);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(name);
        builder.setContentText(body);
        builder.setSound(soundUri);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // Every notification uses request code 0 with an intent to the same activity, so they all
        // share one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras, and tapping an older
        // notification therefore passes the newest title.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        // The id is the title's hash, so a new alert with the same title replaces the earlier one
        // instead of appearing beside it.
        notificationManager.notify(name.hashCode(), builder.build());
    }
}
