/*
 * Covers the interests flow after sign-up: the intro, the grid where at least four interests must
 * be picked, and the loading screen that sends the user to the backend and opens the home tab bar.
 * The user put in memory by preparar is what the sign-up form leaves there; the loading screen
 * reads it from UsuarioManager. With completarCadastro set, the same save updates a user already
 * registered without interests. Error cases cover a CPF already registered with retry and back, a
 * rotation mid-send and no network; reconectar restores the network after each test.
 */
package app.beldeno.cadastro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.login.LoginTest;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.model.TipoUsuario;
import app.beldeno.model.Usuario;

import static app.beldeno.login.LoginTest.SEM_CONEXAO;
import static app.beldeno.login.LoginTest.alerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interests: intro, choice, and the save that creates the user. */
@RunWith(RobolectricTestRunner.class)
public class InteressesTest {

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		// Off selects the new-user path; one test turns it on to update an existing user.
		UsuarioManager.setCompletarCadastro(false);
		UsuarioManager.setUsuario(novo(Apoio.novoCpf()));
	}

	@After
	public void reconectar() {
		new LoginTest().reconectar();
	}

	/** A user as the sign-up form leaves it in memory. */
	private static Usuario novo(String cpf) {
		Usuario u = new Usuario();
		u.setNome("Maria Teste");
		u.setCpf(cpf);
		u.setEmail("maria@exemplo.com");
		u.setSenha(Apoio.SENHA);
		TipoUsuario tipo = new TipoUsuario();
		tipo.setCodigo(TipoUsuario.COMUM);
		u.setTipoUsuario(tipo);
		return u;
	}

	private static String texto(LoadingCadastroController l, int id) {
		return ((TextView) l.findViewById(id)).getText().toString();
	}

	private static View celula(RecyclerView grade, int posicao) {
		// The grid binds rows on the main looper, so it is idled first;
		// findViewHolderForAdapterPosition returns null for a row that is not laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return grade.findViewHolderForAdapterPosition(posicao).itemView;
	}

	/**
	 * The loading screen starts the save by itself; waiting until its status leaves "Aguarde"
	 * covers both success and failure.
	 */
	private static LoadingCadastroController salvar() {
		LoadingCadastroController l = Robolectric.buildActivity(LoadingCadastroController.class).setup().get();
		Apoio.esperar(() -> !texto(l, R.id.textStatusUsuario).equals("Aguarde"));
		return l;
	}

	@Test
	public void escolherQuatroCriaUsuarioEAbreHome() {
		AberturaInteressesController abertura = Robolectric.buildActivity(AberturaInteressesController.class).setup().get();
		abertura.findViewById(R.id.btnContinuarAberturaInteresses).performClick();
		Intent proxima = shadowOf(abertura).getNextStartedActivity();
		assertEquals(InteressesController.class.getName(), proxima.getComponent().getClassName());
		InteressesController interesses = Robolectric.buildActivity(InteressesController.class, proxima).setup().get();
		RecyclerView grade = interesses.findViewById(R.id.recyclerInteresses);
		Apoio.esperar(() -> grade.getAdapter() != null && grade.getChildCount() >= 4);
		// Six interests are listed, though only four rows need to be laid out for the test to go
		// on.
		assertEquals(6, grade.getAdapter().getItemCount());
		assertEquals("Combustível", ((TextView) celula(grade, 0).findViewById(R.id.itemTextInteresse)).getText().toString());
		// Taps toggle: four picks, then tapping the fourth again unchecks it, leaving three, which
		// the save button refuses with an alert.
		for (int i = 0; i < 4; i++) celula(grade, i).performClick();
		assertEquals(View.VISIBLE, celula(grade, 3).findViewById(R.id.imgItemCheck).getVisibility());
		celula(grade, 3).performClick();
		assertEquals(View.INVISIBLE, celula(grade, 3).findViewById(R.id.imgItemCheck).getVisibility());
		interesses.findViewById(R.id.btnSalvarInteresses).performClick();
		assertEquals("Selecione no mínimo 4 interesses para saber-mos mais sobre você.", alerta());
		celula(grade, 3).performClick();
		// Called directly, now with four picked, so the check passes and the loading screen
		// starts.
		interesses.concluirInteresses(null);
		assertEquals(LoadingCadastroController.class.getName(), shadowOf(interesses).getNextStartedActivity().getComponent().getClassName());

		LoadingCadastroController loading = salvar();
		assertEquals("Tudo pronto,\n vamos lá!", texto(loading, R.id.textStatusUsuario));
		// The success text stays for a delay before the home opens; three seconds of looper time
		// covers that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent home = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainTabBarHome.class.getName(), home.getComponent().getClassName());
		// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from home cannot
		// return to the sign-up screens.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		assertTrue(interesses.isFinishing() && abertura.isFinishing());
		Usuario salvo = UsuarioManager.recuperarUsuarioLogado(loading);
		assertTrue(salvo.getId() != null);
		// The fourth saved interest has id 4, so the order of the picks is kept through the save.
		assertEquals(4L, (long) salvo.getInteresses().get(3).getInteresse().getId());
	}

	@Test
	public void quemEntrouSemInteressesCompletaOCadastro() {
		// A user already on the backend without interests, cleared from memory, with
		// completarCadastro on: the save must update that user, as the equal ids below show.
		Usuario u = Apoio.cadastrarUsuario(false);
		UsuarioManager.setUsuario(null);
		UsuarioManager.setCompletarCadastro(true);
		InteressesController interesses = Robolectric.buildActivity(InteressesController.class).setup().get();
		RecyclerView grade = interesses.findViewById(R.id.recyclerInteresses);
		Apoio.esperar(() -> grade.getAdapter() != null && grade.getChildCount() >= 4);
		for (int i = 0; i < 4; i++) celula(grade, i).performClick();
		interesses.concluirInteresses(null);
		LoadingCadastroController loading = salvar();
		assertEquals("Tudo pronto,\n vamos lá!", texto(loading, R.id.textStatusUsuario));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainTabBarHome.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		// The flag is cleared once the update succeeds.
		assertFalse(UsuarioManager.isCompletarCadastro());
		Usuario salvo = UsuarioManager.recuperarUsuarioLogado(loading);
		assertEquals(u.getId(), salvo.getId());
		assertEquals(4, salvo.getInteresses().size());
	}

	@Test
	public void erroDoBackendPermiteTentarDeNovoOuVoltar() {
		// A new in-memory user reusing a registered CPF makes the backend refuse the create, which
		// drives the error screen.
		String cpfExistente = Apoio.cadastrarUsuario(false).getCpf();
		UsuarioManager.setUsuario(novo(cpfExistente));
		// Built only so that Back can be seen finishing it together with the loading screen.
		ActivityController<InteressesController> interesses = Robolectric.buildActivity(InteressesController.class).setup();
		LoadingCadastroController falha = salvar();
		assertEquals("Ops :(", texto(falha, R.id.textStatusUsuario));
		assertEquals("Já existe um cadastro com este CPF.", texto(falha, R.id.textMsgStatusUsuario));
		assertEquals(View.VISIBLE, falha.findViewById(R.id.btnStatusUsuario).getVisibility());
		falha.findViewById(R.id.btnVoltarTelaCadastro).performClick();
		assertTrue(falha.isFinishing() && interesses.get().isFinishing());

		// A new loading screen fails the same way; the CPF is then changed in memory before retry,
		// so the resend reads the current user and succeeds.
		LoadingCadastroController l = salvar();
		UsuarioManager.getUsuario().setCpf(Apoio.novoCpf());
		l.findViewById(R.id.btnStatusUsuario).performClick();
		Apoio.esperar(() -> texto(l, R.id.textStatusUsuario).startsWith("Tudo pronto"));
	}

	@Test
	public void girarATelaDuranteOEnvioNaoCriaDeNovo() {
		ActivityController<LoadingCadastroController> c = Robolectric.buildActivity(LoadingCadastroController.class).setup();
		// Rotating mid-send recreates the activity; a second create of the same user would get the
		// duplicate-CPF error, so the success text shows it was sent once.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		LoadingCadastroController l = c.get();
		Apoio.esperar(() -> !texto(l, R.id.textStatusUsuario).equals("Aguarde"));
		assertEquals("Tudo pronto,\n vamos lá!", texto(l, R.id.textStatusUsuario));
	}

	@Test
	public void semConexao() {
		// Cuts the network; reconectar in the @After method restores it.
		LoginTest.semConexao();
		InteressesController interesses = Robolectric.buildActivity(InteressesController.class).setup().get();
		// The grid's load fails and an alert with the no-connection text appears; its OK button
		// finishes the screen.
		Apoio.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(SEM_CONEXAO, ((TextView) d.findViewById(R.id.descricaoCustonAlert)).getText().toString());
		d.findViewById(R.id.btnOkCustonAlert).performClick();
		assertTrue(interesses.isFinishing());
		// The loading screen shows the same text in its message line.
		assertEquals(SEM_CONEXAO, texto(salvar(), R.id.textMsgStatusUsuario));
	}
}
