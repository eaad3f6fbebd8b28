// Stand-in for com.parse.ParsePushBroadcastReceiver (Parse SDK stand-in: no push service here). Handles
// the push intents, whose "com.parse.Data" extra is the push's JSON: RECEIVE shows a notification built by
// getNotification (title from "title", else the app's name; text from "alert"); tapping it sends OPEN back
// to this receiver, which starts the app's launcher activity with the push extras; DELETE (notification
// dismissed) calls onPushDismiss.
package com.parse;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "com.parse.push.intent.DELETE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    private static final String CANAL = "parse_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String acao = intent.getAction();
        if (ACTION_PUSH_RECEIVE.equals(acao))
            onPushReceive(context, intent);
        else if (ACTION_PUSH_OPEN.equals(acao))
            onPushOpen(context, intent);
        else if (ACTION_PUSH_DELETE.equals(acao))
            onPushDismiss(context, intent);
    }

    protected void onPushReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = getNotification(context, intent);
        if (builder == null)
            return;
        // Ignores any "action" in the push data, which the library rebroadcasts as an intent.
        if (Build.VERSION.SDK_INT >= 26)
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CANAL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), builder.build());
    }

    protected void onPushOpen(Context context, Intent intent) {
        // Always the launcher activity; the library first opens a "uri" from the push data, if
        // there is one.
        Intent abrir = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (abrir == null)
            return;
        abrir.putExtras(intent);
        abrir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(abrir);
    }

    protected void onPushDismiss(Context context, Intent intent) {
    }

    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        String json = intent.getStringExtra(KEY_PUSH_DATA);
        JSONObject dados;
        try {
            // Missing or malformed data still gives a notification; the library returns null when
            // there is neither alert nor title.
            dados = new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            dados = new JSONObject();
        }
        String titulo = dados.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        return new NotificationCompat.Builder(context, CANAL)
                .setContentTitle(titulo)
                .setContentText(dados.optString("alert"))
                .setSmallIcon(getSmallIconId(context, intent))
                .setLargeIcon(getLargeIcon(context, intent))
                .setContentIntent(reenvio(context, intent, ACTION_PUSH_OPEN))
                .setDeleteIntent(reenvio(context, intent, ACTION_PUSH_DELETE))
                .setAutoCancel(true);
    }

    protected int getSmallIconId(Context context, Intent intent) {
        // Always the app icon; the library first checks for a push icon set in the manifest.
        return context.getApplicationInfo().icon;
    }

    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }

    /** A broadcast of the push's extras back to this receiver, with the given action. */
    private PendingIntent reenvio(Context context, Intent push, String acao) {
        Intent intent = new Intent(acao).setClass(context, getClass()).putExtras(push);
        return PendingIntent.getBroadcast(context, (int) System.nanoTime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
