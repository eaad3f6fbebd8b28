/*
 * Carries out the action attached to a push notification once the user opens it. A PushUtil is
 * built with the notification and the UI objects it may need, and executaAction matches the action
 * string to a handler that starts an activity, switches a tab or opens a link. Every handler then
 * calls sinalizarNotificacaoLida, which reports the opening to the server and marks the stored
 * copy as read. Publication actions also register a view through registrarVisualizacao.
 */
package app.beldeno.notificacoespush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TabHost;

import app.beldeno.cadastro.InteressesController;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.menu.conta.cupons.CuponsController;
import app.beldeno.menu.home.publicacoes.PublicacaoDetalhesController;
import app.beldeno.model.Publicacao;
import app.beldeno.scanner.SorteioCampanhaController;
import app.beldeno.util.NotificacaoStorage;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.PushObjeto;
import app.beldeno.webservice.resources.PublicacaoService;
import app.beldeno.webservice.resources.PushService;
import app.beldeno.webservice.util.Service;

import java.util.List;

public class PushUtil {

    private final String LOG_TAG = "PUSH UTIL";

    private Notificacao notificacao;
    private Handler handler;
    private Context context;
    private Activity activity;
    private TabHost tabHost;

    /**
     * Nothing is checked here; tabHost may be null, and the tab actions then do nothing beyond
     * marking the notification read.
     */
    public PushUtil(Notificacao notificacao, Context context, Handler handler, Activity activity, TabHost tabHost) {

        this.notificacao = notificacao;
        this.context = context;
        this.handler = handler;
        this.activity = activity;
        this.tabHost = tabHost;
    }

    /**
     * A null notification or action, or an action not in this chain, does nothing at all, so in
     * that case the notification is not marked read either.
     */
    public void executaAction() {
        if (notificacao != null && notificacao.getAcao() != null) {
            if (notificacao.getAcao().equals("abrir_detalhes_notificacao")) {
                abreDetalhesNotificacao();
            } else if (notificacao.getAcao().equals("abrir_segmentacao_de_publico")) {
                abreSeguimentacaoPublico();
            } else if (notificacao.getAcao().equals("abrir_listagem_postos")) {
                abreListagemPostos();
            } else if (notificacao.getAcao().equals("abrir_publicacao")) {
                abrePublicacao();
            } else if (notificacao.getAcao().equals("abrir_url_interna")) {
                abreUrlInterna();
            } else if (notificacao.getAcao().equals("abrir_url_externa")) {
                abreUrlExterna();
            } else if (notificacao.getAcao().equals("abrir_resgates")) {
                abreListagemResgates();
            } else if (notificacao.getAcao().equals("abrir_cupons")) {
                abreTelaCupons();
            } else if (notificacao.getAcao().equals("abrir_roleta")) {
                if (notificacao.getRespostaPontuacao() != null && notificacao.getRespostaPontuacao().isExibirPromocao()) {
                    abreTelaRoleta();
                } else {
                    abreDetalhesNotificacao();
                }
            }
        }
    }

    private void abreTelaRoleta() {
        Log.e(LOG_TAG, "Abrindo Tela roleta");

        // The score response is passed on with fromPush set to true, for the draw screen to read.
        Intent intent = new Intent(context, SorteioCampanhaController.class);
        intent.putExtra("respostaPontuacao", notificacao.getRespostaPontuacao());
        intent.putExtra("fromPush", true);
        context.startActivity(intent);

        sinalizarNotificacaoLida();
    }

    private void abreDetalhesNotificacao() {
        Log.e(LOG_TAG, "Abrindo Detalhes Notificação");
        // Without a message no screen opens, but the notification is still marked read.
        if (notificacao.getMensagem() != null) {
            Intent intent = new Intent(context, DetalhesNotificacaoController.class);
            intent.putExtra("notificacao", notificacao);
            context.startActivity(intent);
        }

        sinalizarNotificacaoLida();
    }

    private void abreSeguimentacaoPublico() {
        Intent intent = new Intent(context, InteressesController.class);
        context.startActivity(intent);

        sinalizarNotificacaoLida();
    }

    private void abreListagemPostos() {
        // The tab change touches the TabHost view, so it is posted to the main looper and runs on
        // the UI thread whichever thread calls this.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tabHost != null) {
                    tabHost.setCurrentTab(MainTabBarHome.TAB_POSTOS);
                }
            }
        });

        sinalizarNotificacaoLida();
    }

    private void abreListagemResgates() {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tabHost != null) {
                    // The reload flag is set before the tab switches, so it is already in place
                    // when the redemptions tab is shown.
                    UsuarioManager.setRecarregarResgates(true);
                    tabHost.setCurrentTab(MainTabBarHome.TAB_RESGATES);
                }
            }
        });

        sinalizarNotificacaoLida();
    }

    private void abreTelaCupons() {
        // The reload flag is set before the coupon screen starts.
        UsuarioManager.setRecarregarCuponsAtivos(true);

        Intent intent = new Intent(context, CuponsController.class);
        context.startActivity(intent);

        sinalizarNotificacaoLida();
    }

    private void abrePublicacao() {
        // Three cases in priority order: product opening, then link, then the publication details
        // screen; a null publicacao skips all three and only marks the notification read.
        final Publicacao publicacao = notificacao.getPublicacao();
        if (publicacao != null) {
            // getHabilitarAberturaProduto returns a boxed Boolean, so null is checked first to
            // avoid an unboxing NullPointerException; null counts as disabled, and the same holds
            // for getHabilitarLink below.
            if (publicacao.getHabilitarAberturaProduto() != null && publicacao.getHabilitarAberturaProduto()) {
                // With a prize id, that prize's details open. Otherwise the prize list opens with
                // abrirPremiosBeldeNo set.
                if (publicacao.getPremio() != null && publicacao.getPremio().getId() != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, DetalhesPremioController.class);
                            intent.putExtra("idPremio", publicacao.getPremio().getId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, PremiosController.class);
                            intent.putExtra("abrirPremiosBeldeNo", true);
                            context.startActivity(intent);
                        }
                    });
                }
                registrarVisualizacao(publicacao);
            } else if (publicacao.getHabilitarLink() != null && publicacao.getHabilitarLink()) {
                // A null or empty link opens nothing, but the view is still registered.
                if (publicacao.getLink() != null && publicacao.getLink().length() > 0) {
                    Util.abreSite(publicacao.getLink(), context);
                }
                registrarVisualizacao(publicacao);
            } else {
                // With neither flag set, the publication itself is passed to the details screen;
                // this path makes no visualization call.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, PublicacaoDetalhesController.class);
                        intent.putExtra("publicacao", publicacao);
                        context.startActivity(intent);
                    }
                });
            }
        }

        sinalizarNotificacaoLida();
    }

    private void abreUrlExterna() {
        Log.e(LOG_TAG, "Abrindo URL Externa");
        // ACTION_VIEW with only a URI lets the system choose an app, such as a browser, to handle
        // it.
        if (notificacao.getUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(notificacao.getUrl()));
            context.startActivity(intent);
        }

        sinalizarNotificacaoLida();
    }

    private void abreUrlInterna() {
        Log.e(LOG_TAG, "Abrindo URL Interna");
        if (notificacao.getUrl() != null) {
            // An internal URL opens in this app's WebController, which reads it from the url
            // extra.
            Intent intent = new Intent(context, WebController.class);
            intent.putExtra("url", notificacao.getUrl());
            context.startActivity(intent);
        }

        sinalizarNotificacaoLida();
    }

    /**
     * The server report needs a positive id, an unread notification and a user in UsuarioManager;
     * the local update below runs either way.
     */
    private void sinalizarNotificacaoLida() {
        if (notificacao.getId() != null && notificacao.getId() > 0
                && !notificacao.isLida() && UsuarioManager.getUsuario() != null) {
            PushObjeto pushObjeto = new PushObjeto();
            pushObjeto.setIdPush(notificacao.getId());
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

        NotificacaoStorage notificacaoStorage = NotificacaoManager.recuperarNotificacoes(context);

        if (notificacaoStorage != null) {
            List<Notificacao> notificacoes = notificacaoStorage.getNotificacoes();

            // The field is marked read before the lookup, and only a copy already in the stored
            // list, found through Notificacao.equals, is replaced and saved.
            notificacao.setLida(true);
            int indexNotificacaoRecebida;
            if ((indexNotificacaoRecebida = notificacoes.indexOf(notificacao)) >= 0) {
                notificacoes.set(indexNotificacaoRecebida, notificacao);
                NotificacaoManager.salvarNotificacao(notificacao, context);
            }
        }
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed registration goes unnoticed; a
     * publication without an id is not registered.
     */
    private void registrarVisualizacao(final Publicacao publicacao) {
        if (publicacao != null && publicacao.getId() != null) {
            PublicacaoService publicacaoService = new PublicacaoService(new Handler(Looper.getMainLooper()));
            publicacaoService.registrarVisualizacao(publicacao.getId(), new Service.ServiceListener() {
                @Override
                public void onSucess(Object object) {
                }

                @Override
                public void onConnectionError() {
                }
            });
        }
    }
}
