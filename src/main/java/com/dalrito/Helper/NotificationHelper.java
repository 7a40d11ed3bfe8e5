/*
 * Posts one local-only notification with the app name as title and the given text, default sound,
 * vibration and lights, removed when tapped. The channel id is the package name, both in the
 * builder and in the channel created on Android 8 and later.
 */
package com.dalrito.Helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalrito.kada.R;

public class NotificationHelper {

    public static void show(Context context, String contentText, String tag) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.mipmap.main_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLocalOnly(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service lookup returns null, nothing is posted and no error is raised.
        if (manager != null) {
            // From Android 8 a notification shows only on a channel that exists: the builder's one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The id is fixed, so a later call with the same tag replaces the earlier notification
            // instead of adding one; calls with different tags show side by side.
            manager.notify(tag, 567895, builder.build());
        }
    }
}
