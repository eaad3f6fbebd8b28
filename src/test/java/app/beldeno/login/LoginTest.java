/*
 * Robolectric tests for the welcome, login and password-recovery screens. Each test starts logged
 * out: preparar resets the session, and cadastrado registers a user through Apoio and then logs it
 * out, so only the backend knows that user. A test fills the login fields with the login helper
 * and calls the screen's handler. It then polls with esperarProxima for the next started activity,
 * or with alerta for the alert text, because the outcome arrives after the handler returns. A lost
 * connection is simulated with JVM-wide https proxy properties, which reconectar clears after
 * every test.
 */
package app.beldeno.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.cadastro.AberturaInteressesController;
import app.beldeno.cadastro.CadastroUsuarioController;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome screen, log in, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The exact alert text that semConexaoAvisa expects from both the login screen and the
	 * recovery screen when the server cannot be reached.
	 */
	public static final String SEM_CONEXAO = "Ocorreu uma falha ao se conectar com o servidor, tente novamente.";

	/**
	 * Clears the in-memory user and the complete-registration flag because they are static.
	 * Without this, a value set by one test, such as the flag that
	 * entrarSemInteressesAbreInteresses turns on, would carry into the next test.
	 */
	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		UsuarioManager.setUsuario(null);
		UsuarioManager.setCompletarCadastro(false);
	}

	@After
	public void reconectar() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** The text of the alert on screen, once one shows. */
	public static String alerta() {
		// The wait also requires the description view, so a dialog without the custom alert layout
		// does not end the wait.
		Apoio.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.descricaoCustonAlert) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		String texto = ((TextView) d.findViewById(R.id.descricaoCustonAlert)).getText().toString();
		// Dismissing means the next call fails the isShowing check on this dialog and waits for a
		// new one. checagensEErrosDoLogin relies on this for four alerts in a row.
		d.dismiss();
		return texto;
	}

	/** The app's requests go through a proxy that nobody answers: the server can't be reached. */
	public static void semConexao() {
		// These are the standard JVM properties for https connections. They stay set until
		// reconectar runs.
		System.setProperty("https.proxyHost", "127.0.0.11");
		System.setProperty("https.proxyPort", "9");
	}

	/** A registered user, known to the backend only (logged out on the device). */
	private static Usuario cadastrado(boolean comInteresses) {
		Usuario u = Apoio.cadastrarUsuario(comInteresses);
		// Clears the session on the device, so the login screen sees no logged-in user.
		UsuarioManager.fazerLogout(RuntimeEnvironment.getApplication());
		return u;
	}

	private static LoginController login(String digitosCpf, String senha) {
		// setup() takes the activity through create, start and resume before the fields are
		// filled.
		LoginController login = Robolectric.buildActivity(LoginController.class).setup().get();
		((EditText) login.findViewById(R.id.editCpfLogin)).setText(digitosCpf);
		((EditText) login.findViewById(R.id.editSenhaLogin)).setText(senha);
		return login;
	}

	private static Intent esperarProxima(Activity a) {
		// peek does not consume the intent; getNextStartedActivity then removes it, so a later
		// call sees the following launch.
		Apoio.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void boasVindasAbreLoginECadastro() {
		InicialController inicial = Robolectric.buildActivity(InicialController.class).setup().get();
		inicial.findViewById(R.id.btnEntrar).performClick();
		// Each getNextStartedActivity removes the intent it returns, so the second assertion reads
		// the intent from the second click.
		assertEquals(LoginController.class.getName(), shadowOf(inicial).getNextStartedActivity().getComponent().getClassName());
		inicial.findViewById(R.id.btnFazerCadastro).performClick();
		assertEquals(CadastroUsuarioController.class.getName(), shadowOf(inicial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entrarGuardaUsuarioEAbreHome() {
		Usuario u = cadastrado(true);
		// Only the digits are typed, for example "123.456.789-09" becomes "12345678909". The next
		// assertion expects the field to show the formatted CPF again.
		LoginController login = login(u.getCpf().replaceAll("\\D", ""), Apoio.SENHA);
		assertEquals(u.getCpf(), ((EditText) login.findViewById(R.id.editCpfLogin)).getText().toString());
		// The click handler is called directly; it receives a null View.
		login.login(null);
		Intent home = esperarProxima(login);
		assertEquals(MainTabBarHome.class.getName(), home.getComponent().getClassName());
		// The intent must carry exactly these two flags, so home replaces the back stack and the
		// login screen is left behind.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
		assertTrue(login.isFinishing());
		Usuario guardado = UsuarioManager.recuperarUsuarioLogado(login);
		assertEquals(u.getId(), guardado.getId());
		assertEquals(4, guardado.getInteresses().size());
		// A successful login writes the user id, as text, into the current Parse installation
		// under "idperfil".
		assertEquals(u.getId().toString(), ParseInstallation.getCurrentInstallation().get("idperfil"));
	}

	@Test
	public void entrarSemInteressesAbreInteresses() {
		Usuario u = cadastrado(false);
		LoginController login = login(u.getCpf().replaceAll("\\D", ""), Apoio.SENHA);
		login.login(null);
		// A user without interests is sent to the interests screen instead of home. The login
		// screen stays open, and the flag marks the registration as incomplete.
		assertEquals(AberturaInteressesController.class.getName(), esperarProxima(login).getComponent().getClassName());
		assertTrue(UsuarioManager.isCompletarCadastro());
		assertFalse(login.isFinishing());
	}

	@Test
	public void recuperarSenhaMostraEmailOculto() {
		Usuario u = cadastrado(true);
		// The password is left empty because recovery needs only the CPF.
		LoginController login = login(u.getCpf().replaceAll("\\D", ""), "");
		login.findViewById(R.id.btnEsqueciSenha).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(u.getCpf(), intent.getStringExtra("cpf"));
		RecuperarSenhaController recuperar = Robolectric.buildActivity(RecuperarSenhaController.class, intent).setup().get();
		recuperar.findViewById(R.id.btnRecuperarSenha).performClick();
		// The wait checks for the OK button because the test clicks it next.
		Apoio.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The expected address depends on the e-mail Apoio registers; only its first characters
		// are shown.
		assertEquals("Enviamos um e-mail de recuperação para o endereço:\n\nma***@exemplo.com",
				((TextView) d.findViewById(R.id.descricaoCustonAlert)).getText().toString());
		d.findViewById(R.id.btnOkCustonAlert).performClick();
		assertTrue(recuperar.isFinishing());
	}

	@Test
	public void checagensEErrosDoLogin() {
		Usuario u = cadastrado(true);
		String cpf = u.getCpf().replaceAll("\\D", "");
		login(cpf.substring(0, 10), Apoio.SENHA).login(null);
		assertEquals("CPF inválido.", alerta());
		// Keeps the first ten digits and swaps the last one: a final '0' becomes '1', and any
		// other digit becomes '0'. For example "…09" becomes "…00", so the length is right but the
		// check digit fails.
		login(cpf.substring(0, 10) + (cpf.charAt(10) == '0' ? '1' : '0'), Apoio.SENHA).login(null);
		assertEquals("CPF inválido.", alerta());
		login(cpf, "").login(null);
		assertEquals("Informe a sua senha.", alerta());
		login(cpf, "errada").login(null);
		assertEquals("CPF ou senha inválidos.", alerta());
		// A rejected password leaves no user saved in the preferences.
		assertEquals("", Util.getStringFromPreferences(RuntimeEnvironment.getApplication(), "usuario"));
		LoginController login = login(cpf.substring(0, 10), "");
		login.abreRecuperarSenha(null);
		// An invalid CPF is not passed on to the recovery screen.
		assertFalse(shadowOf(login).getNextStartedActivity().hasExtra("cpf"));
	}

	@Test
	public void checagensEErrosDaRecuperacao() {
		RecuperarSenhaController recuperar = Robolectric.buildActivity(RecuperarSenhaController.class).setup().get();
		EditText cpf = recuperar.findViewById(R.id.editCpfRecuperarSenha);
		// Ten digits, one short of a CPF.
		cpf.setText("1234567890");
		recuperar.recuperar(null);
		assertEquals("CPF inválido.", alerta());
		// Apoio.novoCpf gives a CPF that is valid in form but not registered.
		cpf.setText(Apoio.novoCpf().replaceAll("\\D", ""));
		recuperar.recuperar(null);
		assertEquals("CPF não cadastrado.", alerta());
		assertFalse(recuperar.isFinishing());
	}

	@Test
	public void semConexaoAvisa() {
		Usuario u = cadastrado(true);
		// The proxy is set only after cadastrado, so the registration itself still reaches the
		// server.
		semConexao();
		login(u.getCpf().replaceAll("\\D", ""), Apoio.SENHA).login(null);
		assertEquals(SEM_CONEXAO, alerta());
		// The intent is built by hand with the CPF extra, because the failed login leaves no
		// recovery screen to take it from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecuperarSenhaController.class).putExtra("cpf", u.getCpf());
		Robolectric.buildActivity(RecuperarSenhaController.class, intent).setup().get().recuperar(null);
		assertEquals(SEM_CONEXAO, alerta());
	}
}
