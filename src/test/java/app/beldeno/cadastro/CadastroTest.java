/*
 * Drives the sign-up screen under Robolectric: filling the form, opening and accepting the terms
 * screen, and checking that saving moves on to the interests intro with the typed data kept in
 * memory but no id yet. Validation is tried one field at a time, and each refusal shows its alert
 * without starting any next screen. Closing the terms without agreeing leaves the switch off, and
 * the terms screen opened without the form's intent hides its agree button.
 */
package app.beldeno.cadastro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.login.InicialController;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.TipoUsuario;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;

import static app.beldeno.login.LoginTest.alerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up form and terms of use. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

	/**
	 * Resets device and database state and clears the in-memory user, so the form starts with no
	 * user left by an earlier test.
	 */
	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		UsuarioManager.setUsuario(null);
	}

	/**
	 * Clearing first makes any formatting on the field start from empty; the date typed as digits
	 * comes back as 01/02/1990.
	 */
	private static void digitar(Activity a, int id, String texto) {
		EditText campo = a.findViewById(id);
		campo.setText("");
		campo.setText(texto);
	}

	@Test
	public void cadastrarComTermosSegueParaInteresses() {
		InicialController inicial = Robolectric.buildActivity(InicialController.class).setup().get();
		inicial.findViewById(R.id.btnFazerCadastro).performClick();
		CadastroUsuarioController cadastro = Robolectric.buildActivity(CadastroUsuarioController.class,
				shadowOf(inicial).getNextStartedActivity()).setup().get();
		String cpf = Apoio.novoCpf();
		digitar(cadastro, R.id.editNome, "Maria Teste");
		digitar(cadastro, R.id.editDataNascimento, "01021990");
		// Typed as digits only; the CPF assertion at the end expects the masked form, so the form
		// applies the mask itself.
		digitar(cadastro, R.id.editCPF, cpf.replaceAll("\\D", ""));
		digitar(cadastro, R.id.editEmail, "maria@exemplo.com");
		digitar(cadastro, R.id.editSenha, Apoio.SENHA);
		assertEquals("01/02/1990", ((EditText) cadastro.findViewById(R.id.editDataNascimento)).getText().toString());

		cadastro.findViewById(R.id.btnAbreTermos).performClick();
		// The terms screen is started for a result, and the same intent must be given to
		// receiveResult to route the answer back.
		ShadowActivity.IntentForResult termos = shadowOf(cadastro).getNextStartedActivityForResult();
		assertEquals(3, termos.requestCode);
		TermosController tela = Robolectric.buildActivity(TermosController.class, termos.intent).setup().get();
		assertEquals("https://painel.portal.example/termoDeUso.xhtml",
				shadowOf((android.webkit.WebView) tela.findViewById(R.id.webViewTermosDeUso)).getLastLoadedUrl());
		tela.findViewById(R.id.btnConcordoTermosDeUso).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		// Robolectric does not deliver the result on its own; handing RESULT_OK back to the form
		// is what turns the terms switch on.
		shadowOf(cadastro).receiveResult(termos.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
		assertTrue(((Switch) cadastro.findViewById(R.id.switchTermos)).isChecked());

		cadastro.findViewById(R.id.btnSalvarCadastro).performClick();
		assertEquals(AberturaInteressesController.class.getName(), shadowOf(cadastro).getNextStartedActivity().getComponent().getClassName());
		Usuario u = UsuarioManager.getUsuario();
		assertEquals(cpf, u.getCpf());
		assertEquals(Apoio.SENHA, u.getSenha());
		assertEquals(TipoUsuario.COMUM, u.getTipoUsuario().getCodigo());
		assertEquals("01/02/1990", Util.dateToStrNoTime(u.getDataNascimento()));
		// No id yet: saving the form only keeps the user in memory, and the backend creates it
		// after the interests step.
		assertEquals(null, u.getId());
	}

	@Test
	public void checagensDoFormulario() {
		CadastroUsuarioController c = Robolectric.buildActivity(CadastroUsuarioController.class).setup().get();
		digitar(c, R.id.editNome, "Ana");
		// Called directly with a null view, as the save button's handler would be.
		c.salvarCadastro(null);
		assertEquals("Prencha seu nome completo.", alerta());
		digitar(c, R.id.editNome, "Ana Lima");
		digitar(c, R.id.editDataNascimento, "31021990");
		c.salvarCadastro(null);
		assertEquals("Informe sua data de nascimento.", alerta());
		digitar(c, R.id.editDataNascimento, "28021990");
		digitar(c, R.id.editCPF, "12345678900");
		c.salvarCadastro(null);
		assertEquals("CPF inválido.", alerta());
		digitar(c, R.id.editCPF, Apoio.novoCpf().replaceAll("\\D", ""));
		digitar(c, R.id.editEmail, "ana@exemplo");
		c.salvarCadastro(null);
		assertEquals("Preencha um e-mail válido.", alerta());
		digitar(c, R.id.editEmail, "ana@exemplo.com");
		digitar(c, R.id.editSenha, "12345");
		c.salvarCadastro(null);
		assertEquals("A senha deve conter no mínimo 6 caracteres.", alerta());
		digitar(c, R.id.editSenha, "123456");
		c.salvarCadastro(null);
		assertEquals("Para continuar você precisa concordar com os termos de uso.", alerta());
		// None of the refusals started another screen.
		assertEquals(null, shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void termosFechadosNaoMarcamEJaTenhoCadastroVolta() {
		CadastroUsuarioController c = Robolectric.buildActivity(CadastroUsuarioController.class).setup().get();
		c.abrirTermosDeUso(null);
		ShadowActivity.IntentForResult termos = shadowOf(c).getNextStartedActivityForResult();
		TermosController tela = Robolectric.buildActivity(TermosController.class, termos.intent).setup().get();
		// Closing finishes the terms screen, and the result it hands back leaves the switch off.
		tela.findViewById(R.id.btnFecharTermosDeUso).performClick();
		assertTrue(tela.isFinishing());
		shadowOf(c).receiveResult(termos.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
		assertFalse(((Switch) c.findViewById(R.id.switchTermos)).isChecked());
		// Opened with no intent from the form, the terms screen hides the agree button, so it can
		// only be read.
		assertEquals(View.GONE, Robolectric.buildActivity(TermosController.class).setup().get()
				.findViewById(R.id.btnConcordoTermosDeUso).getVisibility());
		// The already-registered button just finishes the form, going back to whatever started it.
		c.findViewById(R.id.btnTenhoCadastro).performClick();
		assertTrue(c.isFinishing());
	}
}
