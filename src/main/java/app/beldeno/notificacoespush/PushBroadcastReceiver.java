/*
 * Customizes how pushes from the Parse SDK are handled and shown. onPushReceive parses the push's
 * JSON payload on a helper thread into the notificacaoRecebida field and waits for that thread. It
 * then uses the result to decide whether to store the notification locally, mark a coupon push as
 * read, and report receipt to the server, before handing the intent to the Parse base class. The
 * base class then builds the visible notification through the icon and color overrides here.
 * shouldShowNotification is a separate static check based on foreground state and the lock screen.
 */
package app.beldeno.notificacoespush;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.beldeno.R;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Usuario;
import app.beldeno.util.NotificacaoStorage;
import app.beldeno.webservice.model.PushObjeto;
import app.beldeno.webservice.resources.PushService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import com.parse.ParsePushBroadcastReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Written by the parsing thread in onPushReceive and read on the calling thread once the join
     * returns; a payload that is missing or fails to parse leaves it unset by that run.
     */
    private Notificacao notificacaoRecebida;

    @Nullable
    @Override
    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        NotificationCompat.Builder notification = super.getNotification(context, intent);

        // The notification accent color only applies from API 21; older versions keep the default
        // look. A null builder (no notification for this push) is returned as is.
        if (notification != null && Build.VERSION.SDK_INT >= 21) {
            notification.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        return notification;
    }

    /**
     * From API 21 the status bar draws small icons as a silhouette, so a dedicated small icon is
     * used there; older versions get the full notification icon.
     */
    @Override
    protected int getSmallIconId(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT >= 21) {
            return R.drawable.ic_notificacao_small;
        } else {
            return R.drawable.ic_notificacao;
        }
    }

    /**
     * The bitmap is decoded from resources on every call; from API 21 it is the notification
     * artwork, and before that the launcher icon.
     */
    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 21) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notificacao);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
    }

    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        // Parsing runs off the calling thread, but the caller blocks on it below, so the steps
        // after the join see the result when it arrives in time.
        Thread processarPush = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Parse payload is read as a serializable extra and cast to String; any cast
                // or parse failure is caught and only logged, leaving the field untouched.
                if (intent.hasExtra("com.parse.Data")) {
                    try {
                        String notificacaoJson = (String) intent.getSerializableExtra("com.parse.Data");
                        notificacaoRecebida = (Notificacao) RestUtil.jsonParaObjeto(notificacaoJson, Notificacao.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        processarPush.start();
        // Waits for the parsing thread to fill notificacaoRecebida
        try {
            // Waits at most 4 seconds (4000 ms); if parsing has not finished by then, the method
            // carries on with whatever the field holds.
            processarPush.join(TimeUnit.SECONDS.toMillis(4));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only pushes whose action is one of the six accepted by checkSalvarNaCentral go into the
        // local notification list; a null or other action, such as abrir_cupons, is not stored.
        if (checkSalvarNaCentral(notificacaoRecebida)) {
            NotificacaoManager.salvarNotificacao(notificacaoRecebida, context);
        }

        // A coupon push is treated as read as soon as it arrives, and the coupon flag is set in
        // NotificacaoManager; the null check comes first because the field may be unset.
        if (notificacaoRecebida != null && "abrir_cupons".equals(notificacaoRecebida.getAcao())) {
            sinalizarNotificacaoLida(notificacaoRecebida, context);
            NotificacaoManager.setNotificacaoCupom(context, true);
        }

        // Receipt is reported only for ids above zero and only when a logged-in user is found;
        // getId is checked for null first because it is unboxed in the comparison.
        if (notificacaoRecebida != null && notificacaoRecebida.getId() != null && notificacaoRecebida.getId() > 0) {
            Usuario usuario = UsuarioManager.recuperarUsuarioLogado(context);
            if (usuario != null) {
                sinalizaRecebimento(notificacaoRecebida.getId(), usuario.getId());
            }
        }

        // Called last, so the local bookkeeping is done before the Parse base class goes on to
        // build and show the notification.
        super.onPushReceive(context, intent);
    }

    /**
     * Returns true only for a non-null notification whose action is one of six strings; for
     * example abrir_publicacao gives true, while abrir_cupons, abrir_resgates, abrir_roleta or a
     * null action give false.
     */
    private boolean checkSalvarNaCentral(Notificacao notificacaoRecebida) {
        if (notificacaoRecebida == null) {
            return false;
        }

        if (notificacaoRecebida.getAcao() != null
                && (notificacaoRecebida.getAcao().equals("abrir_url_interna")
                || notificacaoRecebida.getAcao().equals("abrir_url_externa")
                || notificacaoRecebida.getAcao().equals("abrir_detalhes_notificacao")
                || notificacaoRecebida.getAcao().equals("abrir_segmentacao_de_publico")
                || notificacaoRecebida.getAcao().equals("abrir_listagem_postos")
                || notificacaoRecebida.getAcao().equals("abrir_publicacao"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports that push idPush reached user idUsuario; success is ignored and a connection error
     * is only logged, so a failed report is not retried here.
     */
    private void sinalizaRecebimento(long idPush, long idUsuario) {
        PushObjeto pushObjeto = new PushObjeto();
        pushObjeto.setIdPush(idPush);
        pushObjeto.setIdUsuario(idUsuario);

        // The no-argument Handler binds to the Looper of the thread calling this method.
        PushService pushService = new PushService(new Handler());

        pushService.recebido(pushObjeto, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
            }

            @Override
            public void onConnectionError() {
                Log.e("SINALIZAR PUSH RECEBIDO", "Falha ao sinalizar o recebimento do push");
            }
        });
    }

    /**
     * Reports that the push was opened and marks it read in local storage, following the same
     * steps as PushUtil.sinalizarNotificacaoLida but with the notification passed in.
     */
    private void sinalizarNotificacaoLida(Notificacao notificacaoRecebida, Context context) {
        // The server call is skipped for an id that is null or not above zero, for a notification
        // already read, and when UsuarioManager holds no user.
        if (notificacaoRecebida.getId() != null && notificacaoRecebida.getId() > 0
                && !notificacaoRecebida.isLida() && UsuarioManager.getUsuario() != null) {
            PushObjeto pushObjeto = new PushObjeto();
            pushObjeto.setIdPush(notificacaoRecebida.getId());
            pushObjeto.setIdUsuario(UsuarioManager.getUsuario().getId());
            PushService pushService = new PushService(new Handler(Looper.getMainLooper()));
            pushService.aberto(pushObjeto, new Service.ServiceListener() {
                @Override
                public void onSucess(Object object) {
                }

                @Override
                public void onConnectionError() {
                    Log.e("SINALIZAR PUSH ABERTO", "Falha ao sinalizar o abertura do push");
                }
            });
        }

        // The local update does not depend on the server call: even when the report is skipped,
        // the stored copy is updated if one is present.
        NotificacaoStorage notificacaoStorage = NotificacaoManager.recuperarNotificacoes(context);

        if (notificacaoStorage != null) {
            List<Notificacao> notificacoes = notificacaoStorage.getNotificacoes();

            // The flag is set on the received object before the lookup; indexOf matches through
            // Notificacao.equals, and only a notification already in the stored list is replaced
            // and saved again.
            notificacaoRecebida.setLida(true);
            int indexNotificacaoRecebida;
            if ((indexNotificacaoRecebida = notificacoes.indexOf(notificacaoRecebida)) >= 0) {
                notificacoes.set(indexNotificacaoRecebida, notificacaoRecebida);
                NotificacaoManager.salvarNotificacao(notificacaoRecebida, context);
            }
        }
    }

    /**
     * Returns true when this process is not in the foreground; a foreground process gets true only
     * while the keyguard restricts input, so a visible, unlocked app gets false.
     */
    static boolean shouldShowNotification(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
}
