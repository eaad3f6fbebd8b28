package app.beldeno;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.beldeno.bd.SQLiteHelper;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Interesse;
import app.beldeno.model.InteresseUsuario;
import app.beldeno.model.TipoUsuario;
import app.beldeno.model.Usuario;
import app.beldeno.webservice.resources.UsuarioService;
import app.beldeno.webservice.util.Service;
import host.AppStart;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the emulated device, the main looper run until a condition holds, users on the stand-in backend. */
public final class Apoio {

	public static final String SENHA = "123456";

	/** The device as the start gives it (camera, location, permissions, backend reachable); fresh database state. */
	public static void dispositivo() throws Exception {
		SQLiteHelper.database = null;
		AppStart.dispositivo();
	}

	/** Runs the main looper, with its clock, until the condition holds, while background work comes back to it. */
	public static void esperar(BooleanSupplier condicao) {
		long fim = System.currentTimeMillis() + 20000;
		while (!condicao.getAsBoolean()) {
			if (System.currentTimeMillis() > fim) throw new AssertionError("a condição não foi atingida");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger's tap on the middle of the view as it is laid out, given to its window: it misses a view that is hidden or has no size. */
	public static void tocar(View v) {
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) throw new AssertionError("o botão não pode ser tocado");
		int[] p = new int[2];
		v.getLocationInWindow(p);
		float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A valid CPF, masked, not used before. */
	public static String novoCpf() {
		int[] d = new int[11];
		Random r = new Random();
		for (int i = 0; i < 9; i++) d[i] = r.nextInt(10);
		for (int n = 9; n < 11; n++) {
			int s = 0;
			for (int i = 0; i < n; i++) s += d[i] * (n + 1 - i);
			d[n] = (s * 10 % 11) % 10;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 11; i++) b.append(i == 3 || i == 6 ? "." : i == 9 ? "-" : "").append(d[i]);
		return b.toString();
	}

	/** A user registered on the stand-in backend (with interests or without), stored as the logged-in user. */
	public static Usuario cadastrarUsuario(boolean comInteresses) {
		Usuario usuario = new Usuario();
		usuario.setNome("Maria Teste");
		usuario.setCpf(novoCpf());
		usuario.setEmail("maria@exemplo.com");
		usuario.setSenha(SENHA);
		TipoUsuario tipo = new TipoUsuario();
		tipo.setCodigo(TipoUsuario.COMUM);
		usuario.setTipoUsuario(tipo);
		if (comInteresses) {
			usuario.setInteresses(new ArrayList<InteresseUsuario>());
			for (long id = 1; id <= 4; id++) {
				Interesse interesse = new Interesse();
				interesse.setId(id);
				InteresseUsuario iu = new InteresseUsuario();
				iu.setInteresse(interesse);
				usuario.getInteresses().add(iu);
			}
		}
		AtomicReference<Object> resposta = new AtomicReference<>();
		new UsuarioService(new Handler(Looper.getMainLooper())).criarOuAtualizar(usuario, new Service.ServiceListener() {
			public void onSucess(Object o) { resposta.set(o); }
			public void onConnectionError() { resposta.set("erro de conexão"); }
		});
		esperar(() -> resposta.get() != null);
		Usuario salvo = (Usuario) resposta.get();
		salvo.setSenha(SENHA);
		UsuarioManager.salvarUsuarioBaseLocal(salvo, org.robolectric.RuntimeEnvironment.getApplication());
		UsuarioManager.setUsuario(salvo);
		return salvo;
	}
}
