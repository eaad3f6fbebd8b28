/*
 * Exercises the station screens under Robolectric: the paged nearby list and its map, the
 * favourites filter, station details, route intents, location permission handling, and the release
 * of location listeners on destroy. abrirPostos opens the tab bar, selects the stations tab and
 * waits for rows. linha scrolls to a position and waits for its holder. mapa returns the map
 * fragment's view, whose children stand for markers plus any open info window. Station names,
 * distances and counts are the values the backend returns for the user registered in preparar.
 */
package app.beldeno.postos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;

import java.util.ArrayList;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowToast;

import app.beldeno.Apoio;
import app.beldeno.R;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.menu.postos.PostoAdapter;
import app.beldeno.menu.postos.PostoDetalhesController;
import app.beldeno.menu.postos.PostosController;
import app.beldeno.menu.postos.indicacoes.IndicacaoPostosController;
import app.beldeno.model.Endereco;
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
		// Distances use a comma as the decimal separator, with one decimal place.
		assertEquals("0,6", texto(linha, R.id.distanciaPostoParticipante));
		assertEquals("2", texto(linha, R.id.premios_item_posto));
		// The first page loads twenty stations and the map shows one child per station.
		assertEquals(20, mapa(tela).getChildCount());
		assertEquals("0,6 km", mapa(tela).getChildAt(0).getContentDescription());

		// Scrolling to the twentieth row, the last of the first page, triggers the next page. That
		// page adds one station plus a trailing row: 22 items, of which 21 are map children.
		lista.scrollToPosition(19);
		Apoio.esperar(() -> lista.getAdapter().getItemCount() == 22);
		assertEquals(21, mapa(tela).getChildCount());

		// Favouriting the first station and switching to favourites leaves that station plus the
		// trailing row (2 items), with a single marker.
		linha(lista, 0).findViewById(R.id.btn_favorito_item_posto).performClick();
		tela.findViewById(R.id.btnFavoritos).performClick();
		assertEquals("Posto Sé", texto(linha(lista, 0), R.id.nomePostoParticipante));
		assertEquals(2, lista.getAdapter().getItemCount());
		assertEquals(1, mapa(tela).getChildCount());

		// Clicking the marker adds a second child, the info window, which shows the distance.
		mapa(tela).getChildAt(0).performClick();
		TextView janela = (TextView) mapa(tela).getChildAt(1);
		assertEquals("0,6 km", janela.getText().toString());
		// Clicking the info window opens the details with the station and its favourite flag.
		janela.performClick();
		Intent detalhes = shadowOf(tela).getNextStartedActivity();
		assertEquals(PostoDetalhesController.class.getName(), detalhes.getComponent().getClassName());
		assertEquals("Posto Sé", ((Posto) detalhes.getSerializableExtra("posto")).getNomeFantasia());
		assertTrue(detalhes.getBooleanExtra("favorito", false));

		tela.findViewById(R.id.btnPostosProximosSmall).performClick();
		// Row 21 is the trailing row, and it opens the recommendation screen instead of station
		// details.
		linha(lista, 21).performClick();
		assertEquals(IndicacaoPostosController.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

		// A second tab bar still lists the station as a favourite, so the favourite outlives the
		// screen that set it.
		PostosController outra = abrirPostos();
		outra.findViewById(R.id.btnFavoritos).performClick();
		assertEquals("Posto Sé", texto(linha(outra.findViewById(R.id.recyclerPostos), 0), R.id.nomePostoParticipante));
	}

	@Test
	public void permissaoNegadaNaoBuscaPostos() {
		// Permissions are denied before the activity is built, so the request is answered by
		// Dexter's activity through negarPermissao.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		PostosController tela = Robolectric.buildActivity(PostosController.class).setup().get();
		negarPermissao();
		TextView vazio = tela.findViewById(R.id.textEmpty);
		assertEquals("Você precisa dar as permissões de acesso a sua localização para exibir-mos os postos mais próximos.", vazio.getText().toString());
		assertEquals(View.VISIBLE, vazio.getVisibility());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Precisamos da sua localização para exibir os postos mais próximos. Você pode dar acesso através das configurações.", shadowOf(dialogo).getMessage().toString());
		// The condition only becomes true after two seconds of wall-clock time, which leaves room
		// for any fetch to run. A null adapter means the list was never filled.
		long fim = System.currentTimeMillis() + 2000;
		Apoio.esperar(() -> System.currentTimeMillis() > fim);
		assertNull(((RecyclerView) tela.findViewById(R.id.recyclerPostos)).getAdapter());
	}

	@Test
	public void detalhesRotaPremiosEFavoritoDeVolta() {
		PostosController tela = abrirPostos();
		RecyclerView lista = tela.findViewById(R.id.recyclerPostos);
		linha(lista, 2).performClick();
		// The request code and intent are kept so the details' result can be fed back to the list
		// at the end.
		ShadowActivity.IntentForResult aberta = shadowOf(tela).getNextStartedActivityForResult();
		PostoDetalhesController detalhes = Robolectric.buildActivity(PostoDetalhesController.class, aberta.intent).setup().get();
		assertDetalhes(detalhes);

		detalhes.findViewById(R.id.btnRotaDetalhesPosto).performClick();
		// With no navigation app installed, the route opens a maps URL from the current position
		// (saddr) to the station (daddr).
		assertEquals("http://maps.google.com/maps?saddr=-23.5505,-46.6333&daddr=-23.5614,-46.6559", shadowOf(detalhes).getNextStartedActivity().getDataString());

		detalhes.findViewById(R.id.btnVerPremiosDetalhesPosto).performClick();
		Intent intentPremios = shadowOf(detalhes).getNextStartedActivity();
		assertEquals("Posto Paulista", ((Posto) intentPremios.getSerializableExtra("posto")).getNomeFantasia());
		PremiosController premios = Robolectric.buildActivity(PremiosController.class, intentPremios).setup().get();
		premios.findViewById(R.id.btnAbrePosto).performClick();
		// The prizes screen reopens the station through a new intent. The details are loaded
		// asynchronously, hence the wait for the title before the same checks are made.
		PostoDetalhesController porId = Robolectric.buildActivity(PostoDetalhesController.class, shadowOf(premios).getNextStartedActivity()).setup().get();
		Apoio.esperar(() -> texto(porId.getWindow().getDecorView(), R.id.tituloDetalhesPosto).length() > 0);
		assertDetalhes(porId);

		detalhes.findViewById(R.id.btnFavoritarDetalhesPosto).performClick();
		detalhes.findViewById(R.id.btnFecharDetalhesPosto).performClick();
		assertTrue(detalhes.isFinishing());
		// The finished details' result is delivered by hand. The list then shows the newly
		// favourited station first among favourites.
		shadowOf(tela).callOnActivityResult(aberta.requestCode, shadowOf(detalhes).getResultCode(), shadowOf(detalhes).getResultIntent());
		tela.findViewById(R.id.btnFavoritos).performClick();
		assertEquals("Posto Paulista", texto(linha(lista, 0), R.id.nomePostoParticipante));
	}

	@Test
	public void rotaPeloWazeOuAvisoSemLocalizacao() {
		PackageInfo waze = new PackageInfo();
		waze.packageName = "com.waze";
		// Registering a package under that name switches the route to the navigation app's link.
		// The station name is URL-encoded (space as %20) and the station's coordinates are used.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(waze);
		PostoDetalhesController detalhes = abrirDetalhes();
		detalhes.findViewById(R.id.btnRotaDetalhesPosto).performClick();
		assertEquals("https://waze.com/ul?q=Posto%20Paulista&ll=-23.5614,-46.6559&navigate=yes", shadowOf(detalhes).getNextStartedActivity().getDataString());

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, no route activity starts and an alert asks the user to enable
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		detalhes = abrirDetalhes();
		detalhes.findViewById(R.id.btnRotaDetalhesPosto).performClick();
		assertNull(shadowOf(detalhes).getNextStartedActivity());
		Dialog alerta = ShadowDialog.getLatestDialog();
		assertTrue(alerta.isShowing());
		assertEquals("O aplicativo precisa de sua localização. Vá para os ajustes de seu celular para ativá-la!", ((TextView) alerta.findViewById(R.id.descricaoCustonAlert)).getText().toString());
	}

	@Test
	public void localizacaoPeloGpsComARedeDesligada() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(-23.5505);
		gps.setLongitude(-46.6333);
		// With the network provider off and GPS on, the simulated fix is the position used both
		// for the 2,6 distance and for the route's start.
		shadowOf(lm).simulateLocation(gps);
		PostoDetalhesController detalhes = abrirDetalhes();
		assertEquals("2,6", texto(detalhes.getWindow().getDecorView(), R.id.distanciaDetalhesPosto));
		detalhes.findViewById(R.id.btnRotaDetalhesPosto).performClick();
		assertEquals("http://maps.google.com/maps?saddr=-23.5505,-46.6333&daddr=-23.5614,-46.6559", shadowOf(detalhes).getNextStartedActivity().getDataString());
	}

	@Test
	public void localizacaoLiberadaAoFecharAsTelas() {
		ActivityController<PostosController> postos = Robolectric.buildActivity(PostosController.class).setup();
		LocationManager lmPostos = (LocationManager) postos.get().getSystemService(Context.LOCATION_SERVICE);
		// Both screens register location listeners while running, and must leave none after
		// destroy.
		assertFalse(shadowOf(lmPostos).getLocationUpdateListeners().isEmpty());
		postos.pause().stop().destroy();
		assertTrue(shadowOf(lmPostos).getLocationUpdateListeners().isEmpty());

		Posto posto = new Posto(3L);
		posto.setEndereco(new Endereco());
		// Details can also be opened from a station passed as an extra with an empty address,
		// instead of from an id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostoDetalhesController.class).putExtra("posto", posto);
		ActivityController<PostoDetalhesController> detalhes = Robolectric.buildActivity(PostoDetalhesController.class, intent).setup();
		LocationManager lmDetalhes = (LocationManager) detalhes.get().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lmDetalhes).getLocationUpdateListeners().isEmpty());
		detalhes.pause().stop().destroy();
		assertTrue(shadowOf(lmDetalhes).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void linhaReusadaSemCoordenadasNaoMostraADistanciaAnterior() {
		Context app = RuntimeEnvironment.getApplication();
		Posto comCoordenadas = new Posto(3L), semCoordenadas = new Posto(4L);
		comCoordenadas.setEndereco(new Endereco());
		comCoordenadas.getEndereco().setLatitude(-23.5614);
		comCoordenadas.getEndereco().setLongitude(-46.6559);
		semCoordenadas.setEndereco(new Endereco());
		Location local = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// The adapter is built directly with the last known network location so a single holder
		// can be bound twice.
		PostoAdapter adapter = new PostoAdapter(Arrays.asList(comCoordenadas, semCoordenadas), new ArrayList<>(), PostoAdapter.LISTA_NORMAL, local, app, null);
		RecyclerView.ViewHolder linha = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
		adapter.onBindViewHolder(linha, 0);
		assertEquals("2,6", texto(linha.itemView, R.id.distanciaPostoParticipante));
		adapter.onBindViewHolder(linha, 1);
		// Binding the station without coordinates into the same holder must empty the distance
		// text, not keep "2,6" from the previous bind.
		assertEquals("", texto(linha.itemView, R.id.distanciaPostoParticipante));
	}

	@Test
	public void favoritoDesfeitoSemServidor() {
		PostosController tela = abrirPostos();
		RecyclerView lista = tela.findViewById(R.id.recyclerPostos);
		ImageButton estrela = linha(lista, 0).findViewById(R.id.btn_favorito_item_posto);
		// The click and the wait for the error toast both run inside semServidor, so the favourite
		// request fails to connect.
		semServidor(() -> {
			estrela.performClick();
			Apoio.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		assertEquals("Ocorreu uma falha ao se conectar com o servidor, tente novamente.", ShadowToast.getTextOfLatestToast());
		ImageButton depois = linha(lista, 0).findViewById(R.id.btn_favorito_item_posto);
		// After the failure, the star falls back to the unselected drawable and the favourites
		// list stays empty.
		assertEquals(R.drawable.ic_estrela, shadowOf(depois.getDrawable()).getCreatedFromResId());
		tela.findViewById(R.id.btnFavoritos).performClick();
		assertEquals(View.VISIBLE, tela.findViewById(R.id.frameEmptyFavoritos).getVisibility());
	}

	private static PostoDetalhesController abrirDetalhes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostoDetalhesController.class).putExtra("idPosto", 3L);
		PostoDetalhesController detalhes = Robolectric.buildActivity(PostoDetalhesController.class, intent).setup().get();
		// Details opened by id load asynchronously, so callers get the screen only once the title
		// is filled.
		Apoio.esperar(() -> texto(detalhes.getWindow().getDecorView(), R.id.tituloDetalhesPosto).length() > 0);
		return detalhes;
	}

	/**
	 * Both routes into the details of the same station must show the same values.
	 */
	private static void assertDetalhes(PostoDetalhesController detalhes) {
		View v = detalhes.getWindow().getDecorView();
		assertEquals("Posto Paulista", texto(v, R.id.tituloDetalhesPosto));
		assertEquals("Avenida Paulista, 1500, Bela Vista, São Paulo", texto(v, R.id.enderecoDetalhesPosto));
		assertEquals("2,6", texto(v, R.id.distanciaDetalhesPosto));
		assertEquals("0", texto(v, R.id.pontuacaoDetalhesPosto));
		assertEquals("1", texto(v, R.id.premiosDetalhesPosto));
	}

	/** Runs the action while the app's HTTPS requests go through a proxy address where nothing listens. */
	private static void semServidor(Runnable acao) {
		System.setProperty("https.proxyHost", "127.0.0.13");
		System.setProperty("https.proxyPort", "9");
		try {
			acao.run();
		} finally {
			// Clearing the properties in finally keeps the proxy from leaking into later requests,
			// even when the action throws.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** Answers the permission request that Dexter's own activity makes with a denial. */
	private static void negarPermissao() {
		// Dexter starts its own activity from the application, so the request is taken from the
		// application's started intents.
		Intent pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, pedido).setup().get();
		String[] permissoes = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
		// -1 is PackageManager.PERMISSION_DENIED, given once for each of the two requested
		// location permissions.
		dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, permissoes, new int[] {-1, -1});
	}

	/** The Postos tab, as the tab bar starts it. */
	private static PostosController abrirPostos() {
		MainTabBarHome tabBar = Robolectric.buildActivity(MainTabBarHome.class).setup().get();
		tabBar.getTabWidget().getChildTabViewAt(MainTabBarHome.TAB_POSTOS).performClick();
		// The tab bar hosts each tab as an embedded activity, reached through its
		// LocalActivityManager.
		PostosController tela = (PostosController) tabBar.getLocalActivityManager().getCurrentActivity();
		RecyclerView lista = tela.findViewById(R.id.recyclerPostos);
		Apoio.esperar(() -> lista.getChildCount() > 0);
		return tela;
	}

	private static View linha(RecyclerView lista, int posicao) {
		lista.scrollToPosition(posicao);
		// RecyclerView only has holders for laid-out positions, hence the scroll and the wait
		// before the lookup.
		Apoio.esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
		return lista.findViewHolderForAdapterPosition(posicao).itemView;
	}

	private static ViewGroup mapa(PostosController tela) {
		return (ViewGroup) tela.getSupportFragmentManager().findFragmentById(R.id.fragmentMaps).getView();
	}

	private static String texto(View v, int id) {
		// Throws ClassCastException if the id does not belong to a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
