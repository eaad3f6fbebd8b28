/*
 * Runs the prize flows under Robolectric: the wallet, prize lists with search, ordering and cart,
 * prize details, establishment recommendation, orders with delivery address and shipping, and
 * direct redemption with a token. chamar turns the callback-based services into blocking calls.
 * pontuar and saldo use it to add points and read the balance of the user that preparar registers
 * into the static field. CarrinhoManager's cart is shared state that preparar empties. The flows
 * move between screens through seguir, which checks and opens the intent each screen started.
 */
package app.beldeno.premios;

import static app.beldeno.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.bd.SQLiteHelper;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.menu.carteira.CarteiraController;
import app.beldeno.menu.carteira.premios.IndicacaoEstabelecimentoController;
import app.beldeno.menu.carteira.premios.carrinho.CarrinhoController;
import app.beldeno.menu.carteira.premios.conferencia.AlterarEnderecoController;
import app.beldeno.menu.carteira.premios.conferencia.ConferenciaController;
import app.beldeno.menu.carteira.premios.conferencia.LoadingResgatarController;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.carteira.premios.detalhespremios.TokenResgateController;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.menu.carteira.premios.listapremios.viewpager.FragmentListaPremios;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Premio;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.ItemCarteira;
import app.beldeno.webservice.model.QRCode;
import app.beldeno.webservice.model.RespostaSaldo;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.util.Service;

/** The prize jobs from the wallet to the redemption, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PremiosTest {

	/**
	 * Set anew by preparar before each test. pontuar and saldo read it, so they only work after
	 * preparar has run.
	 */
	static Usuario usuario;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		SQLiteHelper.importDB(RuntimeEnvironment.getApplication());
		usuario = Apoio.cadastrarUsuario(true);
		// The cart and the redemptions flag live outside any activity, so both are reset here.
		// Later tests can then check that a redemption itself set the flag that sends the tab bar
		// to TAB_RESGATES.
		CarrinhoManager.limpar();
		UsuarioManager.setAbrirResgates(false);
	}

	static Object chamar(Consumer<Service.ServiceListener> chamada) {
		AtomicReference<Object> r = new AtomicReference<>();
		// A connection error stores a text in place of the result, so callers that cast the result
		// fail with ClassCastException rather than waiting forever.
		chamada.accept(new Service.ServiceListener() {
			public void onSucess(Object o) { r.set(o); }
			public void onConnectionError() { r.set("erro de conexão"); }
		});
		esperar(() -> r.get() != null);
		return r.get();
	}

	/** Scans the QR code of a station as many times as asked: its points go to the logged-in user. */
	static void pontuar(long idPosto, int vezes) {
		for (int i = 0; i < vezes; i++) {
			SolicitacaoPontuacao s = new SolicitacaoPontuacao();
			s.setIdUsuario(usuario.getId());
			// The QR token carries only the establishment id: idPosto 3 gives
			// {"idEstabelecimento":3}.
			s.setQrCodeToken(new Gson().fromJson("{\"idEstabelecimento\":" + idPosto + "}", QRCode.class));
			// Each scan waits for its own reply before the next one starts, so the points add up
			// in order.
			chamar(l -> new PontuacaoService(new Handler(Looper.getMainLooper())).pontuar(s, l));
		}
	}

	static long saldo() {
		// The balance comes back as a RespostaSaldo, and only its general balance is returned.
		return ((RespostaSaldo) chamar(l -> new PontuacaoService(new Handler(Looper.getMainLooper())).saldo(usuario.getId(), l))).getSaldoGeral();
	}

	static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	/** The activity that the screen started, checked and opened. */
	static <T extends Activity> T seguir(Activity de, Class<T> tela) {
		Intent intent = shadowOf(de).getNextStartedActivity();
		// Fails the test if the screen started a different activity than the one expected.
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		return abrir(tela, intent);
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String alerta() {
		// The description view is null when the latest dialog is not the custom alert, and then
		// null is returned.
		TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.descricaoCustonAlert);
		return t == null ? null : t.getText().toString();
	}

	static void botaoAlerta(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static View linha(RecyclerView lista, int posicao) {
		// Unlike a scrolling lookup, this only waits, so it suits positions already laid out on
		// screen.
		esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
		return lista.findViewHolderForAdapterPosition(posicao).itemView;
	}

	static Premio premio(long id, String titulo, int pontos) {
		Premio p = new Premio();
		p.setId(id);
		p.setTitulo(titulo);
		p.setPontuacaoResgate(pontos);
		return p;
	}

	static void noCarrinho(Premio p) {
		ItemPedido item = new ItemPedido();
		item.setPremio(p);
		item.setQuantidade(1.0);
		// One unit is placed, worth the prize's full redemption points.
		item.setPontos(p.getPontuacaoResgate());
		CarrinhoManager.addItem(item);
	}

	static RecyclerView listaDaAba(PremiosController tela) {
		// The fragments of the pager are created asynchronously. The first resumed one is taken as
		// the visible tab, and callers call this again after each change instead of keeping the
		// list.
		esperar(() -> tela.getSupportFragmentManager().getFragments().stream().anyMatch(Fragment::isResumed));
		Fragment f = tela.getSupportFragmentManager().getFragments().stream().filter(Fragment::isResumed).findFirst().get();
		return f.getView().findViewById(R.id.recyclerViewPremios);
	}

	static void passar(long ms) {
		// Pending work runs first, then the main looper clock moves ahead by ms so delayed posts,
		// such as the loading screen's follow-up after three seconds, fire.
		Apoio.esperar(() -> true);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The main tab bar, its tour already seen. */
	static ActivityController<MainTabBarHome> tabBar() {
		Util.putBooleanInPreferences(RuntimeEnvironment.getApplication(), true, "acessouApp");
		return Robolectric.buildActivity(MainTabBarHome.class).setup();
	}

	@Test
	public void carteiraMostraOClubePrimeiroEAbreOsPremiosDoCartao() {
		pontuar(3, 1);
		MainTabBarHome tabBar = tabBar().get();
		// Tab index 2 holds the wallet.
		tabBar.getTabHost().setCurrentTab(2);
		CarteiraController tela = (CarteiraController) tabBar.getLocalActivityManager().getCurrentActivity();
		RecyclerView lista = tela.findViewById(R.id.recyclerCarteira);
		// The club card comes first, then the station card. One scan shows 80 points, which the
		// later tests build on.
		assertEquals("Clube Vantagem", texto(linha(lista, 0), R.id.txtCarteiraNome));
		assertEquals("Posto Paulista", texto(linha(lista, 1), R.id.txtCarteiraNome));
		assertEquals("80", texto(linha(lista, 1), R.id.txtCarteiraPontos));

		linha(lista, 1).findViewById(R.id.bgCarteira).performClick();
		Intent intent = shadowOf(tela).getNextStartedActivity();
		assertEquals(PremiosController.class.getName(), intent.getComponent().getClassName());
		// The opened prize list gets the wallet item of station 3.
		assertEquals(3, ((ItemCarteira) intent.getSerializableExtra("itemCarteira")).getIdPosto());
	}

	@Test
	public void premiosExclusivosPorCategoriaComBuscaOrdemECarrinho() {
		ActivityController<PremiosController> controle = Robolectric.buildActivity(PremiosController.class,
				new Intent().putExtra("abrirPremiosBeldeNo", true)).setup();
		PremiosController tela = controle.get();
		TabLayout abas = tela.findViewById(R.id.tabLayoutPremios);
		// Categories load asynchronously and become three tabs.
		esperar(() -> abas.getTabCount() == 3);
		assertEquals("Eletrônicos", abas.getTabAt(0).getText());
		assertEquals("Prêmios exclusivos", texto(tela.getWindow().getDecorView(), R.id.txtTituloPostoPremios));
		assertEquals(View.VISIBLE, tela.findViewById(R.id.clPainelIndicarEstabelecimento).getVisibility());
		tela.findViewById(R.id.btnAbreIndicacaoEstabelecimento).performClick();
		assertEquals(IndicacaoEstabelecimentoController.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		RecyclerView lista = listaDaAba(tela);
		assertEquals("Caixa de som portátil", texto(linha(lista, 0), R.id.txtNomePremio));
		// Points use a dot for thousands: 4200 is shown as "4.200", with the struck-through 5.000
		// as the former price.
		assertEquals("4.200", texto(linha(lista, 0), R.id.txtPontosPremio));
		assertEquals("5.000", texto(linha(lista, 0), R.id.txtPontosPremioTachado));

		EditText busca = tela.findViewById(R.id.edtBuscaPremios);
		busca.setText("fone");
		busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search is sent through the keyboard's search action.
		esperar(() -> listaDaAba(tela).getAdapter().getItemCount() == 2); // one prize and the paging footer
		assertEquals("Fone de ouvido bluetooth", texto(linha(listaDaAba(tela), 0), R.id.txtNomePremio));

		tela.limparBusca(null);
		// Clearing the search brings back the two prizes plus the footer.
		esperar(() -> listaDaAba(tela).getAdapter().getItemCount() == 3);
		tela.abrirFiltro(null);
		Dialog filtro = ShadowDialog.getLatestDialog();
		filtro.findViewById(R.id.rbMenorPontuacao).performClick();
		// Sorting by lowest points moves the earphones first and the speaker to index 1.
		filtro.findViewById(R.id.btnOkFiltro).performClick();
		esperar(() -> listaDaAba(tela).getAdapter().getItemCount() == 3
				&& "Fone de ouvido bluetooth".equals(texto(linha(listaDaAba(tela), 0), R.id.txtNomePremio)));

		linha(listaDaAba(tela), 1).findViewById(R.id.btnPremioClick).performClick();
		Intent detalhes = shadowOf(tela).getNextStartedActivity();
		assertEquals("Caixa de som portátil", ((Premio) detalhes.getSerializableExtra("premio")).getTitulo());

		assertEquals(View.INVISIBLE, tela.findViewById(R.id.btnAbrirCarrinho).getVisibility());
		noCarrinho(premio(4, "Garrafa térmica", 1500));
		// The cart was changed outside the screen, and the button only shows it after a pause and
		// resume.
		controle.pause().resume();
		assertEquals(View.VISIBLE, tela.findViewById(R.id.btnAbrirCarrinho).getVisibility());
		tela.findViewById(R.id.btnAbrirCarrinho).performClick();
		assertEquals(CarrinhoController.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void indicarEstabelecimentoMostraARespostaEFecha() {
		// A null intent is enough, since the screen reads nothing from it.
		IndicacaoEstabelecimentoController tela = abrir(IndicacaoEstabelecimentoController.class, null);
		((EditText) tela.findViewById(R.id.editIndicacaoNomeEstabelecimento)).setText("Padaria Central");
		((EditText) tela.findViewById(R.id.editIndicacaoInstagramEstabelecimento)).setText("@padariacentral");
		tela.findViewById(R.id.btnEnviarIndicacaoEstabelecimento).performClick();
		esperar(() -> "Indicação enviada com sucesso. Obrigado!".equals(alerta()));
		botaoAlerta(R.id.btnOkCustonAlert);
		// Confirming the success alert finishes the screen.
		assertTrue(tela.isFinishing());
	}

	@Test
	public void detalhesPorIdComReacaoImagemECarrinho() {
		DetalhesPremioController tela = abrir(DetalhesPremioController.class, new Intent().putExtra("idPremio", 2L));
		View raiz = tela.getWindow().getDecorView();
		// The prize is fetched by id, so the test waits until its title arrives.
		esperar(() -> texto(raiz, R.id.txtTituloPremio).equals("Caixa de som portátil"));
		assertEquals("4.200", texto(raiz, R.id.txtPontosPremioDetalhe));

		ImageButton curtir = tela.findViewById(R.id.btnCurtirPremio);
		curtir.performClick();
		// The like button swaps to the selected drawable only after the reply arrives.
		esperar(() -> shadowOf(curtir.getDrawable()).getCreatedFromResId() == R.drawable.btn_curtir_selected);

		ViewPager imagens = tela.findViewById(R.id.viewPagerImagensPremio);
		esperar(() -> imagens.getChildCount() > 0);
		imagens.getChildAt(0).findViewById(R.id.img_slider_detalhe_premio).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Tapping an image opens a dialog without the alert's description view, so it is not the
		// custom alert.
		assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.descricaoCustonAlert) == null);

		tela.findViewById(R.id.btnResgatarPremio).performClick();
		assertEquals("Deseja realmente resgatar o prêmio Caixa de som portátil? ", alerta());
		botaoAlerta(R.id.btnSimAlertAction);
		assertEquals(CarrinhoController.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		// Confirming the redemption puts the prize in the cart at its 4200 points and opens the
		// cart.
		assertEquals(4200, (int) CarrinhoManager.getPedido().getItensPedido().get(0).getPontos());
	}

	@Test
	public void carrinhoTotalERemocaoConfirmada() {
		noCarrinho(premio(4, "Garrafa térmica", 1500));
		noCarrinho(premio(3, "Jogo de panelas", 8000));
		CarrinhoController tela = abrir(CarrinhoController.class, null);
		// 1500 + 8000 = 9500, shown as "9.500".
		assertEquals("9.500", texto(tela.getWindow().getDecorView(), R.id.txtTotalPontosCarrinho));
		RecyclerView lista = tela.findViewById(R.id.recyclerViewCarrinho);
		linha(lista, 0).findViewById(R.id.btnExcluirItemCarrinho).performClick();
		assertEquals("Você realmente deseja remover este item?", alerta());
		botaoAlerta(R.id.btnSimAlertAction);
		// Removing row 0, the 1500-point bottle, leaves 8000.
		assertEquals("8.000", texto(tela.getWindow().getDecorView(), R.id.txtTotalPontosCarrinho));
		assertEquals(1, CarrinhoManager.getQuantidadeItens());

		linha(lista, 0).findViewById(R.id.btnExcluirItemCarrinho).performClick();
		botaoAlerta(R.id.btnSimAlertAction);
		assertEquals(View.VISIBLE, tela.findViewById(R.id.clListaCarrinhoVazia).getVisibility());
		// With an empty cart, finishing shows an alert and starts no activity.
		tela.findViewById(R.id.btnFinalizarResgate).performClick();
		assertEquals("É necessário ter itens no carrinho para continuar com o pedido", alerta());
		assertEquals(null, shadowOf(tela).getNextStartedActivity());
	}

	@Test
	public void pedidoComEnderecoPorCepFreteEDebitoDosPontos() {
		// Twenty scans at 80 points each give 1600 points, exactly the total asked below.
		pontuar(3, 20);
		ActivityController<MainTabBarHome> tabBar = tabBar();
		// The tab bar is left stopped in the background so that, once restarted, it can be checked
		// for the switch to the redemptions tab.
		tabBar.pause().stop();
		noCarrinho(premio(4, "Garrafa térmica", 1500));
		CarrinhoController carrinho = abrir(CarrinhoController.class, null);
		carrinho.findViewById(R.id.btnFinalizarResgate).performClick();
		ConferenciaController conferencia = seguir(carrinho, ConferenciaController.class);

		conferencia.findViewById(R.id.btnAlterarEnderecoEntrega).performClick();
		Intent pedidoEndereco = shadowOf(conferencia).getNextStartedActivityForResult().intent;
		AlterarEnderecoController endereco = abrir(AlterarEnderecoController.class, pedidoEndereco);
		((EditText) endereco.findViewById(R.id.editCep)).setText("01001000");
		// The postal code lookup is asynchronous and fills the street and the city.
		endereco.buscarEnderecoPorCep(null);
		esperar(() -> texto(endereco.getWindow().getDecorView(), R.id.editRua).equals("Praça da Sé"));
		assertEquals("São Paulo", texto(endereco.getWindow().getDecorView(), R.id.editCidade));
		((EditText) endereco.findViewById(R.id.editNumero)).setText("10");
		endereco.confirmarEndereco(null);
		// The address screen's result is delivered by hand to the screen that asked for it.
		shadowOf(conferencia).receiveResult(pedidoEndereco, Activity.RESULT_OK, shadowOf(endereco).getResultIntent());
		View raiz = conferencia.getWindow().getDecorView();
		esperar(() -> texto(raiz, R.id.txtConferenciaPontosFrete).equals("100"));
		// Prize 1500 plus shipping 100 makes 1600, shown as "1.600".
		assertEquals("1.600", texto(raiz, R.id.txtTotalPontosConferencia));

		conferencia.findViewById(R.id.btnResgatarPedido).performClick();
		LoadingResgatarController loading = seguir(conferencia, LoadingResgatarController.class);
		esperar(() -> texto(loading.getWindow().getDecorView(), R.id.textStatusUsuario).equals("Pedido realizado\ncom sucesso!"));
		// After the three-second delay, the checkout chain of screens closes itself.
		passar(3000);
		assertTrue(conferencia.isFinishing() && carrinho.isFinishing() && loading.isFinishing());
		tabBar.restart().start().resume();
		assertEquals(MainTabBarHome.TAB_RESGATES, tabBar.get().getTabHost().getCurrentTab());
		assertEquals(0, CarrinhoManager.getQuantidadeItens());
		// The whole 1600-point balance was spent, and the cart is empty again.
		assertEquals(0, saldo());
	}

	@Test
	public void resgateDiretoMostraOTokenEVaiParaResgates() {
		// Ten scans make 800 points, and the balance must be zero after this redemption.
		pontuar(3, 10);
		ActivityController<MainTabBarHome> tabBar = tabBar();
		tabBar.pause().stop();
		DetalhesPremioController detalhes = abrir(DetalhesPremioController.class, new Intent().putExtra("idPremio", 9L));
		esperar(() -> texto(detalhes.getWindow().getDecorView(), R.id.txtTituloPremio).equals("Lavagem completa"));
		// Confirming from the details goes straight to the loading screen, without passing through
		// the cart.
		detalhes.confirmaResgatePremio(null);
		botaoAlerta(R.id.btnSimAlertAction);
		LoadingResgatarController loading = seguir(detalhes, LoadingResgatarController.class);
		esperar(() -> texto(loading.getWindow().getDecorView(), R.id.textStatusUsuario).equals("Resgate realizado\ncom sucesso!"));
		passar(3000);
		// On success, the loading screen moves on to the token screen after its delay.
		TokenResgateController token = seguir(loading, TokenResgateController.class);
		// The token is eight uppercase hexadecimal characters.
		assertTrue(texto(token.getWindow().getDecorView(), R.id.txtTokenRestgatePremio).matches("[0-9A-F]{8}"));
		assertEquals(0, saldo());
		token.findViewById(R.id.btnOkTokenResgate).performClick();
		// Confirming the token finishes both the token screen and the prize details.
		assertTrue(token.isFinishing() && detalhes.isFinishing());
		tabBar.restart().start().resume();
		assertEquals(MainTabBarHome.TAB_RESGATES, tabBar.get().getTabHost().getCurrentTab());
	}
}
