package app.beldeno.postos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.menu.postos.PostoDetalhesController;
import app.beldeno.menu.postos.PostosController;
import app.beldeno.menu.postos.indicacoes.IndicacaoPostosController;
import app.beldeno.model.Posto;

@RunWith(RobolectricTestRunner.class)
public class PostosTest {

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		Apoio.cadastrarUsuario(true);
	}

	@Test
	public void postosProximosPaginadosNoMapaFavoritarEIndicar() {
		PostosController tela = abrirPostos();
		RecyclerView lista = tela.findViewById(R.id.recyclerPostos);
		View linha = lista.getChildAt(0);
		assertEquals("Posto Sé", texto(linha, R.id.nomePostoParticipante));
		assertEquals("Praça da Sé, 100, Sé, São Paulo", texto(linha, R.id.enderecoPostoParticipante));
		assertEquals("0,6", texto(linha, R.id.distanciaPostoParticipante));
		assertEquals("2", texto(linha, R.id.premios_item_posto));
		assertEquals(20, mapa(tela).getChildCount());
		assertEquals("0,6 km", mapa(tela).getChildAt(0).getContentDescription());

		lista.scrollToPosition(19);
		Apoio.esperar(() -> lista.getAdapter().getItemCount() == 22);
		assertEquals(21, mapa(tela).getChildCount());

		linha(lista, 0).findViewById(R.id.btn_favorito_item_posto).performClick();
		tela.findViewById(R.id.btnFavoritos).performClick();
		assertEquals("Posto Sé", texto(linha(lista, 0), R.id.nomePostoParticipante));
		assertEquals(2, lista.getAdapter().getItemCount());
		assertEquals(1, mapa(tela).getChildCount());

		mapa(tela).getChildAt(0).performClick();
		TextView janela = (TextView) mapa(tela).getChildAt(1);
		assertEquals("0,6 km", janela.getText().toString());
		janela.performClick();
		Intent detalhes = shadowOf(tela).getNextStartedActivity();
		assertEquals(PostoDetalhesController.class.getName(), detalhes.getComponent().getClassName());
		assertEquals("Posto Sé", ((Posto) detalhes.getSerializableExtra("posto")).getNomeFantasia());
		assertTrue(detalhes.getBooleanExtra("favorito", false));

		tela.findViewById(R.id.btnPostosProximosSmall).performClick();
		linha(lista, 21).performClick();
		assertEquals(IndicacaoPostosController.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

		PostosController outra = abrirPostos();
		outra.findViewById(R.id.btnFavoritos).performClick();
		assertEquals("Posto Sé", texto(linha(outra.findViewById(R.id.recyclerPostos), 0), R.id.nomePostoParticipante));
	}

	@Test
	public void permissaoNegadaNaoBuscaPostos() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		PostosController tela = Robolectric.buildActivity(PostosController.class).setup().get();
		Intent pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("PEDIDO " + pedido);
	}

	private static PostosController abrirPostos() {
		PostosController tela = Robolectric.buildActivity(PostosController.class).setup().get();
		RecyclerView lista = tela.findViewById(R.id.recyclerPostos);
		Apoio.esperar(() -> lista.getChildCount() > 0);
		return tela;
	}

	private static View linha(RecyclerView lista, int posicao) {
		lista.scrollToPosition(posicao);
		Apoio.esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
		return lista.findViewHolderForAdapterPosition(posicao).itemView;
	}

	private static ViewGroup mapa(PostosController tela) {
		return (ViewGroup) tela.getSupportFragmentManager().findFragmentById(R.id.fragmentMaps).getView();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
