/*
 * Robolectric tests for the five-tab home screen. They cover tab switching, the tab indicators and
 * the status bar color, the access log, the one-time four-page tour, opening on the redemptions
 * tab, the account-tab dot, and the first-registration gift notification. Each test registers a
 * user with interests and clears the open-redemptions flag first. Work the screen posts with a
 * delay is run by idling the main looper, or by polling with Apoio.esperar.
 */
package app.beldeno.menu;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.CarteiraController;
import app.beldeno.menu.conta.ContaController;
import app.beldeno.menu.home.HomeController;
import app.beldeno.menu.postos.PostosController;
import app.beldeno.menu.resgates.ResgatesController;
import app.beldeno.tutorial.TutorialController;
import app.beldeno.tutorial.TutorialFragmentP1;
import app.beldeno.tutorial.TutorialFragmentP2;
import app.beldeno.tutorial.TutorialFragmentP3;
import app.beldeno.tutorial.TutorialFragmentP4;
import app.beldeno.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabBarHomeTest {

	/**
	 * The application context, used for colors, the notification service and preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void antes() throws Exception {
		Apoio.dispositivo();
		// The flag is static and resgatesPendentesEBolinhaDaConta sets it, so it is reset to keep
		// home opening on its default tab.
		UsuarioManager.setAbrirResgates(false);
		Apoio.cadastrarUsuario(true);
	}

	private View aba(MainTabBarHome tela, int i, int id) {
		// getChildAt(i) is the tab view at position i; the id is looked up inside that tab only.
		return tela.getTabWidget().getChildAt(i).findViewById(id);
	}

	@Test
	public void cincoAbasComIndicadorECorDaBarraERegistroDeAcesso() {
		MainTabBarHome tela = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		assertEquals(5, tela.getTabWidget().getTabCount());
		// Both arrays are indexed by tab position, from 0 to 4.
		Class<?>[] telas = { HomeController.class, PostosController.class, CarteiraController.class, ResgatesController.class, ContaController.class };
		int[] cores = { R.color.preto, R.color.branco, R.color.cinza_fundo, R.color.azul, R.color.branco };
		for (int i = 4; i >= 0; i--) {
			tela.getTabWidget().getChildTabViewAt(i).performClick();
			assertEquals(i, tela.getTabHost().getCurrentTab());
			assertEquals(telas[i], tela.getLocalActivityManager().getCurrentActivity().getClass());
			for (int j = 0; j < 5; j++) {
				// Exactly one indicator is VISIBLE, the selected tab's. The rest are INVISIBLE
				// rather than GONE.
				assertEquals("aba " + i + ", indicador " + j, i == j ? View.VISIBLE : View.INVISIBLE, aba(tela, j, R.id.indicador_menu).getVisibility());
			}
			assertEquals(app.getColor(cores[i]), tela.getWindow().getStatusBarColor());
		}
		// Opening home must log "Acesso registrado." under the access-log tag; the log can appear
		// after the clicks.
		Apoio.esperar(() -> ShadowLog.getLogsForTag("REGISTRO DE ACESSO").stream().anyMatch(l -> l.msg.equals("Acesso registrado.")));
	}

	@Test
	public void primeiroAcessoMostraOTourDeQuatroPaginasUmaVez() {
		MainTabBarHome tela = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		// Moves the main looper clock by 1000 ms, so a delayed launch of the tour runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent it = shadowOf((Activity) tela).getNextStartedActivity();
		TutorialController tour = Robolectric.buildActivity(TutorialController.class, it).setup().get();
		// Opening the tour records that it was shown, which is what stops it from being offered
		// again.
		assertTrue(UsuarioManager.exibiuTour(tour));
		ViewPager pager = tour.findViewById(R.id.viewPagerTutorial);
		ImageButton next = tour.findViewById(R.id.btnNextTutorial);
		// Only fragments with a view count, so exactly four pages are expected, in order.
		assertEquals(Arrays.asList(TutorialFragmentP1.class, TutorialFragmentP2.class, TutorialFragmentP3.class, TutorialFragmentP4.class),
				tour.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).map(Object::getClass).collect(Collectors.toList()));
		// Each pass checks the current page, from 0 to 3, before the next button moves on.
		for (int i = 0; i < 4; i++) {
			assertEquals(i, pager.getCurrentItem());
			next.performClick();
		}
		// After the fourth click the button shows the start drawable, and the tour is finishing.
		assertEquals(R.drawable.btn_comecar_sem_arrow, shadowOf(next.getDrawable()).getCreatedFromResId());
		assertTrue(tour.isFinishing());

		MainTabBarHome outra = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The tour flag is now set, so a second home screen starts nothing.
		assertNull(shadowOf((Activity) outra).getNextStartedActivity());
		// A tour opened without an intent can still be closed at once with the skip button.
		TutorialController pulado = Robolectric.buildActivity(TutorialController.class).setup().get();
		pulado.findViewById(R.id.btnPularTour).performClick();
		assertTrue(pulado.isFinishing());
	}

	@Test
	public void resgatesPendentesEBolinhaDaConta() {
		UsuarioManager.setAbrirResgates(true);
		NotificacaoManager.setNotificacaoCupom(app, true);
		MainTabBarHome tela = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		// The pending flag makes home open on the redemptions tab, and the next line checks that
		// opening the tab clears the flag.
		assertEquals(MainTabBarHome.TAB_RESGATES, tela.getTabHost().getCurrentTab());
		assertFalse(UsuarioManager.isAbrirResgates());
		// The unread-notification flag turns on the dot over the account tab; this can happen
		// after setup returns.
		Apoio.esperar(() -> aba(tela, MainTabBarHome.TAB_USUARIO, R.id.bolinhaNotificacaoMenu).getVisibility() == View.VISIBLE);
	}

	@Test
	public void presenteDoPrimeiroCadastroAvisadoUmaVezDepoisDoTour() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<MainTabBarHome> c = Robolectric.buildActivity(MainTabBarHome.class).setup();
		// No notification is posted before the tour has been shown.
		assertEquals(0, shadowOf(nm).size());
		Util.putBooleanInPreferences(app, true, "exibiuTour");
		// Pausing and resuming reruns onResume, which now sees exibiuTour and posts the gift
		// notification with id 1000.
		c.pause().resume();
		Notification n = shadowOf(nm).getNotification(1000);
		assertEquals("Bem vindo!", shadowOf(n).getContentTitle());
		// Home is opened from the intent saved in the notification's PendingIntent, as a tap on
		// the notification would do.
		MainTabBarHome aberta = Robolectric.buildActivity(MainTabBarHome.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		Apoio.esperar(() -> aberta.getTabHost().getCurrentTab() == MainTabBarHome.TAB_RESGATES);
		// The gift flag is cleared, so the next resume posts nothing, as the following lines
		// confirm.
		assertFalse(UsuarioManager.recuperarUsuarioLogado(app).isGanhouPremioPrimeiroCadastro());
		assertTrue(NotificacaoManager.possuiNaoLidas(app));
		nm.cancelAll();
		c.pause().resume();
		assertEquals(0, shadowOf(nm).size());
		View bolinha = aba(c.get(), MainTabBarHome.TAB_USUARIO, R.id.bolinhaNotificacaoMenu);
		Apoio.esperar(() -> bolinha.getVisibility() == View.VISIBLE);
	}
}
