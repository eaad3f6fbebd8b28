/*
 * Robolectric tests for the account screen and the screens it opens: profile editing, interests,
 * terms, the problem report, logout and the notification center. Before each test a user with
 * interests is registered and a new ContaController is set up. clicar presses a control by its
 * text. proxima checks the next launched activity and builds it from the same intent. alerta reads
 * the latest dialog without waiting, so callers poll it with Apoio.esperar. The offline case swaps
 * the default ProxySelector and restores it in a finally block.
 */
package app.beldeno.menu.conta;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.cadastro.CadastroUsuarioController;
import app.beldeno.cadastro.InteressesController;
import app.beldeno.cadastro.LoadingCadastroController;
import app.beldeno.cadastro.TermosController;
import app.beldeno.login.InicialController;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.conta.centralnotificacoes.CentralNotificacoesController;
import app.beldeno.notificacoespush.Notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContaControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Rebuilt in antes, so no test sees another test's screen.
	 */
	private ContaController conta;

	@Before
	public void antes() throws Exception {
		Apoio.dispositivo();
		Apoio.cadastrarUsuario(true);
		conta = Robolectric.buildActivity(ContaController.class).setup().get();
	}

	private static void clicar(Activity tela, String texto) {
		ArrayList<View> v = new ArrayList<>();
		// Android matches the text case-insensitively and as a substring. The first match is
		// clicked, and if nothing matches, get(0) throws.
		tela.getWindow().getDecorView().findViewsWithText(v, texto, View.FIND_VIEWS_WITH_TEXT);
		v.get(0).performClick();
	}

	private static <T extends Activity> T proxima(Activity tela, Class<T> classe) {
		// Consumes the launch, so the next call sees the following one. Building from the same
		// intent keeps its extras.
		Intent it = shadowOf(tela).getNextStartedActivity();
		assertEquals(classe.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(classe, it).setup().get();
	}

	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	private static String alerta() {
		// Returns an empty string rather than null when no dialog or text view exists, so equals
		// can be polled inside Apoio.esperar without a NullPointerException.
		TextView t = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.descricaoCustonAlert);
		return t == null ? "" : t.getText().toString();
	}

	@Test
	public void editarPerfilSalvoPeloLoading() {
		clicar(conta, "Editar perfil");
		CadastroUsuarioController cadastro = proxima(conta, CadastroUsuarioController.class);
		// The registration screen is reused here; its header shows that it opened in edit mode.
		assertEquals("Editar perfil", texto(cadastro, R.id.textHeaderCadastro));
		((EditText) cadastro.findViewById(R.id.editNome)).setText("Joana Editada");
		((EditText) cadastro.findViewById(R.id.editDataNascimento)).setText("01/02/1990");
		cadastro.findViewById(R.id.btnSalvarCadastro).performClick();
		LoadingCadastroController loading = proxima(cadastro, LoadingCadastroController.class);
		Apoio.esperar(() -> texto(loading, R.id.textStatusUsuario).equals("Dados salvos\ncom sucesso!"));
		// The edited name is also in the locally stored user, not only on the server.
		assertEquals("Joana Editada", UsuarioManager.recuperarUsuarioLogado(app).getNome());
		// Three seconds of looper time let the delayed closes run, and both the loading screen and
		// the edit screen finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(loading.isFinishing() && cadastro.isFinishing());
	}

	@Test
	public void editarInteressesDoUsuarioLogado() {
		clicar(conta, "Editar interesses");
		InteressesController interesses = proxima(conta, InteressesController.class);
		// Opened from the account screen, the interests screen shows the save drawable.
		assertEquals(R.drawable.btn_salvar, shadowOf(((android.widget.ImageButton) interesses.findViewById(R.id.btnSalvarInteresses)).getDrawable()).getCreatedFromResId());
		interesses.findViewById(R.id.btnSalvarInteresses).performClick();
		LoadingCadastroController loading = proxima(interesses, LoadingCadastroController.class);
		Apoio.esperar(() -> texto(loading, R.id.textStatusUsuario).equals("Dados salvos\ncom sucesso!"));
	}

	@Test
	public void termosSomenteLeitura() {
		clicar(conta, "Termos de uso");
		TermosController termos = proxima(conta, TermosController.class);
		// Opened from the account screen, the terms hide the agree button.
		assertEquals(View.GONE, termos.findViewById(R.id.btnConcordoTermosDeUso).getVisibility());
	}

	@Test
	public void relatarProblemaRespostaEFalhaDeConexao() {
		EditText problema = conta.findViewById(R.id.editProblema);
		problema.setText("O app fecha ao abrir o extrato.");
		clicar(conta, "Relatar problema");
		Apoio.esperar(() -> alerta().equals("Problema relatado. Obrigado!"));
		// A successful report clears the text box.
		assertEquals("", problema.getText().toString());

		problema.setText("Outro problema.");
		ProxySelector padrao = ProxySelector.getDefault();
		// Every connection now goes to a closed port. The finally block puts the old selector back
		// even if the wait fails, so later tests keep their network.
		ProxySelector.setDefault(semRede());
		try {
			clicar(conta, "Relatar problema");
			Apoio.esperar(() -> alerta().equals("Ocorreu uma falha ao se conectar com o servidor, tente novamente."));
		} finally {
			ProxySelector.setDefault(padrao);
		}
		// After a failed report the text is kept, so it can be sent again.
		assertEquals("Outro problema.", problema.getText().toString());
	}

	@Test
	public void sairVoltaParaABoasVindas() {
		clicar(conta, "Sair");
		Intent it = shadowOf(conta).getNextStartedActivity();
		assertEquals(InicialController.class.getName(), it.getComponent().getClassName());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Logout clears both the in-memory user and the stored one.
		assertNull(UsuarioManager.getUsuario());
		assertNull(UsuarioManager.recuperarUsuarioLogado(app));
	}

	@Test
	public void centralRoladaMantemCadaLinhaComoLidaOuNaoLida() {
		for (int i = 0; i < 30; i++) {
			Notificacao n = new Notificacao();
			n.setId((long) i);
			n.setTitle("Aviso " + i);
			// Ids 0, 3, 6 and so on up to 27 are read. That gives 10 read and 20 unread
			// notifications mixed along the list.
			n.setLida(i % 3 == 0);
			NotificacaoManager.salvarNotificacao(n, app);
		}
		CentralNotificacoesController central = Robolectric.buildActivity(CentralNotificacoesController.class).setup().get();
		ListView lista = central.findViewById(R.id.listCentralNotificacoes);
		shadowOf(Looper.getMainLooper()).idle();
		for (int passo = 0; passo < 5; passo++) {
			// Scrolls a third of the visible height, five times, so rows are recycled. Each
			// recycled row must show its own title and color.
			lista.scrollListBy(lista.getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < lista.getChildCount(); i++) {
				// Child i is the row at adapter position firstVisible + i, which is how each view
				// is matched to its notification.
				Notificacao n = (Notificacao) lista.getItemAtPosition(lista.getFirstVisiblePosition() + i);
				TextView titulo = lista.getChildAt(i).findViewById(R.id.text_titulo_central_notificacao_item);
				assertEquals(n.getTitle(), titulo.getText().toString());
				// Read rows are grey and unread rows are red. The title is the failure message, so
				// a failure names the row.
				assertEquals(n.getTitle(), ContextCompat.getColor(app, n.isLida() ? R.color.cinza_texto : R.color.vermelho), titulo.getCurrentTextColor());
			}
		}
	}

	@Test
	public void removerAUltimaNotificacaoEsvaziaALista() {
		Notificacao n = new Notificacao();
		n.setTitle("Única");
		NotificacaoManager.salvarNotificacao(n, app);
		CentralNotificacoesController central = Robolectric.buildActivity(CentralNotificacoesController.class).setup().get();
		ListView lista = central.findViewById(R.id.listCentralNotificacoes);
		shadowOf(Looper.getMainLooper()).idle();
		View linha = lista.getChildAt(0);
		// The touch lands in the middle of the only row.
		int y = linha.getTop() + linha.getHeight() / 2;
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		// The finger goes down at x 300 and lifts at x 60 within 10 ms, a swipe to the left on
		// that row.
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, y, 0));
		((ViewGroup) ((ViewGroup) linha).getChildAt(1)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the last notification gone the list holds no items or rows, and the empty frame is
		// shown.
		assertEquals(View.VISIBLE, central.findViewById(R.id.frameEmptyCentralNotificacoes).getVisibility());
		assertEquals(0, lista.getCount());
		assertEquals(0, lista.getChildCount());
	}

	/** A device without network: every connection goes to a closed port. */
	public static ProxySelector semRede() {
		// Every URI gets the same HTTP proxy on a closed port, and connectFailed does nothing, so
		// each request fails.
		return new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.12", 9)));
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		};
	}
}
