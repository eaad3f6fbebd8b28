/*
 * Robolectric tests that drive the prize screens with the setup and helpers of PremiosTest. Each
 * test opens a screen with abrir and waits with esperar for the asynchronous server answer. It
 * then checks an alert text, a view's text or visibility, or the intent the screen started. The
 * cases cover the balance check, direct and cart redemption, address and checkout validation,
 * freight, list ordering, recreation and recycling, a station's panel, wallet refresh and the
 * referral form. The two informarEndereco helpers stand in for the address screen by returning an
 * Endereco through receiveResult.
 */
package app.beldeno.premios;

import static app.beldeno.Apoio.esperar;
import static app.beldeno.premios.PremiosTest.abrir;
import static app.beldeno.premios.PremiosTest.alerta;
import static app.beldeno.premios.PremiosTest.linha;
import static app.beldeno.premios.PremiosTest.listaDaAba;
import static app.beldeno.premios.PremiosTest.noCarrinho;
import static app.beldeno.premios.PremiosTest.pontuar;
import static app.beldeno.premios.PremiosTest.premio;
import static app.beldeno.premios.PremiosTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.beldeno.R;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.CarteiraController;
import app.beldeno.menu.carteira.premios.IndicacaoEstabelecimentoController;
import app.beldeno.menu.carteira.premios.conferencia.AlterarEnderecoController;
import app.beldeno.menu.carteira.premios.conferencia.ConferenciaController;
import app.beldeno.menu.carteira.premios.conferencia.LoadingResgatarController;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.carteira.premios.listapremios.PremioAdapter;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.menu.carteira.premios.listapremios.viewpager.FragmentListaPremios;
import app.beldeno.menu.postos.PostoDetalhesController;
import app.beldeno.model.Endereco;
import app.beldeno.model.Municipio;
import app.beldeno.model.Posto;
import app.beldeno.model.Premio;
import app.beldeno.webservice.model.SolicitacaoResgate;
import org.robolectric.RuntimeEnvironment;

/** The rules and branches under the prize jobs: balance, cart or direct redemption, address and checkout checks. */
@RunWith(RobolectricTestRunner.class)
public class RegrasResgateTest {

	@Before
	public void preparar() throws Exception {
		// Setup runs through a fresh PremiosTest instance, so these tests start from the same
		// device, user and data state, and PremiosTest's static fields such as usuario hold the
		// registered user.
		new PremiosTest().preparar();
	}

	@Test
	public void saldoInsuficienteMostraOpsETentarDeNovoResgata() {
		SolicitacaoResgate solicitacao = new SolicitacaoResgate();
		solicitacao.setIdPremio(9L);
		solicitacao.setIdUsuario(PremiosTest.usuario.getId());
		// Opening the loading screen with both a request and the prize starts the redemption at
		// once, and this first attempt must fail on the balance check.
		LoadingResgatarController tela = abrir(LoadingResgatarController.class, new Intent()
				.putExtra("solicitacaoResgate", solicitacao).putExtra("premio", premio(9, "Lavagem completa", 800)));
		View raiz = tela.getWindow().getDecorView();
		esperar(() -> texto(raiz, R.id.textStatusUsuario).equals("Ops :("));
		assertEquals("Saldo insuficiente para este resgate.", texto(raiz, R.id.textMsgStatusUsuario));
		assertEquals(View.VISIBLE, tela.findViewById(R.id.btnVoltarTelaCadastro).getVisibility());

		// Points are added before the retry, so the same request that failed is resent by
		// btnStatusUsuario and now succeeds without reopening the screen.
		pontuar(3, 10);
		tela.findViewById(R.id.btnStatusUsuario).performClick();
		esperar(() -> texto(raiz, R.id.textStatusUsuario).equals("Resgate realizado\ncom sucesso!"));
	}

	@Test
	public void premioDeParceiroOuDeRedeEResgatadoDiretoSemCarrinho() {
		// Prizes 5 and 6 are both expected to skip the cart, so each pass confirms the redemption
		// and checks where it goes.
		for (long id : new long[] { 5, 6 }) {
			DetalhesPremioController tela = abrir(DetalhesPremioController.class, new Intent().putExtra("idPremio", id));
			// The title is empty or "--" until the prize arrives from the server, so confirming
			// earlier would act on a prize that is not loaded yet.
			esperar(() -> {
				String titulo = texto(tela.getWindow().getDecorView(), R.id.txtTituloPremio);
				return !titulo.isEmpty() && !titulo.equals("--");
			});
			tela.confirmaResgatePremio(null);
			PremiosTest.botaoAlerta(R.id.btnSimAlertAction);
			Intent proxima = shadowOf(tela).getNextStartedActivity();
			assertEquals(LoadingResgatarController.class.getName(), proxima.getComponent().getClassName());
			assertEquals(id, (long) ((Premio) proxima.getSerializableExtra("premio")).getId());
			// A cart count of zero shows the prize went straight to LoadingResgatarController and
			// was never added to the cart.
			assertEquals(0, CarrinhoManager.getQuantidadeItens());
		}
	}

	@Test
	public void checagensDoEndereco() {
		AlterarEnderecoController tela = abrir(AlterarEnderecoController.class, null);
		EditText cep = tela.findViewById(R.id.editCep);
		// Three CEP cases run in order: empty, too short ("0100"), then well formed but unknown to
		// the lookup, and each has its own alert.
		tela.buscarEnderecoPorCep(null);
		assertEquals("Informe o CEP", alerta());
		cep.setText("0100");
		tela.buscarEnderecoPorCep(null);
		assertEquals("CEP Inválido.", alerta());
		cep.setText("99999999");
		tela.buscarEnderecoPorCep(null);
		esperar(() -> "Não foi possível localizar o endereço".equals(alerta()));
		// After a failed lookup the address card stays visible and the city button stays enabled,
		// so the address can still be filled in by hand.
		assertEquals(View.VISIBLE, tela.findViewById(R.id.cardViewDadosEndereco).getVisibility());
		assertTrue(tela.findViewById(R.id.btnBuscarCidade).isEnabled());

		// Each row holds the expected alert, a field id kept as a string, and the value to type. A
		// pass confirms, checks the alert for the first empty field and then fills that field, so
		// the next confirm fails on the next field.
		String[][] passos = { { "Informe a rua", "" + R.id.editRua, "Rua Nova" }, { "Informe o número", "" + R.id.editNumero, "5" },
				{ "Informe o bairro", "" + R.id.editBairro, "Centro" } };
		for (String[] passo : passos) {
			tela.confirmarEndereco(null);
			assertEquals(passo[0], alerta());
			((EditText) tela.findViewById(Integer.parseInt(passo[1]))).setText(passo[2]);
		}
		// With street, number and district filled, the city is the only field still missing.
		tela.confirmarEndereco(null);
		assertEquals("Informe a cidade", alerta());

		tela.findViewById(R.id.btnBuscarCidade).performClick();
		// The city search is started for a result. Its request intent is answered with a Municipio
		// loaded from MunicipioDAO, and the screen must show that city's name.
		Intent busca = shadowOf(tela).getNextStartedActivityForResult().intent;
		Municipio cidade = new app.beldeno.dao.MunicipioDAO().findByCodIbge("3509502", RuntimeEnvironment.getApplication());
		shadowOf(tela).receiveResult(busca, Activity.RESULT_OK, new Intent().putExtra("municipio", cidade));
		assertEquals("Campinas", texto(tela.getWindow().getDecorView(), R.id.editCidade));
		tela.confirmarEndereco(null);
		// With every field set, confirming returns RESULT_OK and an Endereco that keeps the CEP
		// typed earlier.
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertEquals("99999999", ((Endereco) shadowOf(tela).getResultIntent().getSerializableExtra("endereco")).getCep());
	}

	@Test
	public void checagensDaConferenciaErroDeFreteEFreteGratis() {
		// Prize 999 is unknown to the server, so the freight request for it fails with "Prêmio não
		// encontrado.".
		noCarrinho(premio(999, "Prêmio retirado", 100));
		ConferenciaController tela = abrir(ConferenciaController.class, null);
		View raiz = tela.getWindow().getDecorView();
		// With no address yet, the redemption is refused before any freight is asked for.
		tela.resgatarPedido(null);
		assertEquals("É necessário informar o endereço de entrega para realizar o resgate.", alerta());

		informarEndereco(tela);
		esperar(() -> "Prêmio não encontrado.".equals(alerta()));
		assertEquals("Verifique seu endereço", texto(raiz, R.id.txtDescricaoPontosFrete));
		assertEquals(View.VISIBLE, tela.findViewById(R.id.btnVerificarEndereco).getVisibility());
		// After the freight failed, the redemption is refused again, this time because no freight
		// value exists.
		tela.resgatarPedido(null);
		assertEquals("Não foi possível calcular o frete do seu pedido.", alerta());

		// The cart is emptied and refilled with prize 3 at 8000 on the same screen. A new address
		// makes the screen recalculate, the freight shows "Grátis", and the total stays at the
		// prize's 8.000 points.
		CarrinhoManager.limpar();
		noCarrinho(premio(3, "Jogo de panelas", 8000));
		informarEndereco(tela);
		esperar(() -> texto(raiz, R.id.txtConferenciaPontosFrete).equals("Grátis"));
		assertEquals("8.000", texto(raiz, R.id.txtTotalPontosConferencia));
	}

	@Test
	public void freteQueFalhaParaONovoEnderecoNaoFicaDoAnterior() {
		noCarrinho(premio(4, "Garrafa térmica", 1500));
		ConferenciaController tela = abrir(ConferenciaController.class, null);
		informarEndereco(tela);
		// The first address gets a freight of 100. The second CEP, "0131", is rejected, and the
		// old 100 must not remain as the freight, so the redemption has to fail.
		esperar(() -> texto(tela.getWindow().getDecorView(), R.id.txtConferenciaPontosFrete).equals("100"));
		informarEndereco(tela, "0131");
		esperar(() -> "CEP inválido.".equals(alerta()));
		tela.resgatarPedido(null);
		assertEquals("Não foi possível calcular o frete do seu pedido.", alerta());
	}

	@Test
	public void premioPorIdQueOServidorRecusaFechaATela() {
		// The server refuses id 999, and pressing OK on the alert must finish the screen, since
		// there is no prize to show.
		DetalhesPremioController tela = abrir(DetalhesPremioController.class, new Intent().putExtra("idPremio", 999L));
		esperar(() -> "Prêmio não encontrado.".equals(alerta()));
		PremiosTest.botaoAlerta(R.id.btnOkCustonAlert);
		assertTrue(tela.isFinishing());
	}

	@Test
	public void filtroAplicaSoAOrdemEscolhidaPorUltimo() {
		// Opened with abrirPremiosBeldeNo, the screen must show three tabs before the filter is
		// used.
		PremiosController tela = abrir(PremiosController.class, new Intent().putExtra("abrirPremiosBeldeNo", true));
		esperar(() -> ((TabLayout) tela.findViewById(R.id.tabLayoutPremios)).getTabCount() == 3);
		// Each row holds a radio button id and the name expected in the first row. Choosing a
		// second order must replace the first one rather than combine with it.
		String[][] passos = { { "" + R.id.rbMenorPontuacao, "Fone de ouvido bluetooth" }, { "" + R.id.rbMaiorPontuacao, "Caixa de som portátil" } };
		for (String[] passo : passos) {
			tela.abrirFiltro(null);
			Dialog filtro = ShadowDialog.getLatestDialog();
			filtro.findViewById(Integer.parseInt(passo[0])).performClick();
			filtro.findViewById(R.id.btnOkFiltro).performClick();
			// The list reloads asynchronously, so the wait needs both the three items and the
			// expected first name.
			esperar(() -> listaDaAba(tela).getAdapter().getItemCount() == 3 && passo[1].equals(texto(linha(listaDaAba(tela), 0), R.id.txtNomePremio)));
		}
	}

	@Test
	public void girarDuranteAAtualizacaoDaListaRecarregaOsPremios() {
		// The screen is built through an ActivityController, because recreate needs that
		// controller.
		ActivityController<PremiosController> controle = Robolectric.buildActivity(PremiosController.class,
				new Intent().putExtra("abrirPremiosBeldeNo", true)).setup();
		// Reading the first row makes sure the list has loaded before the refresh starts.
		linha(listaDaAba(controle.get()), 0);
		((FragmentListaPremios) controle.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FragmentListaPremios && f.isResumed()).findFirst().get()).onRefresh();
		controle.recreate();
		// After recreation, both list fragments must have reloaded three items each with the empty
		// state hidden, and none may be stuck empty.
		esperar(() -> {
			List<Fragment> abas = controle.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentListaPremios).toList();
			return abas.size() == 2 && abas.stream().allMatch(f -> f.getView().findViewById(R.id.clListaPremiosVazia).getVisibility() == View.GONE
					&& ((RecyclerView) f.getView().findViewById(R.id.recyclerViewPremios)).getAdapter().getItemCount() == 3);
		});
	}

	@Test
	public void linhaReaproveitadaParaPremioSemImagemNaoRecebeAImagemAnterior() throws Exception {
		PremiosController tela = abrir(PremiosController.class, new Intent().putExtra("abrirPremiosBeldeNo", true));
		RecyclerView lista = listaDaAba(tela);
		View linha = linha(lista, 0);
		RecyclerView.ViewHolder holder = lista.getChildViewHolder(linha);
		PremioAdapter adapter = (PremioAdapter) lista.getAdapter();
		// The same holder is bound to row 0 and then to row 1, which now holds prize 9. The image
		// request made for row 0 may therefore still finish after the holder shows the new prize.
		adapter.getItens().set(1, premio(9, "Lavagem completa", 800));
		adapter.bindViewHolder(holder, 0);
		adapter.bindViewHolder(holder, 1);
		for (int i = 0; i < 40; i++) { // the earlier image request ends within this time
			// Real sleep is alternated with PremiosTest.passar, about 2 seconds in all, so that
			// both the background request and scheduled main-thread work get to run.
			Thread.sleep(50);
			PremiosTest.passar(50);
		}
		// The ImageView must stay empty, so an image requested for the row's earlier binding is
		// never applied to it.
		assertNull(((ImageView) linha.findViewById(R.id.imgPremio)).getDrawable());
	}

	private static void informarEndereco(ConferenciaController tela) {
		// The default CEP is one the freight service accepts, and the first test of the freight
		// checks relies on it.
		informarEndereco(tela, "01310-100");
	}

	/**
	 * A complete address is built, with only the CEP varying between calls. The method opens the
	 * address screen through alterarEndereco and answers that request with RESULT_OK, as if the
	 * user had confirmed.
	 */
	private static void informarEndereco(ConferenciaController tela, String cep) {
		Endereco e = new Endereco();
		e.setCep(cep);
		e.setLogradouro("Avenida Paulista");
		e.setNumero("1000");
		e.setBairro("Bela Vista");
		e.setMunicipio(new app.beldeno.dao.MunicipioDAO().findByCodIbge("3550308", RuntimeEnvironment.getApplication()));
		tela.alterarEndereco(null);
		shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("endereco", e));
	}

	@Test
	public void premiosDeUmPostoMostramSeuPainel() {
		// A station passed as an extra switches the screen to that station's prizes: one tab, its
		// name in the header, and the referral panel hidden.
		Posto posto = new Posto();
		posto.setId(3L);
		posto.setNomeFantasia("Posto Paulista");
		PremiosController tela = abrir(PremiosController.class, new Intent().putExtra("posto", posto));
		TabLayout abas = tela.findViewById(R.id.tabLayoutPremios);
		esperar(() -> abas.getTabCount() == 1);
		assertEquals("Conveniência", abas.getTabAt(0).getText());
		assertEquals("Posto Paulista", texto(tela.getWindow().getDecorView(), R.id.txtNomePostoPremios));
		assertEquals(View.GONE, tela.findViewById(R.id.clPainelIndicarEstabelecimento).getVisibility());
		// btnAbrePosto must open the station's details and carry the same id, 3, as idPosto.
		tela.findViewById(R.id.btnAbrePosto).performClick();
		Intent proxima = shadowOf(tela).getNextStartedActivity();
		assertEquals(PostoDetalhesController.class.getName(), proxima.getComponent().getClassName());
		assertEquals(3, proxima.getLongExtra("idPosto", 0));
	}

	@Test
	public void carteiraAtualizaAoPuxarEMostraErroComTentarNovamente() {
		// After one pontuar call the wallet's second row shows 80. A second call followed by
		// onRefresh must raise it to 160, so the refresh reloads data rather than keeping the
		// first value.
		pontuar(3, 1);
		CarteiraController tela = abrir(CarteiraController.class, null);
		RecyclerView lista = tela.findViewById(R.id.recyclerCarteira);
		assertEquals("80", texto(linha(lista, 1), R.id.txtCarteiraPontos));
		pontuar(3, 1);
		tela.onRefresh();
		esperar(() -> texto(linha(lista, 1), R.id.txtCarteiraPontos).equals("160"));

		// An id the server does not know is saved as the local user, so the next wallet screen
		// gets the server's error message.
		PremiosTest.usuario.setId(999999L);
		UsuarioManager.salvarUsuarioBaseLocal(PremiosTest.usuario, RuntimeEnvironment.getApplication());
		CarteiraController erro = abrir(CarteiraController.class, null);
		esperar(() -> erro.findViewById(R.id.frameEmptyCarteira).getVisibility() == View.VISIBLE);
		assertEquals("Usuário não encontrado.", texto(erro.getWindow().getDecorView(), R.id.textEmptyCarteira));
		erro.findViewById(R.id.btnTentarNovamenteCarteira).performClick();
		// Retrying starts a new load, which shows the shimmer placeholder again.
		assertEquals(View.VISIBLE, erro.findViewById(R.id.shimmerCarteira).getVisibility());
	}

	@Test
	public void indicacaoPedeNomeEInstagram() {
		IndicacaoEstabelecimentoController tela = abrir(IndicacaoEstabelecimentoController.class, null);
		// The form is sent empty first, then with only the name, and each check names the field
		// still missing.
		tela.enviarIndicacaoEstabelecimento(null);
		assertEquals("Informe o nome do estabelecimento.", alerta());
		((EditText) tela.findViewById(R.id.editIndicacaoNomeEstabelecimento)).setText("Padaria Central");
		tela.enviarIndicacaoEstabelecimento(null);
		assertEquals("Informe o instagram do estabelecimento.", alerta());
	}
}
