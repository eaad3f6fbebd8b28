/*
 * Tests for earning points. Text is fed to ScannerController through onQRCodeRead, and the checks
 * cover the screen it opens (PontuacaoRecebidaController, SorteioCampanhaController or a
 * permission screen), the points statement and the flags kept by UsuarioManager. ler reads the
 * text, waits until the scanner either finishes or shows a new custom alert, and then builds
 * whichever activity was started. preparar resets UsuarioManager's flags and counters before each
 * test so that every check sees only what its own test changed. Lost connections are simulated
 * with the proxy properties set by semConexao.
 */
package app.beldeno.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.Gson;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.conta.extrato.ExtratoPontuacaoController;
import app.beldeno.menu.home.HomeController;
import app.beldeno.model.Usuario;
import app.beldeno.webservice.model.QRCode;
import app.beldeno.webservice.model.RespostaPontuacao;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.util.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: earn points by scanning (QR code, NFC-e link, roulette) and the points statement. */
@RunWith(RobolectricTestRunner.class)
public class PontuacaoTest {

	private Usuario usuario;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		usuario = Apoio.cadastrarUsuario(true);
		// The received and debited points and the reload and open flags are zeroed, so each test's
		// assertions see only its own effects.
		UsuarioManager.setPontuacaoRecebida(0L);
		UsuarioManager.setPontuacaoDebitada(0L);
		UsuarioManager.setRecarregarCarteira(false);
		UsuarioManager.setAbrirResgates(false);
		UsuarioManager.setRecarregarResgates(false);
	}

	@Test
	public void escanearCreditaPontosNoSaldo() {
		ActivityController<HomeController> home = Robolectric.buildActivity(HomeController.class).setup();
		TextView saldo = home.get().findViewById(R.id.textPontuacao);
		// The new user's balance must load as 0 before scanning.
		Apoio.esperar(() -> "0".equals(saldo.getText().toString()));
		home.get().findViewById(R.id.btnScanner).performClick();
		Intent it = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ScannerController.class.getName(), it.getComponent().getClassName());
		// Home is paused while the scanner and result screens run. Resuming it later must show the
		// balance as 80.
		home.pause();

		Activity recebida = ler(Robolectric.buildActivity(ScannerController.class, it).setup().get(), "{\"idEstabelecimento\":3}");
		assertEquals(PontuacaoRecebidaController.class, recebida.getClass());
		assertEquals("80", texto(recebida, R.id.textPontos));
		assertEquals(View.VISIBLE, recebida.findViewById(R.id.clPontosRecebidos).getVisibility());
		recebida.findViewById(R.id.btnOKPontuacaoRecebida).performClick();
		assertTrue(recebida.isFinishing());
		// OK on the result screen marks the wallet for reload.
		assertTrue(UsuarioManager.isRecarregarCarteira());

		home.resume();
		assertEquals("80", saldo.getText().toString());
	}

	@Test
	public void extratoListaPontuacoesPaginadas() {
		// One scan at establishment 3, worth 80, is followed by twenty at establishment 6. The
		// statement first loads 21 rows, and showing row 19 loads a 22nd.
		ler(scanner(), "{\"idEstabelecimento\":3}");
		for (int i = 0; i < 20; i++) pontuar(6);
		ActivityController<HomeController> home = Robolectric.buildActivity(HomeController.class).setup();
		((View) home.get().findViewById(R.id.textPontuacao).getParent()).performClick();
		Intent it = shadowOf(home.get()).getNextStartedActivity();
		Activity extrato = Robolectric.buildActivity(ExtratoPontuacaoController.class, it).setup().get();
		RecyclerView lista = extrato.findViewById(R.id.recyclerExtrato);
		Apoio.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 21);
		View ultima = linha(lista, 19);
		Apoio.esperar(() -> lista.getAdapter().getItemCount() == 22);
		// Row 19 is a 60-point entry. Row 20 holds the 80-point scan at Posto Paulista, with its
		// pending label INVISIBLE rather than GONE.
		assertEquals("60 pontos", texto(ultima, R.id.text_pontos_item_extrato));
		View primeira = linha(lista, 20);
		assertEquals("80 pontos", texto(primeira, R.id.text_pontos_item_extrato));
		assertEquals("Posto Paulista", texto(primeira, R.id.text_posto_item_extrato));
		assertEquals(View.INVISIBLE, primeira.findViewById(R.id.text_pendente_item_extrato).getVisibility());
	}

	// ---- branches

	@Test
	public void cameraNegada() {
		// Camera permission is denied before the scanner button is pressed. The intent it starts
		// is the permission screen, and that screen gets a denied result.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		home.findViewById(R.id.btnScanner).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		Activity dexter = Robolectric.buildActivity(classe(it), it).setup().get();
		ShadowActivity.PermissionsRequest pedido = shadowOf(dexter).getLastRequestedPermission();
		dexter.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Precisamos de acesso à camera o seu dispositivo para poder escanear o QR-Code. Você pode dar acesso através das configurações.",
				shadowOf(dialogo).getMessage().toString());
		// Every intent home started is read in turn, and none may name a component, so no screen
		// is opened after the denial.
		for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
	}

	@Test
	public void qrCodeNfceOuIlegivel() {
		// A fixed prefix is followed by a random number zero-padded to 24 digits, so each run
		// sends a key not used before.
		String chave = "352612" + "22333444000190" + String.format("%024d", Math.abs(new Random().nextLong()) % 1000000000000000000L);
		Activity recebida = ler(scanner(), "https://www.nfce.fazenda.sp.gov.br/qrcode?p=" + chave + "|2|1|1|ABCDEF");
		assertEquals("80", texto(recebida, R.id.textPontos));

		ScannerController scanner = scanner();
		// Empty text shows an alert and opens no screen, so ler returns null. The alert is closed
		// before the next read on the same scanner.
		assertNull(ler(scanner, ""));
		assertEquals("Não foi possível ler os dados do QR-Code no momento, verifique se este é um cupom válido e tente novamente.", alerta());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert).performClick();

		assertNull(ler(scanner, "não é um QR-Code do clube"));
		assertEquals("Não foi possível ler a nota fiscal deste QR Code.", alerta());
	}

	@Test
	public void pontuacaoPendente() {
		// Establishment 5 gives pending points. The received amount stays 0 and the wallet is not
		// marked for reload.
		Activity recebida = ler(scanner(), "{\"idEstabelecimento\":5}");
		assertEquals(View.VISIBLE, recebida.findViewById(R.id.textPontuacaoPendente).getVisibility());
		assertEquals(View.INVISIBLE, recebida.findViewById(R.id.clPontosRecebidos).getVisibility());
		recebida.findViewById(R.id.btnOKPontuacaoRecebida).performClick();
		assertEquals(0L, UsuarioManager.getPontuacaoRecebida());
		assertFalse(UsuarioManager.isRecarregarCarteira());

		Activity extrato = Robolectric.buildActivity(ExtratoPontuacaoController.class).setup().get();
		RecyclerView lista = extrato.findViewById(R.id.recyclerExtrato);
		Apoio.esperar(() -> lista.getChildCount() > 0);
		// In the statement the pending scan shows its pending label, and clicking the row explains
		// the pending state in an alert.
		assertEquals(View.VISIBLE, lista.getChildAt(0).findViewById(R.id.text_pendente_item_extrato).getVisibility());
		lista.getChildAt(0).performClick();
		assertTrue(alerta().startsWith("Sua pontuação foi registrada, no entanto, ainda não foi possível validá-la"));
	}

	// Opened without an answer, OK only closes the screen.
	@Test
	public void semRespostaOkFecha() {
		// The screen is opened with no extras, so there is no answer to show.
		Activity recebida = Robolectric.buildActivity(PontuacaoRecebidaController.class).setup().get();
		recebida.findViewById(R.id.btnOKPontuacaoRecebida).performClick();
		assertTrue(recebida.isFinishing());
		assertFalse(UsuarioManager.isRecarregarCarteira());
	}

	@Test
	public void roletaGanhaEPerde() {
		// Establishment 1 opens the roulette. Advancing the main looper by 9 seconds lets the draw
		// end and show its result frame.
		Activity sorteio = ler(scanner(), "{\"idEstabelecimento\":1}");
		assertEquals(SorteioCampanhaController.class, sorteio.getClass());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(View.VISIBLE, sorteio.findViewById(R.id.frameResultado).getVisibility());
		assertEquals("Parabéns,\nvocê ganhou!!!", texto(sorteio, R.id.textResultado));
		sorteio.findViewById(R.id.btnResultado).performClick();
		// A win records 50 received points and sets the flag that opens the redemptions screen.
		assertEquals(50L, UsuarioManager.getPontuacaoRecebida());
		assertTrue(UsuarioManager.isAbrirResgates());

		// The flag is cleared, so the false value checked after the lost draw comes from that draw
		// and not from the earlier win.
		UsuarioManager.setAbrirResgates(false);
		sorteio = ler(scanner(), "{\"idEstabelecimento\":1}");
		assertEquals("Infelizmente você não ganhou desta vez :/", texto(sorteio, R.id.textResultado));
		sorteio.findViewById(R.id.btnResultado).performClick();
		assertFalse(UsuarioManager.isAbrirResgates());
	}

	@Test
	public void extratoComErroFecha() {
		Usuario outro = new Usuario();
		outro.setId(999999L);
		// The unknown user is set only in UsuarioManager's memory, and the statement's load of it
		// fails with the server's message. OK on that alert must finish the screen.
		UsuarioManager.setUsuario(outro);
		Activity extrato = Robolectric.buildActivity(ExtratoPontuacaoController.class).setup().get();
		Apoio.esperar(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Usuário não encontrado.", alerta());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert).performClick();
		assertTrue(extrato.isFinishing());
	}

	@Test
	public void semConexaoAlertas() {
		ScannerController scanner = scanner();
		semConexao(true);
		try {
			assertNull(ler(scanner, "{\"idEstabelecimento\":3}"));
			assertEquals(FALHA, alerta());
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert).performClick();

			// The scanner's alert is remembered, so the wait accepts only a new dialog shown by
			// the statement.
			Dialog anterior = ShadowDialog.getLatestDialog();
			Activity extrato = Robolectric.buildActivity(ExtratoPontuacaoController.class).setup().get();
			Apoio.esperar(() -> ShadowDialog.getLatestDialog() != anterior && ShadowDialog.getLatestDialog().isShowing());
			assertEquals(FALHA, alerta());
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert).performClick();
			assertTrue(extrato.isFinishing());
		} finally {
			semConexao(false);
		}
		// Once the proxy is cleared, the same scanner instance reads successfully again, so a
		// connection failure does not disable it.
		assertEquals(PontuacaoRecebidaController.class, ler(scanner, "{\"idEstabelecimento\":3}").getClass());
	}

	// ---- helpers

	private static final String FALHA = "Ocorreu uma falha ao se conectar com o servidor, tente novamente.";

	/** With it on, the app's requests go through a proxy where nothing listens. */
	private static void semConexao(boolean sem) {
		if (sem) {
			System.setProperty("https.proxyHost", "127.0.0.17");
			System.setProperty("https.proxyPort", "9");
		} else {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	private static View linha(RecyclerView lista, int i) {
		lista.scrollToPosition(i);
		shadowOf(Looper.getMainLooper()).idle();
		return lista.findViewHolderForAdapterPosition(i).itemView;
	}

	/** Points at an establishment, sent as the scanner sends a QR code. */
	private void pontuar(long idEstabelecimento) {
		// The token is built with Gson from the same JSON the tests pass to ler, so the request
		// matches a real scan.
		SolicitacaoPontuacao s = new SolicitacaoPontuacao();
		s.setIdUsuario(usuario.getId());
		s.setQrCodeToken(new Gson().fromJson("{\"idEstabelecimento\":" + idEstabelecimento + "}", QRCode.class));
		AtomicReference<Object> r = new AtomicReference<>();
		new PontuacaoService(new Handler(Looper.getMainLooper())).pontuar(s, new Service.ServiceListener() {
			public void onSucess(Object o) { r.set(o); }
			public void onConnectionError() { r.set("erro de conexão"); }
		});
		// Only a RespostaPontuacao ends the wait. A connection error stores a String, which never
		// satisfies it.
		Apoio.esperar(() -> r.get() instanceof RespostaPontuacao);
	}

	private ScannerController scanner() {
		return Robolectric.buildActivity(ScannerController.class).setup().get();
	}

	/** The camera reads the text; returns the screen opened with the answer, or null when an alert is shown. */
	private Activity ler(ScannerController scanner, String texto) {
		// The last dialog is remembered, so the wait below accepts only a dialog shown after this
		// read that holds the custom alert's description view.
		Dialog antes = ShadowDialog.getLatestDialog();
		scanner.onQRCodeRead(texto, null);
		Apoio.esperar(() -> scanner.isFinishing() || ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.descricaoCustonAlert) != null);
		// When an alert was shown, nothing was started and the method returns null. Otherwise the
		// started screen is built and set up.
		Intent it = shadowOf(scanner).getNextStartedActivity();
		return it == null ? null : Robolectric.buildActivity(classe(it), it).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classe(Intent it) {
		try {
			return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static String alerta() {
		// The text is read from the latest dialog, so the method only works when that dialog is
		// the custom alert.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descricaoCustonAlert)).getText().toString();
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
