/*
 * Runs the coupons feature end to end against the backend: the coupon list with its active and
 * used tabs, the details screen, the participating stations with distances, activation through the
 * loading screen or, for a multiplier coupon, through the scanner, and use of an active coupon by
 * scoring an NFC-e at station 1. Each test starts from a fresh device, cleared coupon state and a
 * new user registered with four interests. Helpers find rows by their text, open the next started
 * activity, and run steps with the network cut through the process-wide proxy. Error cases cover a
 * refused activation, missing intent data, failed refreshes and paging, and a user the server does
 * not know.
 */
package app.beldeno.cupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.managers.CuponsManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.menu.conta.ContaControllerTest;
import app.beldeno.menu.conta.cupons.CuponsController;
import app.beldeno.menu.conta.cupons.LoadingCuponsController;
import app.beldeno.menu.conta.cupons.detalhes.DetalhesCupomController;
import app.beldeno.menu.conta.cupons.participantes.PostosParticipantesAdapter;
import app.beldeno.menu.conta.cupons.participantes.PostosParticipantesController;
import app.beldeno.menu.conta.cupons.viewpager.CuponsAtivosAdapter;
import app.beldeno.menu.conta.cupons.viewpager.FragmentListaCupons;
import app.beldeno.model.Cupom;
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.model.PromocaoCupom;
import app.beldeno.model.Usuario;
import app.beldeno.scanner.PontuacaoRecebidaController;
import app.beldeno.scanner.ScannerController;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.AtivacaoCupom;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.util.Service;

/**
 * A fixed screen size and density give views a real size for Apoio.tocar and let the lists lay out
 * several rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CuponsTest {

	/**
	 * Registered in preparar; the activation and scoring requests take their user id from it.
	 */
	private Usuario usuario;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		// Clears coupon state and two UsuarioManager flags another test may have left set, since
		// they change what the coupon and stations screens do on resume.
		CuponsManager.limpar();
		UsuarioManager.setRecarregarCuponsAtivos(false);
		UsuarioManager.setFecharPostosParticipantes(false);
		usuario = Apoio.cadastrarUsuario(true);
	}

	@Test
	public void promocaoAtivadaNumPostoFicaAtivaComTokenEDepoisUsada() {
		Util.putBooleanInPreferences(RuntimeEnvironment.getApplication(), true, "acessouApp");
		MainTabBarHome tabBar = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		// The home is a child activity of the tab bar's LocalActivityManager, so the button and
		// the intent it starts are read from that child.
		tabBar.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btnCuponsHome).performClick();
		Intent intent = shadowOf(tabBar.getLocalActivityManager().getCurrentActivity()).getNextStartedActivity();
		assertEquals(CuponsController.class.getName(), intent.getComponent().getClassName());
		ActivityController<CuponsController> cupons = Robolectric.buildActivity(CuponsController.class, intent).setup();
		RecyclerView ativos = lista(cupons.get(), 0);
		esperarLinha(ativos, "R$ 10 na lavagem");
		// With no active coupon the tab reads just "Ativos"; with one it shows the count in
		// parentheses.
		assertEquals("Ativos", aba(cupons.get(), 0));

		linha(ativos, "R$ 10 na lavagem").findViewById(R.id.btnPostosCupom).performClick();
		PostosParticipantesController postos = abrir(cupons.get(), PostosParticipantesController.class);
		RecyclerView lista = postos.findViewById(R.id.recyclerPostosParticipantes);
		esperarLinha(lista, "Posto Liberdade");
		View se = linha(lista, "Posto Sé");
		// The device-to-station distance in km with a comma; the worked number is in
		// linhasSemEnderecoCoordenadasOuPosto.
		assertEquals("0,6", ((TextView) se.findViewById(R.id.distanciaPostoParticipante)).getText().toString());
		// A touch through the window and not performClick, so a button that is hidden or has no
		// size fails the test.
		Apoio.tocar(se.findViewById(R.id.usarCupom));
		assertTrue(postos.isFinishing());

		// The stations screen finished itself after starting the loading screen, which sends the
		// activation.
		LoadingCuponsController loading = abrir(postos, LoadingCuponsController.class);
		Apoio.esperar(() -> texto(loading, R.id.textStatusCupom).equals("Cupom ativado\ncom sucesso!"));
		// The success text stays for a moment before the loading screen closes itself; three
		// seconds of looper time covers that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(loading.isFinishing());

		// Pause and resume make the coupon screen reload, which brings in the coupon just
		// activated with its station and token.
		cupons.pause().resume();
		RecyclerView novos = lista(cupons.get(), 0);
		esperarLinha(novos, "Posto Sé");
		assertEquals("Ativos (1)", aba(cupons.get(), 0));
		View ativo = linha(novos, "Posto Sé");
		String token = ((TextView) ativo.findViewById(R.id.token)).getText().toString();
		assertEquals(8, token.length());
		ativo.performClick();
		DetalhesCupomController detalhes = abrir(cupons.get(), DetalhesCupomController.class);
		assertEquals(token, texto(detalhes, R.id.tokenCupomDetalhes));
		// An activated coupon's details hide the stations button.
		assertEquals(View.INVISIBLE, detalhes.findViewById(R.id.btnVerPostosDetalhesCupom).getVisibility());

		// Scoring at station 1 uses the coupon active there, so after refresh it shows in the used
		// tab (index 1) and the count leaves the active tab.
		pontuarNoPosto1();
		cupons.get().findViewById(R.id.btnRefreshCupons).performClick();
		esperarLinha(lista(cupons.get(), 1), "R$ 10 na lavagem");
		assertEquals("Ativos", aba(cupons.get(), 0));
	}

	// A multiplier coupon goes through the scanner (the others through the loading screen, above).
	@Test
	public void cupomMultiplicadorAtivaPeloScannerComPontosEmDobro() {
		// Reaches the stations list through this coupon's details screen.
		Intent intent = postosDaPromocao("Pontos em dobro");
		ActivityController<PostosParticipantesController> tela = Robolectric.buildActivity(PostosParticipantesController.class, intent).setup();
		PostosParticipantesController postos = tela.get();
		RecyclerView lista = postos.findViewById(R.id.recyclerPostosParticipantes);
		esperarLinha(lista, "Posto Paulista");
		Apoio.tocar(linha(lista, "Posto Paulista").findViewById(R.id.usarCupom));
		// Using a multiplier coupon opens the scanner and leaves the stations screen open, unlike
		// the loading path.
		Intent scannerIntent = shadowOf(postos).getNextStartedActivity();
		assertEquals(ScannerController.class.getName(), scannerIntent.getComponent().getClassName());
		assertTrue(!postos.isFinishing());

		ScannerController scanner = Robolectric.buildActivity(ScannerController.class, scannerIntent).setup().get();
		// A QR read of an NFC-e from the station with this CNPJ; the scanner sends the scoring and
		// finishes, then opens the points screen.
		scanner.onQRCodeRead(linkNfce("22333444000190"), null);
		Apoio.esperar(() -> scanner.isFinishing());
		PontuacaoRecebidaController recebida = abrir(scanner, PontuacaoRecebidaController.class);
		// The score the backend returned for this note with the multiplier active.
		assertEquals("160", texto(recebida, R.id.textPontos));

		// On resume the stations screen closes itself, and the reload flag is left set for the
		// coupon screen.
		tela.pause().resume();
		assertTrue(postos.isFinishing());
		assertTrue(UsuarioManager.isRecarregarCuponsAtivos());
		CuponsController cupons = Robolectric.buildActivity(CuponsController.class).setup().get();
		esperarLinha(lista(cupons, 1), "Pontos em dobro");
	}

	// An activation refused by the backend shows "Ops :(" with back and retry; the retry sends it again.
	@Test
	public void ativacaoRecusadaMostraErroETentarNovamenteReenvia() {
		// Promotion 1 is activated at station 1 and then sent again while still active there; the
		// backend refuses with its own message, shown under "Ops :(".
		ativarNoPosto1();
		Intent intent = new Intent().putExtra("ativacaoCupom", ativacao(1L, 1L));
		LoadingCuponsController loading = Robolectric.buildActivity(LoadingCuponsController.class, intent).setup().get();
		Apoio.esperar(() -> texto(loading, R.id.textStatusCupom).equals("Ops :("));
		assertEquals("Esta promoção não está disponível.", texto(loading, R.id.textMsgStatusCupom));
		assertEquals(View.VISIBLE, loading.findViewById(R.id.btnVoltarTelaPostosParticipantes).getVisibility());

		// Using up the active coupon lets the retry, which resends the same activation, succeed;
		// the status goes back to "Aguarde" at once.
		pontuarNoPosto1();
		loading.findViewById(R.id.btnStatusCupom).performClick();
		assertEquals("Aguarde", texto(loading, R.id.textStatusCupom));
		Apoio.esperar(() -> texto(loading, R.id.textStatusCupom).equals("Cupom ativado\ncom sucesso!"));

		// With no ativacaoCupom extra there is nothing to send: the screen shows the generic
		// connection-failure text, and Back just finishes it.
		LoadingCuponsController semDados = Robolectric.buildActivity(LoadingCuponsController.class, new Intent()).setup().get();
		assertEquals("Ocorreu uma falha ao se conectar com o servidor, tente novamente.", texto(semDados, R.id.textMsgStatusCupom));
		semDados.findViewById(R.id.btnVoltarTelaPostosParticipantes).performClick();
		assertTrue(semDados.isFinishing());
	}

	// The refresh button reloads the active list from the backend.
	@Test
	public void atualizarMostraCupomAtivadoDepois() {
		CuponsController cupons = Robolectric.buildActivity(CuponsController.class).setup().get();
		esperarLinha(lista(cupons, 0), "R$ 10 na lavagem");
		// Activated while the list is open; only the refresh button brings it in.
		ativarNoPosto1();
		cupons.findViewById(R.id.btnRefreshCupons).performClick();
		esperarLinha(lista(cupons, 0), "Posto Sé");
		assertEquals("Ativos (1)", aba(cupons, 0));
	}

	// A station without an address or coordinates, and an active coupon without a station, still get their rows.
	@Test
	public void linhasSemEnderecoCoordenadasOuPosto() {
		// A bare RecyclerView with the app theme hosts the holders, and the adapters are bound by
		// hand outside any activity.
		RecyclerView pai = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
		pai.setLayoutManager(new LinearLayoutManager(pai.getContext()));
		Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
		aqui.setLatitude(-23.5505);
		aqui.setLongitude(-46.6333);
		Posto se = new Posto();
		se.setEndereco(new Endereco());
		se.getEndereco().setLatitude(-23.5489);
		se.getEndereco().setLongitude(-46.6388);
		Posto semCoordenadas = new Posto();
		semCoordenadas.setEndereco(new Endereco());
		// Rows: a station with coordinates, one with no address, and one with an empty address; no
		// click listener, and the device at the given location.
		PostosParticipantesAdapter postos = new PostosParticipantesAdapter(pai.getContext(), Arrays.asList(se, new Posto(), semCoordenadas), null, aqui);
		RecyclerView.ViewHolder linha = postos.createViewHolder(pai, postos.getItemViewType(0));
		TextView distancia = linha.itemView.findViewById(R.id.distanciaPostoParticipante);
		postos.bindViewHolder(linha, 0);
		// About 0.0016° of latitude (≈178 m) and 0.0055° of longitude (≈560 m at this latitude)
		// give ≈0.59 km, shown as 0,6.
		assertEquals("0,6", distancia.getText().toString());
		postos.bindViewHolder(linha, 1);
		assertEquals("", ((TextView) linha.itemView.findViewById(R.id.enderecoPostoParticipante)).getText().toString());
		assertEquals("", distancia.getText().toString());
		// Binding row 0 first leaves a distance on the reused holder, so row 2 must blank it and
		// not keep the old text.
		postos.bindViewHolder(linha, 0);
		postos.bindViewHolder(linha, 2);
		assertEquals("", distancia.getText().toString());

		Cupom cupom = new Cupom();
		cupom.setPromocaoCupom(new PromocaoCupom());
		cupom.getPromocaoCupom().setTituloPush("R$ 10 na lavagem");
		// Valid for 24 hours from an activation now, and with no station, so the route view is
		// hidden.
		cupom.getPromocaoCupom().setValidadeHorasAposAtivacao(24);
		cupom.setHoraAtivacaoUsuario(new Date());
		CuponsAtivosAdapter ativos = new CuponsAtivosAdapter(pai.getContext(), Collections.singletonList(cupom), null);
		RecyclerView.ViewHolder ativo = ativos.createViewHolder(pai, ativos.getItemViewType(0));
		ativos.bindViewHolder(ativo, 0);
		assertEquals("R$ 10 na lavagem", ((TextView) ativo.itemView.findViewById(R.id.nomeItemCupom)).getText().toString());
		assertEquals(View.GONE, ativo.itemView.findViewById(R.id.rotaCupomAtivo).getVisibility());
	}

	// Closing the stations screen stops the location updates it asked for.
	@Test
	public void postosParticipantesParamLocalizacaoAoFechar() {
		ActivityController<PostosParticipantesController> tela = Robolectric.buildActivity(PostosParticipantesController.class, postosDaPromocao("R$ 10 na lavagem")).setup();
		LocationManager lm = (LocationManager) tela.get().getSystemService(Context.LOCATION_SERVICE);
		esperarLinha(tela.get().findViewById(R.id.recyclerPostosParticipantes), "Posto Sé");
		// The screen registers itself as a location listener while open, and destroying it must
		// leave no listener registered.
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().contains(tela.get()));
		tela.pause().stop().destroy();
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
	}

	// A pull-to-refresh that fails leaves no rows of the old list, whose taps would index the new one.
	@Test
	public void atualizarPuxandoSemRedeNaoDeixaLinhasAntigas() {
		CuponsController cupons = Robolectric.buildActivity(CuponsController.class).setup().get();
		RecyclerView ativos = lista(cupons, 0);
		esperarLinha(ativos, "R$ 10 na lavagem");
		SwipeRefreshLayout puxar = cupons.findViewById(R.id.swipeRefreshCupons);
		// The fragment that holds the lists gets onRefresh directly, as a pull would call it.
		FragmentListaCupons fragment = (FragmentListaCupons) cupons.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FragmentListaCupons).findFirst().get();
		semRede(() -> {
			puxar.setRefreshing(true);
			fragment.onRefresh();
			Apoio.esperar(() -> !puxar.isRefreshing());
		});
		// After the failed reload the old rows are gone (count 0), so no stale row can be tapped.
		assertEquals(0, ativos.getAdapter().getItemCount());
	}

	// Used coupons come 20 a page: a next page that fails hides its loading row and is asked again later.
	@Test
	public void proximaPaginaDeUsadosQueFalhaEPedidaDeNovo() {
		// Twenty-one used coupons: each scoring activates promotion 3 at station 1 and uses it at
		// once, which gives one more than a page of 20.
		for (int i = 0; i < 21; i++) {
			pontuarNoPosto1(ativacao(3L, 1L));
		}
		CuponsController cupons = Robolectric.buildActivity(CuponsController.class).setup().get();
		RecyclerView usados = lista(cupons, 1);
		esperarLinha(usados, "Pontos em dobro");
		// 20 coupons of the first page plus the footer row at position 20, which holds the loading
		// indicator.
		assertEquals(21, usados.getAdapter().getItemCount());
		semRede(() -> {
			// Scrolling to the end shows the footer and asks for page 2; without network the
			// request fails and the footer is hidden.
			usados.scrollBy(0, 100000);
			View rodape = usados.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.frameLoading);
			assertEquals(View.VISIBLE, rodape.getVisibility());
			Apoio.esperar(() -> usados.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.frameLoading).getVisibility() == View.GONE);
		});
		// Scrolling away and back asks for the page again, now with network.
		usados.scrollBy(0, -100000);
		usados.scrollBy(0, 100000);
		// 22 rows: the 21st coupon from page 2 plus the footer.
		Apoio.esperar(() -> usados.getAdapter().getItemCount() == 22);
	}

	// A user the server no longer knows gets its message, and the used list shows its empty frame.
	@Test
	public void usadosComMensagemDoServidorMostramAMensagem() {
		// An id the backend does not have: the used-coupons request gets a message back in place
		// of a list, shown in an alert while the empty frame appears.
		usuario.setId(usuario.getId() + 100000);
		UsuarioManager.salvarUsuarioBaseLocal(usuario, RuntimeEnvironment.getApplication());
		CuponsController cupons = Robolectric.buildActivity(CuponsController.class).setup().get();
		View vazio = cupons.findViewById(R.id.frameEmptyCuponsUsados);
		Apoio.esperar(() -> vazio.getVisibility() == View.VISIBLE);
		assertEquals("Usuário não encontrado.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descricaoCustonAlert)).getText().toString());
	}

	/**
	 * Opens the coupon list, taps the promotion with this title, and returns the intent its
	 * details screen starts for the stations list.
	 */
	private Intent postosDaPromocao(String titulo) {
		CuponsController cupons = Robolectric.buildActivity(CuponsController.class).setup().get();
		RecyclerView ativos = lista(cupons, 0);
		esperarLinha(ativos, titulo);
		linha(ativos, titulo).performClick();
		DetalhesCupomController detalhes = abrir(cupons, DetalhesCupomController.class);
		assertEquals(titulo, texto(detalhes, R.id.detalhesCupomTitulo));
		detalhes.findViewById(R.id.btnVerPostosDetalhesCupom).performClick();
		Intent intent = shadowOf(detalhes).getNextStartedActivity();
		assertEquals(PostosParticipantesController.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * An activation request for the registered user.
	 */
	private AtivacaoCupom ativacao(long idPromocao, long idPosto) {
		AtivacaoCupom a = new AtivacaoCupom();
		a.setIdUsuario(usuario.getId());
		a.setIdPromocaoCupom(idPromocao);
		a.setIdPosto(idPosto);
		return a;
	}

	private void ativarNoPosto1() {
		LoadingCuponsController l = Robolectric.buildActivity(LoadingCuponsController.class,
				new Intent().putExtra("ativacaoCupom", ativacao(1L, 1L))).setup().get();
		Apoio.esperar(() -> texto(l, R.id.textStatusCupom).equals("Cupom ativado\ncom sucesso!"));
	}

	/** Points at station 1 (an NFC-e of it), which uses the coupons active there. */
	private void pontuarNoPosto1() {
		pontuarNoPosto1(null);
	}

	/** The same, with a coupon activated and used at once (null: none). */
	private void pontuarNoPosto1(AtivacaoCupom ativacao) {
		AtomicReference<Object> r = new AtomicReference<>();
		SolicitacaoPontuacao s = new SolicitacaoPontuacao();
		s.setIdUsuario(usuario.getId());
		// The CNPJ inside the link selects the station the scoring is credited to.
		s.setLinkNfce(linkNfce("11222333000181"));
		s.setAtivacaoCupom(ativacao);
		new PontuacaoService(new Handler(Looper.getMainLooper())).pontuar(s, new Service.ServiceListener() {
			public void onSucess(Object o) { r.set(o); }
			public void onConnectionError() { r.set("erro"); }
		});
		Apoio.esperar(() -> r.get() != null);
	}

	/** An NFC-e link of the station with this CNPJ, with a new access key. */
	private static String linkNfce(String cnpj) {
		StringBuilder k = new StringBuilder("352412").append(cnpj);
		Random rnd = new Random();
		while (k.length() < 44) k.append(rnd.nextInt(10));
		return "https://nfce.example/qrcode?p=" + k + "|2|1|1|ABC";
	}

	/** Runs the steps on a device without network: every connection goes to a closed port. */
	private static void semRede(Runnable passos) {
		// The default ProxySelector is process-wide, so it is restored in finally even when a step
		// throws.
		ProxySelector padrao = ProxySelector.getDefault();
		ProxySelector.setDefault(ContaControllerTest.semRede());
		try {
			passos.run();
		} finally {
			ProxySelector.setDefault(padrao);
		}
	}

	private static RecyclerView lista(CuponsController c, int aba) {
		ViewPager pager = c.findViewById(R.id.viewPagerCupons);
		// Waits for both pager pages, then looks for the wanted tab's list in every page without
		// assuming its position.
		Apoio.esperar(() -> pager.getChildCount() == 2);
		int id = aba == 0 ? R.id.recyclerCupons : R.id.recyclerCuponsUsados;
		AtomicReference<RecyclerView> r = new AtomicReference<>();
		Apoio.esperar(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View v = pager.getChildAt(i).findViewById(id);
				if (v != null) r.set((RecyclerView) v);
			}
			return r.get() != null;
		});
		return r.get();
	}

	private static String aba(CuponsController c, int i) {
		TabLayout tabs = c.findViewById(R.id.tabLayoutCupons);
		return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textViewTabCupons)).getText().toString();
	}

	private static void esperarLinha(RecyclerView r, String texto) {
		Apoio.esperar(() -> linha(r, texto) != null);
	}

	/**
	 * Only laid-out children are searched, so a row scrolled out of view is not found.
	 */
	private static View linha(RecyclerView r, String texto) {
		for (int i = 0; i < r.getChildCount(); i++) {
			if (contem(r.getChildAt(i), texto)) return r.getChildAt(i);
		}
		return null;
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text.
	 */
	private static boolean contem(View v, String texto) {
		if (v instanceof TextView) return texto.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contem(((ViewGroup) v).getChildAt(i), texto)) return true;
			}
		}
		return false;
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the next started activity is of this type and builds it from that intent, so
	 * its extras are passed on.
	 */
	private static <T extends Activity> T abrir(Activity de, Class<T> tipo) {
		Intent intent = shadowOf(de).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(tipo.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(tipo, intent).setup().get();
	}
}
