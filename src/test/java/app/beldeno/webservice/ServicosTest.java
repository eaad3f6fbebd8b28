/*
 * Drives UsuarioService.login against a user registered before each test, checking that its
 * listener gets a Usuario for the right password, a MensagemResposta with error set for a wrong
 * one, and the connection-error callback when nothing answers.
 */
package app.beldeno.webservice;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.beldeno.Apoio;
import app.beldeno.model.Usuario;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.OauthUsuario;
import app.beldeno.webservice.resources.UsuarioService;
import app.beldeno.webservice.util.Service;

@RunWith(RobolectricTestRunner.class)
public class ServicosTest {

	private Usuario usuario;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		usuario = Apoio.cadastrarUsuario(false);
	}

	@Test
	public void respostaTipadaOuMensagemDeErro() {
		Object resposta = login(Apoio.SENHA);
		assertTrue(resposta instanceof Usuario);
		assertEquals(usuario.getId(), ((Usuario) resposta).getId());
		assertEquals("Maria Teste", ((Usuario) resposta).getNome());

		// A rejected login still arrives through onSucess, as a MensagemResposta rather than a
		// Usuario.
		MensagemResposta erro = (MensagemResposta) login("errada");
		assertTrue(erro.isError());
		assertEquals("CPF ou senha inválidos.", erro.getMensagem());
	}

	@Test
	public void erroDeConexaoQuandoNadaResponde() {
		// The JVM's own proxy setting sends the request to an address where no server listens.
		System.setProperty("https.proxyHost", "127.0.0.13");
		System.setProperty("https.proxyPort", "9");
		try {
			assertEquals("erro de conexão", login(Apoio.SENHA));
		} finally {
			// Clearing the proxy properties in finally lets later tests in the JVM connect
			// directly again.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/**
	 * Callbacks are posted through a Handler on the main looper, and the AtomicReference carries
	 * their result back to the test.
	 */
	private Object login(String senha) {
		OauthUsuario oauth = new OauthUsuario();
		oauth.setCpf(usuario.getCpf());
		oauth.setSenha(senha);
		AtomicReference<Object> resposta = new AtomicReference<>();
		new UsuarioService(new Handler(Looper.getMainLooper())).login(oauth, new Service.ServiceListener() {
			public void onSucess(Object o) { resposta.set(o); }
			// The connection error is stored as a non-null string, so the wait below also ends in
			// that case.
			public void onConnectionError() { resposta.set("erro de conexão"); }
		});
		Apoio.esperar(() -> resposta.get() != null);
		return resposta.get();
	}
}
