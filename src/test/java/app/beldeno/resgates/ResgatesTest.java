/*
 * Tests for the redemptions screen. Each test registers a user, creates points and redemptions by
 * calling PontuacaoService and PremiosService directly, then checks ResgatesController's tab
 * titles, rows, details screens, paging, and empty and error states. chamar runs one service call
 * with a main-looper Handler and idles the looper until the listener stores an answer; pontuar and
 * resgatar build on it. Lost connections are simulated by setting the https proxy system
 * properties, which are cleared in finally blocks so later tests can connect.
 */
package app.beldeno.resgates;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.resgates.ComoResgatarController;
import app.beldeno.menu.resgates.DetalhesPedidoController;
import app.beldeno.menu.resgates.DetalhesResgateController;
import app.beldeno.menu.resgates.ResgatesController;
import app.beldeno.model.Endereco;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Pedido;
import app.beldeno.model.Premio;
import app.beldeno.model.Resgate;
import app.beldeno.model.Usuario;
import app.beldeno.webservice.model.QRCode;
import app.beldeno.webservice.model.RespostaResgatePosto;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.model.SolicitacaoResgate;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.resources.PremiosService;
import app.beldeno.webservice.util.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: the Resgates tab with pending and concluded redemptions and their details. */
@RunWith(RobolectricTestRunner.class)
public class ResgatesTest {

	/**
	 * Set in preparar. pontuar and resgatar send this user's id, and
	 * listaVaziaErroETentarNovamente saves it back after swapping in an unknown user.
	 */
	private Usuario usuario;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		usuario = Apoio.cadastrarUsuario(true);
		// The reload flag is cleared so that the screen reloads only when a test sets it.
		UsuarioManager.setRecarregarResgates(false);
	}

	@Test
	public void pendentesAbremSeusDetalhes() {
		ActivityController<ResgatesController> tela = Robolectric.buildActivity(ResgatesController.class).setup();
		// Before the new redemptions, the pending tab counts one.
		Apoio.esperar(() -> "Pendentes (1)".equals(aba(tela.get(), 0)));
		assertEquals("Concluídos", aba(tela.get(), 1));

		// Thirty-five scans at establishment 3 give enough points for one direct redemption of
		// prize 5 and one order for prize 4.
		pontuar(35, 3);
		resgatar(5L, null);
		resgatar(null, 4L);
		// Setting the flag and then pausing and resuming makes the open screen reload. The wait
		// needs both the new tab count and four rows in the list.
		UsuarioManager.setRecarregarResgates(true);
		tela.pause().resume();
		Apoio.esperar(() -> "Pendentes (3)".equals(aba(tela.get(), 0)) && lista(tela.get()).getAdapter().getItemCount() == 4);
		RecyclerView lista = lista(tela.get());

		// Row 0 is the order. It shows the order section with its bullet item list, and its
		// details button opens DetalhesPedidoController.
		View pedido = linha(lista, 0);
		assertEquals(View.VISIBLE, pedido.findViewById(R.id.clPedidoItemResgate).getVisibility());
		assertEquals("• Garrafa térmica", texto(pedido, R.id.txtItemResgateItens));
		pedido.findViewById(R.id.btnItemResgateVerDetalhes).performClick();
		Activity detalhes = abrir(tela.get());
		assertEquals(DetalhesPedidoController.class, detalhes.getClass());
		assertEquals("Em separação", texto(detalhes, R.id.txtDetalhesSituacao));
		// The order's total of 1.600 includes the 100 points of freight shown on the next line.
		assertEquals("1.600", texto(detalhes, R.id.txtDetalhesTotalPontos));
		assertEquals("100", texto(detalhes, R.id.txtDetalhesPontosFrete));
		assertEquals("Praça da Sé, 1, Sé", texto(detalhes, R.id.txtDetalhesEndereco));
		assertEquals(View.VISIBLE, detalhes.findViewById(R.id.txtDetalhesPrevisaoEntrega).getVisibility());

		// Row 1 is a partner redemption. Its token is read from the row so that the details screen
		// can be checked against it.
		View parceiro = linha(lista, 1);
		assertEquals("Clube Pontos", texto(parceiro, R.id.txtItemResgatePosto));
		String token = texto(parceiro, R.id.txtItemResgateToken);
		parceiro.performClick();
		detalhes = abrir(tela.get());
		// While a package named com.waze is installed, the row's route button opens a Waze link.
		// Removing the package before the details screen's route button makes that button fall
		// back to a Google Maps link.
		shadowOf(detalhes.getPackageManager()).installPackage(waze());
		parceiro.findViewById(R.id.btnRotaResgate).performClick();
		assertEquals("https://waze.com/ul?q=Pizzaria%20Bella%20Massa&ll=-23.5655,-46.652&navigate=yes", shadowOf(tela.get()).getNextStartedActivity().getDataString());
		shadowOf(detalhes.getPackageManager()).deletePackage("com.waze");
		assertEquals(DetalhesResgateController.class, detalhes.getClass());
		assertEquals(token, texto(detalhes, R.id.txtTokenResgateDetalhesResgate));
		assertEquals("Pizzaria Bella Massa", texto(detalhes, R.id.txtNomeParceiro));
		detalhes.findViewById(R.id.btnRotaParceiroResgate).performClick();
		assertEquals("http://maps.google.com/maps?daddr=-23.5655,-46.652", shadowOf(detalhes).getNextStartedActivity().getDataString());
		detalhes.findViewById(R.id.btnAcao).performClick();
		assertEquals("https://pizzaria.example/cardapio", shadowOf(detalhes).getNextStartedActivity().getDataString());

		// Row 2 opens ComoResgatarController instead of a details screen.
		linha(lista, 2).performClick();
		assertEquals(ComoResgatarController.class, abrir(tela.get()).getClass());
	}

	// ---- branches

	@Test
	public void listaVaziaErroETentarNovamente() {
		// Page 1 of the pager holds the second tab, which shows its no-redemptions frame for this
		// user.
		ResgatesController tela = Robolectric.buildActivity(ResgatesController.class).setup().get();
		((ViewPager) tela.findViewById(R.id.viewPagerResgates)).setCurrentItem(1, false);
		Apoio.esperar(() -> pagina(tela).findViewById(R.id.frameNehumResgate).getVisibility() == View.VISIBLE);

		// An unknown id saved as the local user makes the load fail with the server's message.
		// Saving the real user back and pressing retry must load two rows and hide the error
		// frame.
		Usuario outro = new Usuario();
		outro.setId(999999L);
		UsuarioManager.salvarUsuarioBaseLocal(outro, RuntimeEnvironment.getApplication());
		ResgatesController comErro = Robolectric.buildActivity(ResgatesController.class).setup().get();
		View pagina = pagina(comErro);
		Apoio.esperar(() -> pagina.findViewById(R.id.frameEmptyResgates).getVisibility() == View.VISIBLE);
		assertEquals("Usuário não encontrado.", texto(pagina, R.id.textEmptyResgates));

		UsuarioManager.salvarUsuarioBaseLocal(usuario, RuntimeEnvironment.getApplication());
		pagina.findViewById(R.id.btnTentarNovamenteResgates).performClick();
		Apoio.esperar(() -> lista(comErro).getAdapter() != null && lista(comErro).getAdapter().getItemCount() == 2);
		assertEquals(View.GONE, pagina.findViewById(R.id.frameEmptyResgates).getVisibility());
	}

	@Test
	public void paginasDeVinte() {
		// 114 scans at establishment 2 pay for 19 redemptions of prize 6. Together with the
		// existing redemption, that makes 21 pending.
		pontuar(114, 2);
		for (int i = 0; i < 19; i++) resgatar(6L, null);
		ResgatesController tela = Robolectric.buildActivity(ResgatesController.class).setup().get();
		Apoio.esperar(() -> "Pendentes (21)".equals(aba(tela, 0)));
		RecyclerView lista = lista(tela);
		assertEquals(21, lista.getAdapter().getItemCount());
		View pagina = pagina(tela);
		// The proxy is set only while row 19 is shown, so that only the next-page request fails
		// and brings up the error frame.
		System.setProperty("https.proxyHost", "127.0.0.17");
		System.setProperty("https.proxyPort", "9");
		try {
			linha(lista, 19);
			Apoio.esperar(() -> pagina.findViewById(R.id.frameEmptyResgates).getVisibility() == View.VISIBLE);
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// Retry must ask again for the page that failed; the list grows from 21 to 22 rows and the
		// error frame is hidden.
		pagina.findViewById(R.id.btnTentarNovamenteResgates).performClick();
		Apoio.esperar(() -> lista.getAdapter().getItemCount() == 22);
		assertEquals(View.GONE, pagina.findViewById(R.id.frameEmptyResgates).getVisibility());
	}

	@Test
	public void pedidoSemSituacaoMostraPrevisao() {
		// The order has only a delivery forecast date and no situation, so the details screen
		// shows "--" for the situation and keeps the forecast visible.
		Pedido pedido = new Pedido();
		pedido.setDataPrevisaoEntrega(new Date());
		Resgate resgate = new Resgate();
		resgate.setPedido(pedido);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DetalhesPedidoController.class).putExtra("resgate", resgate);
		Activity detalhes = Robolectric.buildActivity(DetalhesPedidoController.class, it).setup().get();
		assertEquals("--", texto(detalhes, R.id.txtDetalhesSituacao));
		assertEquals(View.VISIBLE, detalhes.findViewById(R.id.txtDetalhesPrevisaoEntrega).getVisibility());
	}

	@Test
	public void semConexaoMostraTentarNovamente() {
		// With every request sent to the dead proxy, the first load fails and the page shows the
		// connection message and the retry button.
		System.setProperty("https.proxyHost", "127.0.0.17");
		System.setProperty("https.proxyPort", "9");
		try {
			View pagina = pagina(Robolectric.buildActivity(ResgatesController.class).setup().get());
			Apoio.esperar(() -> pagina.findViewById(R.id.frameEmptyResgates).getVisibility() == View.VISIBLE);
			assertEquals("Ocorreu uma falha ao se conectar com o servidor, tente novamente.", texto(pagina, R.id.textEmptyResgates));
			assertEquals(View.VISIBLE, pagina.findViewById(R.id.btnTentarNovamenteResgates).getVisibility());
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	// ---- helpers

	private static PackageInfo waze() {
		// A PackageInfo that has only the package name is enough for the shadow package manager to
		// list the app as installed.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.waze";
		return p;
	}

	/**
	 * The shown page is the ViewPager child whose left edge matches the pager's horizontal scroll.
	 * If no child matches, the test fails with an AssertionError.
	 */
	private static View pagina(Activity a) {
		ViewPager pager = a.findViewById(R.id.viewPagerResgates);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("sem página visível");
	}

	private static String aba(Activity a, int i) {
		TabLayout abas = a.findViewById(R.id.tabLayoutResgates);
		// The tab titles live in custom views, so the text is read from textViewTabResgate and not
		// from the tab itself.
		View v = abas.getTabAt(i).getCustomView();
		return ((TextView) v.findViewById(R.id.textViewTabResgate)).getText().toString();
	}

	private static RecyclerView lista(Activity a) {
		return pagina(a).findViewById(R.id.recyclerResgates);
	}

	private static View linha(RecyclerView lista, int i) {
		// The list scrolls to the row and the main looper is idled, so the row is laid out and
		// bound before its holder is looked up.
		lista.scrollToPosition(i);
		shadowOf(Looper.getMainLooper()).idle();
		return lista.findViewHolderForAdapterPosition(i).itemView;
	}

	private static Activity abrir(Activity origem) {
		// The activity that the origin started last is built and set up from the class name in its
		// component.
		Intent it = shadowOf(origem).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Scans an establishment's QR code n times, as the scanner sends it. */
	private void pontuar(int n, long idEstabelecimento) {
		for (int i = 0; i < n; i++) {
			SolicitacaoPontuacao s = new SolicitacaoPontuacao();
			s.setIdUsuario(usuario.getId());
			s.setQrCodeToken(new com.google.gson.Gson().fromJson("{\"idEstabelecimento\":" + idEstabelecimento + "}", QRCode.class));
			// Each scan waits for its answer before the next is sent.
			chamar((h, l) -> new PontuacaoService(h).pontuar(s, l));
		}
	}

	/** Redeems a prize directly, or orders one club prize to CEP 01001000, as LoadingResgatarController does. */
	private void resgatar(Long idPremio, Long idPremioPedido) {
		// Passing idPremio redeems that prize directly, while passing idPremioPedido with a null
		// idPremio sends an order of one unit.
		SolicitacaoResgate s = new SolicitacaoResgate();
		s.setIdUsuario(usuario.getId());
		s.setIdPremio(idPremio);
		if (idPremioPedido != null) {
			Premio premio = new Premio();
			premio.setId(idPremioPedido);
			ItemPedido item = new ItemPedido();
			item.setPremio(premio);
			item.setQuantidade(1.0);
			Endereco endereco = new Endereco();
			endereco.setCep("01001000");
			endereco.setLogradouro("Praça da Sé");
			endereco.setNumero("1");
			endereco.setBairro("Sé");
			Pedido pedido = new Pedido();
			pedido.setItensPedido(new ArrayList<>());
			pedido.getItensPedido().add(item);
			pedido.setEndereco(endereco);
			s.setPedido(pedido);
		}
		// Both the direct redemption and the order must be answered with a RespostaResgatePosto. A
		// connection error stores a String, which fails this check.
		assertTrue(chamar((h, l) -> new PremiosService(h).resgatarPremios(s, l)) instanceof RespostaResgatePosto);
	}

	private static Object chamar(BiConsumer<Handler, Service.ServiceListener> servico) {
		// The listener stores the success object, or a String on a connection error, so any answer
		// ends the wait below.
		AtomicReference<Object> r = new AtomicReference<>();
		servico.accept(new Handler(Looper.getMainLooper()), new Service.ServiceListener() {
			public void onSucess(Object o) { r.set(o); }
			public void onConnectionError() { r.set("erro de conexão"); }
		});
		// Responses are posted to the main-looper Handler, so the loop keeps idling that looper
		// and yielding until one arrives. There is no timeout.
		while (r.get() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return r.get();
	}
}
