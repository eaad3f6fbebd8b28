/*
 * Covers push and local notifications under Robolectric: a push is sent as the broadcast the
 * manifest's receiver takes, and the test then checks what NotificacaoManager stores, what the
 * system NotificationManager shows, and which screen the notification opens. Opening is driven
 * either by firing a notification's PendingIntent or by putting the push JSON in the tab bar's
 * intent and resuming it. Robolectric records started activities without launching them, so
 * esperarIniciada fetches each intent and the test builds the next screen from it by hand,
 * following the chain step by step.
 */
package app.beldeno.notificacoespush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.cadastro.InteressesController;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.conta.centralnotificacoes.CentralNotificacoesController;
import app.beldeno.menu.conta.cupons.CuponsController;
import app.beldeno.menu.home.publicacoes.PublicacaoDetalhesController;
import app.beldeno.scanner.SorteioCampanhaController;
import app.beldeno.model.Usuario;
import app.beldeno.splash.SplashController;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.AtivacaoCupom;
import app.beldeno.webservice.resources.CupomService;
import app.beldeno.webservice.util.Service;

/**
 * A fixed screen size keeps the layout, and with it the pixel coordinates of the swipe in the
 * notification centre test, the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

	private Application app;
	private Usuario usuario;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		app = RuntimeEnvironment.getApplication();
		// Every test starts from a freshly registered, logged-in user.
		usuario = Apoio.cadastrarUsuario(true);
	}

	@Test
	public void pushRecebidoFicaNaCentralEAbreSuaTela() {
		// The receiver stores the push in the centre as unread and also posts a system
		// notification with the app's small icon and primary color.
		receber("{\"id\":7,\"title\":\"Promoção\",\"alert\":\"Veja a novidade\",\"mensagem\":\"Gasolina com desconto\",\"acao\":\"abrir_detalhes_notificacao\"}");
		List<Notificacao> central = NotificacaoManager.recuperarNotificacoes(app).getNotificacoes();
		assertEquals(1, central.size());
		assertEquals("Gasolina com desconto", central.get(0).getMensagem());
		assertFalse(central.get(0).isLida());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Promoção", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.ic_notificacao_small, n.getSmallIcon().getResId());
		assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), n.color);

		try {
			n.contentIntent.send();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Sending the PendingIntent only queues the launch; idling the main looper lets it reach
		// the activity record.
		shadowOf(Looper.getMainLooper()).idle();
		// The tap goes through the splash screen and the tab bar before the notification's details
		// screen, and each step has to be built so that it starts the next.
		Intent splash = esperarIniciada(SplashController.class);
		Robolectric.buildActivity(SplashController.class, splash).setup();
		Intent tabBar = esperarIniciada(MainTabBarHome.class);
		Robolectric.buildActivity(MainTabBarHome.class, tabBar).setup();
		Activity detalhes = Robolectric.buildActivity(DetalhesNotificacaoController.class, esperarIniciada(DetalhesNotificacaoController.class)).setup().get();
		assertEquals("Promoção\n\nGasolina com desconto", ((TextView) detalhes.findViewById(R.id.textMensagemDetalhesNotificacao)).getText().toString());
		// The details screen marks the stored notification as read asynchronously, so the test
		// waits for that.
		Apoio.esperar(() -> NotificacaoManager.recuperarNotificacoes(app).getNotificacoes().get(0).isLida());
	}

	// Only the actions meant for the centre are stored; "abrir_cupons" raises the coupon flag instead.
	@Test
	public void soAsAcoesDaCentralSaoGuardadas() {
		// Logging out first shows that storing does not depend on a logged-in user.
		UsuarioManager.fazerLogout(app);
		String[] guardadas = {"abrir_url_interna", "abrir_url_externa", "abrir_detalhes_notificacao",
				"abrir_segmentacao_de_publico", "abrir_listagem_postos", "abrir_publicacao"};
		for (String acao : guardadas) receber("{\"id\":1,\"title\":\"" + acao + "\",\"acao\":\"" + acao + "\"}");
		for (String acao : new String[] {"abrir_resgates", "abrir_roleta", "abrir_cupons"}) receber("{\"id\":1,\"title\":\"" + acao + "\",\"acao\":\"" + acao + "\"}");
		List<Notificacao> central = NotificacaoManager.recuperarNotificacoes(app).getNotificacoes();
		assertEquals(guardadas.length, central.size());
		// The centre lists the newest first, so the last stored action comes first.
		assertEquals("abrir_publicacao", central.get(0).getAcao());
		assertTrue(NotificacaoManager.isNotificacaoCupom(app));
		// All nine pushes are shown as system notifications, even those the centre does not keep.
		assertEquals(9, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
	}

	// The local notification on screen opens its own action, not the one shown before it.
	@Test
	public void notificacaoLocalAbreSuaAcao() {
		NotificacaoUtil.showLocalNotification(app, "Um", "Primeira", "abrir_resgates");
		NotificacaoUtil.showLocalNotification(app, "Dois", "Segunda", "abrir_cupons");
		// Both calls post under the same id, so the second replaces the first; its PendingIntent
		// has to carry the second action's data and not the first's.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(NotificacaoUtil.ID_NOTIFICACAO_LOCAL);
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("com.parse.Data").contains("\"abrir_cupons\""));
	}

	// Each action opens its screen or tab from the tab bar.
	@Test
	public void cadaAcaoAbreSuaTela() {
		ActivityController<MainTabBarHome> tela = Robolectric.buildActivity(MainTabBarHome.class).setup();
		abrirPush(tela, "{\"acao\":\"abrir_segmentacao_de_publico\"}");
		esperarIniciada(InteressesController.class);
		abrirPush(tela, "{\"acao\":\"abrir_cupons\"}");
		esperarIniciada(CuponsController.class);
		// Opening coupons from a push also sets the flag that makes the coupon list reload.
		assertTrue(UsuarioManager.isRecarregarCuponsAtivos());
		abrirPush(tela, "{\"acao\":\"abrir_url_interna\",\"url\":\"https://painel.example/ajuda\"}");
		WebController web = Robolectric.buildActivity(WebController.class, esperarIniciada(WebController.class)).setup().get();
		assertEquals("https://painel.example/ajuda", shadowOf((WebView) web.findViewById(R.id.webController)).getLastLoadedUrl());
		abrirPush(tela, "{\"acao\":\"abrir_url_externa\",\"url\":\"https://site.example/\"}");
		// An external URL goes out as an implicit intent with no component, which is why null is
		// passed.
		assertEquals("https://site.example/", esperarIniciada(null).getDataString());
		abrirPush(tela, "{\"acao\":\"abrir_publicacao\",\"publicacao\":{\"id\":1,\"titulo\":\"Bem-vindo\"}}");
		esperarIniciada(PublicacaoDetalhesController.class);
		// A publication that enables opening its product goes to the prize's details instead of
		// the publication's.
		abrirPush(tela, "{\"acao\":\"abrir_publicacao\",\"publicacao\":{\"id\":2,\"habilitarAberturaProduto\":true,\"premio\":{\"id\":2}}}");
		assertEquals(2L, esperarIniciada(DetalhesPremioController.class).getLongExtra("idPremio", 0));
		abrirPush(tela, "{\"acao\":\"abrir_roleta\",\"respostaPontuacao\":{\"exibirPromocao\":true,\"ganhouPromocao\":true}}");
		assertTrue(esperarIniciada(SorteioCampanhaController.class).getBooleanExtra("fromPush", false));
		// The roulette action without a scoring reply falls back to the notification's details.
		abrirPush(tela, "{\"acao\":\"abrir_roleta\",\"title\":\"Roleta\",\"mensagem\":\"Não foi desta vez\"}");
		esperarIniciada(DetalhesNotificacaoController.class);
		TabHost tabHost = tela.get().getTabHost();
		abrirPush(tela, "{\"acao\":\"abrir_listagem_postos\"}");
		// The tab switch happens on the tab bar itself, so the test waits on the current tab and
		// not on a started activity.
		Apoio.esperar(() -> tabHost.getCurrentTab() == 1);
		abrirPush(tela, "{\"acao\":\"abrir_resgates\"}");
		Apoio.esperar(() -> tabHost.getCurrentTab() == 3);
	}

	// The tab bar's badge follows the unread notifications (Home's coupon flag kept off: no promotion left to activate).
	@Test
	public void bolinhaDeNaoLidas() {
		for (long[] pp : new long[][] {{1, 1}, {2, 3}, {3, 1}}) ativar(pp[0], pp[1]);
		// A notification already marked read must not light the badge.
		Notificacao lida = notificacao("Lida", "abrir_detalhes_notificacao");
		lida.setLida(true);
		NotificacaoManager.salvarNotificacao(lida, app);
		ActivityController<MainTabBarHome> tela = Robolectric.buildActivity(MainTabBarHome.class).setup();
		View bolinha = tela.get().getTabWidget().getChildAt(MainTabBarHome.TAB_USUARIO).findViewById(R.id.bolinhaNotificacaoMenu);
		NotificacaoManager.salvarNotificacao(notificacao("Nova", "abrir_detalhes_notificacao"), app);
		// The badge is recomputed on resume, so each change to the stored list is followed by a
		// pause and resume.
		tela.pause().resume();
		Apoio.esperar(() -> bolinha.getVisibility() == View.VISIBLE);
		// Removal is given a new object with the same fields, not the saved instance.
		NotificacaoManager.removerNotificacao(notificacao("Nova", "abrir_detalhes_notificacao"), app);
		tela.pause().resume();
		Apoio.esperar(() -> bolinha.getVisibility() == View.INVISIBLE);
	}

	private void ativar(long idPromocao, long idPosto) {
		AtivacaoCupom a = new AtivacaoCupom();
		a.setIdUsuario(usuario.getId());
		a.setIdPromocaoCupom(idPromocao);
		a.setIdPosto(idPosto);
		AtomicReference<Object> r = new AtomicReference<>();
		new CupomService(new Handler(Looper.getMainLooper())).ativacao(a, new Service.ServiceListener() {
			public void onSucess(Object o) { r.set(o); }
			public void onConnectionError() { r.set("erro"); }
		});
		// Both success and error end the wait, so one failed activation does not hang the test.
		Apoio.esperar(() -> r.get() != null);
	}

	@Test
	public void centralListaAbreEMarcaLidaERemove() {
		NotificacaoManager.salvarNotificacao(notificacao("Antiga", "abrir_detalhes_notificacao"), app);
		NotificacaoManager.salvarNotificacao(notificacao("Recente", "abrir_detalhes_notificacao"), app);
		Util.putBooleanInPreferences(app, true, "acessouApp");
		MainTabBarHome tabBar = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		// The tab bar's current child activity is the home screen, and its notification button
		// opens the centre.
		tabBar.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btnNotificacoes).performClick();
		Intent intent = esperarIniciada(CentralNotificacoesController.class);
		CentralNotificacoesController central = Robolectric.buildActivity(CentralNotificacoesController.class, intent).setup().get();
		ListView lista = central.findViewById(R.id.listCentralNotificacoes);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Recente", titulo(lista, 0).getText().toString());
		assertEquals("Antiga", titulo(lista, 1).getText().toString());
		// Unread titles are drawn in red, and once the item is opened and marked read, the title
		// turns to the gray text color.
		assertEquals(ContextCompat.getColor(app, R.color.vermelho), titulo(lista, 0).getCurrentTextColor());

		shadowOf(lista).performItemClick(0);
		assertEquals("Recente", ((Notificacao) esperarIniciada(DetalhesNotificacaoController.class).getSerializableExtra("notificacao")).getTitle());
		assertTrue(NotificacaoManager.recuperarNotificacoes(app).getNotificacoes().get(0).isLida());
		Apoio.esperar(() -> titulo(lista, 0).getCurrentTextColor() == ContextCompat.getColor(app, R.color.cinza_texto));

		for (int i = 0; i < 2; i++) {
			View linha = lista.getChildAt(0);
			// Swiping from x = 300 to x = 60 px across the middle of the first row reveals that
			// row's remove area, the row's second child; its first child is the button. Each
			// removal shifts the next item to the top, so two rounds empty the list.
			int y = linha.getTop() + linha.getHeight() / 2;
			lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
			lista.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, y, 0));
			View remover = ((ViewGroup) lista.getChildAt(0)).getChildAt(1);
			assertEquals(View.VISIBLE, remover.getVisibility());
			((ViewGroup) remover).getChildAt(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(NotificacaoManager.recuperarNotificacoes(app).getNotificacoes().isEmpty());
		// Once the last item is gone, the empty frame is shown.
		assertEquals(View.VISIBLE, central.findViewById(R.id.frameEmptyCentralNotificacoes).getVisibility());
	}

	private Notificacao notificacao(String titulo, String acao) {
		Notificacao n = new Notificacao();
		n.setTitle(titulo);
		n.setMensagem("Mensagem " + titulo);
		n.setAcao(acao);
		return n;
	}

	private static TextView titulo(ListView lista, int i) {
		return lista.getChildAt(i).findViewById(R.id.text_titulo_central_notificacao_item);
	}

	/** The push as Android delivers it: a broadcast to the manifest's receiver. */
	private void receber(String json) {
		// The package is set so that the broadcast reaches only this app's receiver, and the idle
		// runs the receiver before the test goes on.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void abrirPush(ActivityController<MainTabBarHome> tela, String json) {
		// The tab bar handles the push JSON from its intent when it resumes, so the intent is
		// replaced first and then a pause and resume follows.
		tela.get().setIntent(new Intent().putExtra("com.parse.Data", json));
		tela.pause().resume();
	}

	/** The next started activity of this class (null: a started intent with no class), skipping others. */
	private Intent esperarIniciada(Class<?> tipo) {
		AtomicReference<Intent> r = new AtomicReference<>();
		Apoio.esperar(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			// Each poll consumes one started intent, and any that does not match is dropped for
			// good. A null type matches only an intent without a component, while any other type
			// must match the component's class name.
			if (i != null && (tipo == null ? i.getComponent() == null : i.getComponent() != null && tipo.getName().equals(i.getComponent().getClassName()))) r.set(i);
			return r.get() != null;
		});
		return r.get();
	}
}
