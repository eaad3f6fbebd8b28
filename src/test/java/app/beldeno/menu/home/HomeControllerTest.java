/*
 * Exercises the home screen under Robolectric against the web service that the app's service
 * classes call. Each test builds HomeController, uses Apoio.esperar to wait for asynchronous
 * replies, and then checks views, started intents and the flags kept in UsuarioManager and
 * NotificacaoManager. Network failure is produced by replacing the JVM-wide ProxySelector, and the
 * time of day by replacing the default TimeZone. Both are restored in a finally block because
 * later tests share them. The feed is read through linha and linhas, which scroll the RecyclerView
 * and run the main looper so that rows are bound before use.
 */
package app.beldeno.menu.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.menu.conta.ContaControllerTest;
import app.beldeno.menu.conta.centralnotificacoes.CentralNotificacoesController;
import app.beldeno.menu.conta.cupons.CuponsController;
import app.beldeno.menu.conta.extrato.ExtratoPontuacaoController;
import app.beldeno.menu.home.publicacoes.PublicacaoDetalhesController;
import app.beldeno.model.Publicacao;
import app.beldeno.model.Usuario;
import app.beldeno.notificacoespush.Notificacao;
import app.beldeno.scanner.ScannerController;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.FiltroPublicacoes;
import app.beldeno.webservice.model.QRCode;
import app.beldeno.webservice.model.RespostaPublicacoes;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.resources.PublicacaoService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Usuario usuario;

	@Before
	public void antes() throws Exception {
		// The score counters and the reload flag are static state that outlives a test, so they
		// are zeroed before each one; otherwise a pending credit or debit from a previous test
		// would change the balance shown here.
		Apoio.dispositivo();
		UsuarioManager.setPontuacaoRecebida(0L);
		UsuarioManager.setPontuacaoDebitada(0L);
		UsuarioManager.setRecarregarPontuacao(false);
		usuario = Apoio.cadastrarUsuario(true);
	}

	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	private static int figura(ImageView v) {
		// Compares drawables by the resource id they were inflated from, since the Drawable
		// objects themselves are not comparable.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static Intent proxima(Activity tela, Class<?> classe) {
		// This consumes the next started intent, so consecutive calls check launches in the order
		// they happened; getComponent is null for implicit intents, so this helper only suits
		// explicit launches.
		Intent it = shadowOf(tela).getNextStartedActivity();
		assertEquals(classe.getName(), it.getComponent().getClassName());
		return it;
	}

	/** The feed's row at a position, scrolled into view and bound. */
	private static View linha(HomeController home, int pos) {
		RecyclerView lista = home.findViewById(R.id.recyclerPublicacoes);
		// A row far down the list has no view holder until it is scrolled to and the looper has
		// run layout; without the idle, findViewHolderForAdapterPosition returns null.
		lista.scrollToPosition(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return lista.findViewHolderForAdapterPosition(pos).itemView;
	}

	private static int linhas(HomeController home) {
		RecyclerView.Adapter<?> a = ((RecyclerView) home.findViewById(R.id.recyclerPublicacoes)).getAdapter();
		// Before the first page arrives the adapter may not be set yet, so zero is returned
		// instead of failing.
		return a == null ? 0 : a.getItemCount();
	}

	@Test
	public void saudacaoSaldoEBolinhas() throws Exception {
		SolicitacaoPontuacao s = new SolicitacaoPontuacao();
		s.setIdUsuario(usuario.getId());
		// Scores the user at establishment 3 before the screen opens, so the balance fetched later
		// is a known value; the wait accepts an error reply as well, so a failed request does not
		// hang the test.
		s.setQrCodeToken((QRCode) RestUtil.jsonParaObjeto("{\"idEstabelecimento\": 3}", QRCode.class));
		AtomicReference<Object> r = new AtomicReference<>();
		new PontuacaoService(new Handler(Looper.getMainLooper())).pontuar(s, new Service.ServiceListener() {
			public void onSucess(Object o) { r.set(o); }
			public void onConnectionError() { r.set("erro"); }
		});
		Apoio.esperar(() -> r.get() != null);
		Notificacao n = new Notificacao();
		n.setTitle("Aviso");
		n.setDataRecebimento(new Date());
		NotificacaoManager.salvarNotificacao(n, app);

		ActivityController<HomeController> c = Robolectric.buildActivity(HomeController.class).setup();
		HomeController home = c.get();
		assertEquals("Olá, Maria", texto(home, R.id.txtBoasVindas));
		// Balance, coupon dot and notification dot all arrive asynchronously, so the test waits
		// for all three together rather than asserting right after setup.
		Apoio.esperar(() -> texto(home, R.id.textPontuacao).equals("80") && home.findViewById(R.id.icBolinhaCupons).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.icBolinhaNotificacao).getVisibility() == View.VISIBLE);
		assertTrue(NotificacaoManager.isNotificacaoCupom(app));

		// The pending credit and debit are applied locally on resume: 80 + 1000 − 30 = 1050, shown
		// with a dot as the thousands separator.
		UsuarioManager.setPontuacaoRecebida(1000L);
		UsuarioManager.setPontuacaoDebitada(30L);
		c.pause().resume();
		assertEquals("1.050", texto(home, R.id.textPontuacao));
		// After they are applied, both counters are zeroed so that a later resume cannot add them
		// a second time.
		assertEquals(0, UsuarioManager.getPontuacaoRecebida() + UsuarioManager.getPontuacaoDebitada());
		// With the reload flag set, resume fetches the balance from the server again, which
		// discards the local 1050 and shows the server's 80.
		UsuarioManager.setRecarregarPontuacao(true);
		c.pause().resume();
		Apoio.esperar(() -> texto(home, R.id.textPontuacao).equals("80"));
	}

	@Test
	public void botoesAbremExtratoScannerCentralCuponsEInstagram() {
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		((View) home.findViewById(R.id.textPontuacao).getParent()).performClick();
		proxima(home, ExtratoPontuacaoController.class);
		home.findViewById(R.id.btnScanner).performClick();
		proxima(home, ScannerController.class);
		home.findViewById(R.id.btnNotificacoes).performClick();
		proxima(home, CentralNotificacoesController.class);
		home.findViewById(R.id.btnCuponsHome).performClick();
		proxima(home, CuponsController.class);
		home.findViewById(R.id.btnSeguirInstagramPublicacoes).performClick();
		assertEquals("https://www.instagram.com/contaexemplo/", shadowOf(home).getNextStartedActivity().getDataString());
		// Following the account hides the banner, and a second, fresh HomeController also keeps it
		// hidden, so the choice is persisted and not only held in the view.
		assertEquals(View.GONE, home.findViewById(R.id.frameSeguirInstagram).getVisibility());
		HomeController outra = Robolectric.buildActivity(HomeController.class).setup().get();
		assertEquals(View.GONE, outra.findViewById(R.id.frameSeguirInstagram).getVisibility());
	}

	@Test
	public void fundoNoturnoPelaHora() {
		ActivityController<HomeController> c = Robolectric.buildActivity(HomeController.class).setup();
		ImageView fundo = c.get().findViewById(R.id.imgModoNoturno);
		TimeZone padrao = TimeZone.getDefault();
		// Current UTC hour, from which each zone offset is computed. For example, if it is 10 UTC,
		// the case for 3h gets an offset of (3 − 10) × 3600000 ms, so the local clock reads 3h.
		int agora = (int) (System.currentTimeMillis() / 3600000 % 24);
		// Each pair holds an hour and the expected background, with 0 meaning no background. Night
		// hours 23 and 3 use the second image, dusk and dawn at 18 and 6 use the first, and midday
		// hides the view.
		int[][] casos = { { 3, R.drawable.bg_modo_noturno2 }, { 6, R.drawable.bg_modo_noturno1 }, { 12, 0 }, { 18, R.drawable.bg_modo_noturno1 }, { 23, R.drawable.bg_modo_noturno2 } };
		try {
			for (int[] caso : casos) {
				TimeZone.setDefault(new SimpleTimeZone((caso[0] - agora) * 3600000, "hora" + caso[0]));
				// The background is chosen on resume, so a pause and resume is needed after each
				// zone change.
				c.pause().resume();
				assertEquals("às " + caso[0] + "h", caso[1] == 0 ? View.INVISIBLE : View.VISIBLE, fundo.getVisibility());
				if (caso[1] != 0) {
					assertEquals(caso[1], figura(fundo));
				}
			}
		} finally {
			TimeZone.setDefault(padrao);
		}
	}

	@Test
	public void publicacoesPaginadasComVerMais() {
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		// The first page gives 21 rows.
		Apoio.esperar(() -> linhas(home) == 21);
		assertEquals("Como juntar pontos", ((TextView) linha(home, 0).findViewById(R.id.titulo_item_publicacao)).getText().toString());
		String cortada = ((TextView) linha(home, 4).findViewById(R.id.descricao_item_publicacao)).getText().toString();
		// A long description is cut to 219 characters, and "... Ver mais" is appended.
		assertEquals(219 + "... Ver mais".length(), cortada.length());
		assertTrue(cortada.startsWith("Abasteça nos postos") && cortada.endsWith("... Ver mais"));
		// Binding row 19 is what asks for the next page, which grows the list to 22 rows.
		linha(home, 19);
		Apoio.esperar(() -> linhas(home) == 22);
		assertEquals("Dica 21", ((TextView) linha(home, 20).findViewById(R.id.titulo_item_publicacao)).getText().toString());
	}

	@Test
	public void proximaPaginaQueFalhouEPedidaDeNovo() {
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		Apoio.esperar(() -> linhas(home) == 21);
		ProxySelector padrao = ProxySelector.getDefault();
		// The network is cut only while row 19 asks for the next page, so the first page still
		// loads normally.
		ProxySelector.setDefault(ContaControllerTest.semRede());
		try {
			linha(home, 19);
			Apoio.esperar(() -> home.findViewById(R.id.frameEmpty).getVisibility() == View.VISIBLE);
		} finally {
			ProxySelector.setDefault(padrao);
		}
		// With the network back, a click in row 19 is followed by the missing page arriving, so
		// the failed page is not skipped for good.
		linha(home, 19).findViewById(R.id.btnCurtirPublicacao).performClick();
		Apoio.esperar(() -> linhas(home) == 22);
		assertEquals("Dica 21", ((TextView) linha(home, 20).findViewById(R.id.titulo_item_publicacao)).getText().toString());
	}

	@Test
	public void curtirEnviadoEErroDesfazAReacao() {
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		Apoio.esperar(() -> linhas(home) > 0);
		ImageButton curtir = linha(home, 0).findViewById(R.id.btnCurtirPublicacao);
		curtir.performClick();
		// The icon switches to the selected state at once, before any server reply.
		assertEquals(R.drawable.btn_curtir_selected, figura((ImageButton) linha(home, 0).findViewById(R.id.btnCurtirPublicacao)));
		FiltroPublicacoes f = new FiltroPublicacoes();
		f.setPagina(1);
		f.setLimite(1);
		f.setIdUsuario(usuario.getId());
		AtomicReference<Object> r = new AtomicReference<>();
		// Polls the server's page 1, limited to one item, until it reports the first publication
		// as liked. Setting "esperando" keeps one request in flight at a time, and a connection
		// error resets the value to null so the next poll sends again.
		Apoio.esperar(() -> {
			if (r.get() instanceof RespostaPublicacoes && ((RespostaPublicacoes) r.get()).getPublicacoes().get(0).isUsuarioCurtiu()) return true;
			if (r.get() == null || r.get() instanceof RespostaPublicacoes) {
				r.set("esperando");
				new PublicacaoService(new Handler(Looper.getMainLooper())).recuperar(f, new Service.ServiceListener() {
					public void onSucess(Object o) { r.set(o); }
					public void onConnectionError() { r.set(null); }
				});
			}
			return false;
		});

		// A user id the server does not know makes the next reaction fail with an error reply.
		UsuarioManager.salvarUsuarioBaseLocal(new Usuario(999999L), app);
		linha(home, 1).findViewById(R.id.btnDescurtirPublicacao).performClick();
		Apoio.esperar(() -> "Usuário não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
		ImageButton descurtir = linha(home, 1).findViewById(R.id.btnDescurtirPublicacao);
		// On that error the dislike icon goes back to its unselected drawable.
		assertEquals(R.drawable.btn_descurtir, figura(descurtir));
	}

	@Test
	public void erroAoCurtirNosDetalhesDesfazAReacao() {
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		Apoio.esperar(() -> linhas(home) > 0);
		linha(home, 5).performClick();
		PublicacaoDetalhesController detalhes = Robolectric.buildActivity(PublicacaoDetalhesController.class,
				proxima(home, PublicacaoDetalhesController.class)).setup().get();
		UsuarioManager.salvarUsuarioBaseLocal(new Usuario(999999L), app);
		detalhes.findViewById(R.id.btnCurtirPublicacao).performClick();
		Apoio.esperar(() -> "Usuário não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
		// The failed like on the details screen reverts its icon, in the same way the feed does.
		assertEquals(R.drawable.btn_curtir, figura((ImageButton) detalhes.findViewById(R.id.btnCurtirPublicacao)));
	}

	@Test
	public void toqueAbreLinkPremioListaOuDetalhesQueDevolveAReacao() {
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		Apoio.esperar(() -> linhas(home) > 0);
		// Rows 1, 2, 3 and 5 show each kind of tap target: an external link, a prize's details
		// with its id, the prize list with the Beldeno prize flag, and a plain publication's
		// details.
		linha(home, 1).performClick();
		assertEquals("https://www.instagram.com/contaexemplo/", shadowOf(home).getNextStartedActivity().getDataString());
		linha(home, 2).performClick();
		assertEquals(2L, proxima(home, DetalhesPremioController.class).getLongExtra("idPremio", 0));
		linha(home, 3).performClick();
		assertTrue(proxima(home, PremiosController.class).getBooleanExtra("abrirPremiosBeldeNo", false));
		linha(home, 5).performClick();
		PublicacaoDetalhesController simples = Robolectric.buildActivity(PublicacaoDetalhesController.class,
				proxima(home, PublicacaoDetalhesController.class)).setup().get();
		assertEquals("Bem-vindo ao Clube Vantagem", texto(simples, R.id.titulo_detalhes_publicacao));

		linha(home, 0).performClick();
		Intent abriu = proxima(home, PublicacaoDetalhesController.class);
		PublicacaoDetalhesController detalhes = Robolectric.buildActivity(PublicacaoDetalhesController.class, abriu).setup().get();
		// The body is loaded into the WebView asynchronously, so the test waits until any HTML has
		// been passed to loadDataWithBaseURL.
		Apoio.esperar(() -> shadowOf((android.webkit.WebView) detalhes.findViewById(R.id.webview_texto_detalhes_publicacao)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((android.webkit.WebView) detalhes.findViewById(R.id.webview_texto_detalhes_publicacao)).getLastLoadDataWithBaseURL().data.contains("<h3>Junte pontos</h3>"));
		detalhes.findViewById(R.id.btnCurtirPublicacao).performClick();
		detalhes.findViewById(R.id.btnFecharDetalhesPublicacao).performClick();
		assertTrue(detalhes.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detalhes).getResultCode());
		// The result has to be handed back to home by hand under Robolectric; home then applies
		// the like to row 0 without a new fetch.
		shadowOf(home).receiveResult(abriu, Activity.RESULT_OK, shadowOf(detalhes).getResultIntent());
		assertEquals(R.drawable.btn_curtir_selected, figura((ImageButton) linha(home, 0).findViewById(R.id.btnCurtirPublicacao)));
	}

	@Test
	public void semConexaoETentarNovamente() {
		ProxySelector padrao = ProxySelector.getDefault();
		// The network stays cut through setup, so every request of the first load fails.
		ProxySelector.setDefault(ContaControllerTest.semRede());
		HomeController home;
		try {
			home = Robolectric.buildActivity(HomeController.class).setup().get();
			Apoio.esperar(() -> home.findViewById(R.id.frameEmpty).getVisibility() == View.VISIBLE
					&& home.findViewById(R.id.loadingSaldo).getVisibility() == View.GONE);
		} finally {
			ProxySelector.setDefault(padrao);
		}
		assertEquals("Ocorreu uma falha ao se conectar com o servidor, tente novamente.", texto(home, R.id.textEmpty));
		// Even when the load fails, the balance text remains visible while the coupon dot stays
		// hidden.
		assertEquals(View.VISIBLE, home.findViewById(R.id.textPontuacao).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.icBolinhaCupons).getVisibility());
		home.findViewById(R.id.btnTentarNovamente).performClick();
		// Retry reloads the feed and hides the error frame.
		Apoio.esperar(() -> linhas(home) == 21 && home.findViewById(R.id.frameEmpty).getVisibility() == View.GONE);
	}

	@Test
	public void respostaDeErroDoSaldoEDosCupons() {
		// The coupon flag is set beforehand, so its clearing shows that the coupon check ran and
		// failed.
		NotificacaoManager.setNotificacaoCupom(app, true);
		UsuarioManager.salvarUsuarioBaseLocal(new Usuario(999999L), app);
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		Apoio.esperar(() -> !NotificacaoManager.isNotificacaoCupom(app) && home.findViewById(R.id.loadingSaldo).getVisibility() == View.GONE);
		// The balance shows "--" and the greeting drops the name, because the server rejects the
		// unknown user.
		assertEquals("--", texto(home, R.id.textPontuacao));
		assertEquals("Olá", texto(home, R.id.txtBoasVindas));
		assertFalse(home.findViewById(R.id.icBolinhaCupons).isShown());
	}
}
