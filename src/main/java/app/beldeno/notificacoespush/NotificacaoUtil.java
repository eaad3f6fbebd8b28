/*
 * Posts a local notification that, when tapped, launches MainTabBarHome in a fresh task carrying
 * the given action code. showLocalNotification makes sure the channel exists through
 * createNotificationChannel, builds the notification and posts it under the fixed ID 1000, so each
 * new one replaces the previous one. Any failure is caught and printed and never thrown to the
 * caller.
 */
package app.beldeno.notificacoespush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.beldeno.R;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.webservice.util.RestUtil;

import java.io.Serializable;

public class NotificacaoUtil implements Serializable {

    public final static int ID_NOTIFICACAO_LOCAL = 1000;

    public static void showLocalNotification(Context context, String title, String message, String acao) {
        try {
            // Only acao is set, so among the Notificacao fields only the action reaches the
            // launched screen; title and message go only into the notification text.
            Notificacao notificacao = new Notificacao();
            notificacao.setAcao(acao);

            NotificationCompat.Builder builder;
            Intent launchIntent = new Intent(context, MainTabBarHome.class);
            launchIntent.putExtra("com.parse.Data", RestUtil.objetoParaJson(notificacao));
            // NEW_TASK lets the activity start from a context that is not an Activity, and
            // CLEAR_TASK removes the task's existing activities so that MainTabBarHome becomes its
            // root.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With request code 0 a matching existing PendingIntent is returned, and
            // FLAG_UPDATE_CURRENT gives it this notification's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String CHANNEL_ID = "notificacaoLocal";

            // Runs on every post, and the channel ID also serves as the channel's user-visible
            // name.
            createNotificationChannel(context, CHANNEL_ID, CHANNEL_ID, "Notificação gerada localmente pelo app");
            builder = new NotificationCompat.Builder(context, CHANNEL_ID).setContentTitle(title)
                    .setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(pendingIntent).setAutoCancel(true);

            // From Lollipop on, the small icon is ic_notificacao_small and the large icon is
            // ic_notificacao; older versions use ic_notificacao as the small icon and the launcher
            // icon as the large one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notificacao_small);
            } else {
                builder.setSmallIcon(R.drawable.ic_notificacao);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notificacao));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            }

            Notification notification = builder.build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(ID_NOTIFICACAO_LOCAL, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static NotificationChannel createNotificationChannel(Context context, String channelId, String channelName, String channelDescription) {
        try {
            NotificationChannel channel = null;
            // Channels exist only from Android O; on older versions nothing is created, null is
            // returned and the builder ignores its channel ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(channelDescription);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
            return channel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
