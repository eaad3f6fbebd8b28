/*
 * Drives the station recommendation screen under Robolectric. Its pager holds two form tabs: one
 * to recommend a station and one for a reseller. Each test types into a tab's fragment view,
 * presses send and reads the app's custom alert dialog. The helpers find the forms through the
 * pager's adapter. assertMensagem presses send, compares the alert text and dismisses the alert
 * with OK, so the next press opens a fresh dialog.
 */
package app.beldeno.postos;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.menu.postos.indicacoes.IndicacaoPostosController;

@RunWith(RobolectricTestRunner.class)
public class IndicacaoPostosTest {

	private IndicacaoPostosController tela;

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		Apoio.cadastrarUsuario(true);
		// The device and a user are set up first, so the activity built here goes through create,
		// start and resume with both already in place.
		tela = Robolectric.buildActivity(IndicacaoPostosController.class).setup().get();
	}

	@Test
	public void indicarPosto() {
		TabLayout abas = tela.findViewById(R.id.tabLayoutIndicacao);
		// Both tabs use the same text view id inside their own custom views, so each label is
		// looked up per tab.
		assertEquals("Indicar", ((TextView) abas.getTabAt(0).getCustomView().findViewById(R.id.textViewTabIndicarPosto)).getText().toString());
		assertEquals("Sou revendedor", ((TextView) abas.getTabAt(1).getCustomView().findViewById(R.id.textViewTabIndicarPosto)).getText().toString());
		View indicar = formulario(0);
		preencher(indicar, R.id.editIndicacaoNomePosto, "Posto Novo");
		preencher(indicar, R.id.editIndicacaoEndereco, "Rua Nova, 10");
		indicar.findViewById(R.id.btnEnviarIndicacaoPosto).performClick();
		// Sending is asynchronous. textoDoAlerta returns null until a dialog with the description
		// view exists, so the wait keeps polling until the success text appears.
		Apoio.esperar(() -> "Indicação enviada com sucesso. Obrigado!".equals(textoDoAlerta()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert).performClick();
		// Pressing OK on the success alert finishes the screen.
		assertTrue(tela.isFinishing());
	}

	@Test
	public void respostaDepoisDeFecharATela() {
		// The controller is kept so this screen can be destroyed later. The field is reassigned so
		// formulario reads this activity's pager and not the one built in preparar.
		ActivityController<IndicacaoPostosController> controle = Robolectric.buildActivity(IndicacaoPostosController.class).setup();
		tela = controle.get();
		View indicar = formulario(0);
		preencher(indicar, R.id.editIndicacaoNomePosto, "Posto Novo");
		preencher(indicar, R.id.editIndicacaoEndereco, "Rua Nova, 10");
		indicar.findViewById(R.id.btnEnviarIndicacaoPosto).performClick();
		// Right after the click, the latest dialog is the loading one opened by the send.
		Dialog carregando = ShadowDialog.getLatestDialog();
		// The screen is destroyed while the request is still pending.
		controle.pause().stop().destroy();
		Apoio.esperar(() -> !carregando.isShowing());
		// The reply that arrives after destroy hides the loading dialog but opens no newer dialog.
		assertSame(carregando, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cadaCampoObrigatorioComSuaMensagem() {
		View indicar = formulario(0), revendedor = formulario(1);
		// The recommend tab hides the phone block and the reseller tab hides the address block, so
		// each form asks for different fields.
		assertEquals(View.GONE, indicar.findViewById(R.id.constraintLayoutIndicacaoTelefone).getVisibility());
		assertEquals(View.GONE, revendedor.findViewById(R.id.constraintLayoutIndicacaoEndereco).getVisibility());
		// Validation stops at the first empty field in form order. Tab 0 asks for the name, then
		// the address. Tab 1 asks for the name, then the phone, then the responsible person.
		assertMensagem(indicar, "Informe o nome do posto.");
		preencher(indicar, R.id.editIndicacaoNomePosto, "Posto Novo");
		assertMensagem(indicar, "Informe o endereço do posto.");
		preencher(revendedor, R.id.editIndicacaoNomePosto, "Posto Meu");
		assertMensagem(revendedor, "Informe o telefone.");
		preencher(revendedor, R.id.editIndicacaoTelefone, "11987654321");
		// The phone field masks eleven digits as an area code in parentheses, five digits, a dash
		// and four digits: 11987654321 becomes (11)98765-4321.
		assertEquals("(11)98765-4321", ((EditText) revendedor.findViewById(R.id.editIndicacaoTelefone)).getText().toString());
		assertMensagem(revendedor, "Informe o responsável.");
		// Failed validations only show alerts and never finish the screen.
		assertFalse(tela.isFinishing());
	}

	private View formulario(int aba) {
		ViewPager paginas = tela.findViewById(R.id.viewPagerIndicacao);
		// instantiateItem hands back the fragment for that tab position. Its root view holds the
		// form fields the tests fill.
		return ((Fragment) paginas.getAdapter().instantiateItem(paginas, aba)).getView();
	}

	private static void preencher(View form, int id, String texto) {
		((EditText) form.findViewById(id)).setText(texto);
	}

	private static void assertMensagem(View form, String mensagem) {
		form.findViewById(R.id.btnEnviarIndicacaoPosto).performClick();
		assertEquals(mensagem, textoDoAlerta());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOkCustonAlert).performClick();
	}

	private static String textoDoAlerta() {
		// The latest dialog may be absent, or may be a dialog without the description view, so
		// either case yields null instead of throwing.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(R.id.descricaoCustonAlert);
		return t == null ? null : t.getText().toString();
	}
}
