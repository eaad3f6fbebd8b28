/*
 * Robolectric tests of the app's launch routing: each test clears the in-memory user, starts
 * whatever activity the manifest declares as launcher, waits until it is finishing and checks the
 * intent it started next. Depending on whether a user is registered and has interests, the next
 * screen is the welcome controller, the tab bar on its home tab, or the interests step, and a push
 * payload given to the launcher should reach the tab bar but not the interests step.
 */
package app.beldeno.splash;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.beldeno.Apoio;
import app.beldeno.cadastro.AberturaInteressesController;
import app.beldeno.login.InicialController;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.menu.home.HomeController;
import app.beldeno.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher activity that the manifest names, and where it routes. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Before
	public void preparar() throws Exception {
		Apoio.dispositivo();
		// Clearing the user and the complete-registration flag through UsuarioManager's static
		// setters keeps one test's login state from carrying into the next.
		UsuarioManager.setUsuario(null);
		UsuarioManager.setCompletarCadastro(false);
	}

	/** Starts the launcher as Android does (MAIN/LAUNCHER from the manifest) and returns what it starts. */
	private static Intent iniciar(String push) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launch intent from the package manager, rather than naming the splash
		// class, also checks the manifest's launcher entry.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (push != null) intent.putExtra("com.parse.Data", push);
		// Class.forName starts whichever class the manifest names, and asSubclass fails at once if
		// that class is not an Activity.
		Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// The next started activity is read only once the splash is finishing, so a route chosen
		// after setup() returns is still seen.
		Apoio.esperar(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void semUsuarioMostraBoasVindasEImportaBanco() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(InicialController.class.getName(), iniciar(null).getComponent().getClassName());
		// With no user, the launcher also prepares the local database: the database preference
		// flag is set and beldeno.db is non-empty on disk.
		assertTrue(Util.getBooleanFromPreferences(app, "database"));
		assertTrue(new File(app.getDatabasePath("beldeno.db").getPath()).length() > 0);
	}

	@Test
	public void usuarioComInteressesAbreAbaHome() throws Exception {
		Apoio.cadastrarUsuario(true);
		// Clearing the in-memory user after registering means the launcher has to find the user by
		// itself.
		UsuarioManager.setUsuario(null);
		Intent proxima = iniciar(null);
		assertEquals(MainTabBarHome.class.getName(), proxima.getComponent().getClassName());
		TabActivity tabs = Robolectric.buildActivity(MainTabBarHome.class, proxima).setup().get();
		// The assertions wait until the tab host has a current child activity.
		Apoio.esperar(() -> tabs.getLocalActivityManager().getCurrentActivity() != null);
		assertEquals(MainTabBarHome.TAB_HOME, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof HomeController);
	}

	@Test
	public void pushSegueParaOHome() throws Exception {
		Apoio.cadastrarUsuario(true);
		Intent proxima = iniciar("{\"acao\":\"abrir_resgates\"}");
		assertEquals(MainTabBarHome.class.getName(), proxima.getComponent().getClassName());
		assertEquals("{\"acao\":\"abrir_resgates\"}", proxima.getStringExtra("com.parse.Data"));
	}

	@Test
	public void usuarioSemInteressesCompletaCadastro() throws Exception {
		Apoio.cadastrarUsuario(false);
		Intent proxima = iniciar("{}");
		assertEquals(AberturaInteressesController.class.getName(), proxima.getComponent().getClassName());
		// When registration must be completed, the push payload is dropped, the completion flag is
		// set, and the current user has an id.
		assertFalse(proxima.hasExtra("com.parse.Data"));
		assertTrue(UsuarioManager.isCompletarCadastro());
		assertTrue(UsuarioManager.getUsuario().getId() != null);
	}
}
