/*
 * Hosts the app's bottom tab bar. setTabs builds five tabs through addTab, each one launching its
 * own activity and showing an inflated indicator view, and a tab-change listener then moves the
 * selection marker and sets the status bar colour. onCreate also schedules the one-time tutorial
 * and reports the access to the server. Each onResume may jump to the rewards tab, runs any push
 * payload carried in the launching intent on a worker thread, refreshes the notification dot and
 * may raise a local welcome notification. The tabHost field is assigned inside addTab, so setTabs
 * must run before anything else touches it.
 */
package app.beldeno.menu;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.CarteiraController;
import app.beldeno.menu.conta.ContaController;
import app.beldeno.menu.home.HomeController;
import app.beldeno.menu.postos.PostosController;
import app.beldeno.menu.resgates.ResgatesController;
import app.beldeno.model.Usuario;
import app.beldeno.notificacoespush.Notificacao;
import app.beldeno.notificacoespush.NotificacaoUtil;
import app.beldeno.notificacoespush.PushUtil;
import app.beldeno.tutorial.TutorialController;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.UsuarioService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.io.Serializable;
import java.util.Date;

public class MainTabBarHome  extends TabActivity {


	/**
	 * Indexes follow the order of the addTab calls in setTabs, so they serve both as arguments to
	 * setCurrentTab and as child positions in the TabWidget.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_POSTOS = 1;
	public static final int TAB_CARTEIRA = 2;
	public static final int TAB_RESGATES = 3;
	public static final int TAB_USUARIO = 4;
	public static final int TAB_CUPONS = 5;
	/**
	 * Assigned by addTab and null until setTabs has run.
	 */
	private TabHost tabHost;
	/**
	 * Created on the main thread in each onResume and handed to PushUtil, which is called from a
	 * worker thread.
	 */
	private Handler handler;

	private boolean possuiNotificacoesNaoLidas;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_bar_home);

		// Must come before the listener below, because setTabs is what assigns tabHost.
		setTabs();

		// Captured as final so that the anonymous listener can use it.
		final Window window = getWindow();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {

				// The tabId string is ignored; the switch and the indicator update both work from
				// the numeric index.
				int currentTab = tabHost.getCurrentTab();
				updateTabSelected(currentTab);

				// The boolean passed to Util.setStatusBarColor is true for the light colours
				// (branco, cinza_fundo) and false for preto and azul.
				switch (currentTab){
					case TAB_HOME:
						Util.setStatusBarColor(window, MainTabBarHome.this, R.color.preto, false);
						break;
					case TAB_POSTOS:
						Util.setStatusBarColor(window, MainTabBarHome.this, R.color.branco, true);
						break;
					case TAB_RESGATES:
						Util.setStatusBarColor(window, MainTabBarHome.this, R.color.azul, false);
						Log.d("1234", "On change para tab resgates");
						break;
					case TAB_USUARIO:
						Util.setStatusBarColor(window, MainTabBarHome.this, R.color.branco, true);
						break;
					case TAB_CARTEIRA:
						Util.setStatusBarColor(window, MainTabBarHome.this, R.color.cinza_fundo, true);
						break;
					case TAB_CUPONS:
						Util.setStatusBarColor(window, MainTabBarHome.this, R.color.branco, true);
						break;
				}

			}
		});


		//mantemos o teclado oculto ao abrir a tela
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//exibimos o tutorial para o usuario uma unica vez
		exibeTour();

		//registramos acesso do usuário para estatísticas
		registrarAcesso();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the tab is switched, so a later resume does not switch again.
		if (UsuarioManager.isAbrirResgates()) {
			UsuarioManager.setAbrirResgates(false);
			tabHost.setCurrentTab(TAB_RESGATES);
		}

		handler = new Handler();
		// The push payload is read on a worker thread, and receivePushNotification clears the
		// intent extra after acting on it, so a later resume does not repeat the same action.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				receivePushNotification();

			}
		});
		thread.start();


		// Both checks run on every resume, so the dot and the welcome notice pick up state that
		// changed while the screen was hidden.
		verificaNotificacoesNaoLidas();

		verificaNotificacaoGanhouPremioCadastro();
	}

	/**
	 * Verifica se foi o primeiro acesso base local que possuia status ganhou premio cadastro,
	 * se encontrar exibe uma notificação local que em premio nos resgates
	 */
	private void verificaNotificacaoGanhouPremioCadastro() {
		// This fires only once the tour is recorded as shown. The flag is saved as false before
		// the notification is built, so a failure below does not cause a retry on the next resume.
		Usuario usuario = UsuarioManager.recuperarUsuarioLogado(this);
		if (usuario != null && usuario.isGanhouPremioPrimeiroCadastro() &&
				UsuarioManager.exibiuTour(this)) {

			usuario.setGanhouPremioPrimeiroCadastro(false);
			UsuarioManager.salvarUsuarioBaseLocal(usuario, this);

			// The same action string, abrir_resgates, is stored on the saved notification and
			// passed to the local notification.
			Notificacao notificacao = new Notificacao();
			notificacao.setAcao("abrir_resgates");
			notificacao.setTitle("Bem vindo!");
			notificacao.setMensagem("Deixamos uma surpresa para você 🎁 🎁 Confira na tela \"meus resgates\".");
			notificacao.setDataRecebimento(new Date());

			try {

				// An exception here is only printed, and by this point the user flag has already
				// been cleared.
				NotificacaoUtil.showLocalNotification(this, notificacao.getTitle(),
						notificacao.getMensagem(), "abrir_resgates");
				NotificacaoManager.salvarNotificacao(notificacao, this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Responsavel por exibir em tela cheia um tutorial sobre o sistema, o mesmo é executado
	 * uma unica vez, durante a primeira entrada do usuario no app
	 */
	private void exibeTour(){


		// The runnable waits 1000 ms after onCreate, and the first-access check is made when it
		// fires, not when it is scheduled.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if(UsuarioManager.isPrimeiroAcesso(MainTabBarHome.this)){
					Intent it = new Intent(MainTabBarHome.this, TutorialController.class);
					startActivity(it);
				}
			}
		}, 1000);

	}

	/**
	 * Responsavel por exibir o indicador somente na opção do menu selecionada
	 * @param tabSelected, indica qual opção do menu está sendo selecionada
	 */
	private void updateTabSelected(int tabSelected) {


		//Home
		ConstraintLayout indicadorHome = getTabWidget().getChildAt(TAB_HOME).
				findViewById(R.id.indicador_menu);

		// Each indicator view inflated in addTab has its own indicador_menu. Only the selected
		// index becomes VISIBLE; the others become INVISIBLE, which keeps their layout space.
		if (tabSelected == TAB_HOME) {
			indicadorHome.setVisibility(View.VISIBLE);
		}else{
			indicadorHome.setVisibility(View.INVISIBLE);
		}


		//Postos
		ConstraintLayout indicadorPostos = getTabWidget().getChildAt(TAB_POSTOS).
				findViewById(R.id.indicador_menu);

		if (tabSelected == TAB_POSTOS) {
			indicadorPostos.setVisibility(View.VISIBLE);
		} else {
			indicadorPostos.setVisibility(View.INVISIBLE);
		}


		//Carteira
		ConstraintLayout indicadorCarteira = getTabWidget().getChildAt(TAB_CARTEIRA).
				findViewById(R.id.indicador_menu);

		if (tabSelected == TAB_CARTEIRA) {
			indicadorCarteira.setVisibility(View.VISIBLE);
		} else {
			indicadorCarteira.setVisibility(View.INVISIBLE);
		}


		//Resgates
		ConstraintLayout indicadorResgates = getTabWidget().getChildAt(TAB_RESGATES).
				findViewById(R.id.indicador_menu);

		if (tabSelected == TAB_RESGATES) {
			indicadorResgates.setVisibility(View.VISIBLE);
		} else {
			indicadorResgates.setVisibility(View.INVISIBLE);
		}



		//Conta
		ConstraintLayout indicadorConta = getTabWidget().getChildAt(TAB_USUARIO).
				findViewById(R.id.indicador_menu);

		if (tabSelected == TAB_USUARIO) {
			indicadorConta.setVisibility(View.VISIBLE);
		} else {
			indicadorConta.setVisibility(View.INVISIBLE);
		}


		//Cupons
		ConstraintLayout indicadorCupons = getTabWidget().getChildAt(TAB_USUARIO).
				findViewById(R.id.indicador_menu);

		if (tabSelected == TAB_USUARIO) {
			indicadorCupons.setVisibility(View.VISIBLE);
		} else {
			indicadorCupons.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the com.parse.Data extra as a JSON string, converts it to a Notificacao and lets
	 * PushUtil carry out its action with this activity, the handler and the tab host. Called from
	 * the worker thread started in onResume. A null parse result or an exception skips the
	 * clearing step.
	 */
	private void receivePushNotification() {
		Intent intent = getIntent();
		if (intent.hasExtra("com.parse.Data")) {

			try {

				// After the clearing below, the key remains with a null value, so hasExtra still
				// passes on later calls and this cast then receives null.
				String json = (String) intent.getSerializableExtra("com.parse.Data");
				Notificacao notificacao = (Notificacao) RestUtil.jsonParaObjeto(json, Notificacao.class);
				if (notificacao != null) {

					PushUtil pushUtil = new PushUtil(notificacao, MainTabBarHome.this, handler, MainTabBarHome.this, tabHost);
					pushUtil.executaAction();

					//limpamos os dados para que a ação não seja executada novamente
					intent.putExtra("com.parse.Data", (Serializable) null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Verifica se possuimos notificações não lidas, se exibe a bolinha na tela
	 */
	private void verificaNotificacoesNaoLidas(){

		// Created on the main thread so that the worker's result can be applied to the views here.
		final Handler handler = new Handler();

		Thread threadPushLidas = new Thread(new Runnable() {
			@Override
			public void run() {
				// The unread query runs off the main thread, and only the view update is posted
				// back.
				final boolean possuiNaoLidas = NotificacaoManager.possuiNaoLidas(MainTabBarHome.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The dot lives in the indicator view of the Conta tab, at TAB_USUARIO.
						ConstraintLayout bolinha = (ConstraintLayout) getTabWidget()
								.getChildAt(TAB_USUARIO)
								.findViewById(R.id.bolinhaNotificacaoMenu);


						// A cupom notification forces the dot on even when nothing is unread,
						// because the check below runs after this one.
						if(possuiNaoLidas){
							bolinha.setVisibility(View.VISIBLE);
						}else{
							bolinha.setVisibility(View.INVISIBLE);
						}

						//se possuirmos alguma notificação que é um cupom, nos exibimos a bolinha
						if (NotificacaoManager.isNotificacaoCupom(MainTabBarHome.this)) {
							bolinha.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
		threadPushLidas.start();

	}

	/**
	 * Registramos o acesso do usuario no servidor
	 */
	private void registrarAcesso(){

		Usuario usuarioLogado = UsuarioManager.recuperarUsuarioLogado(this);

		if(usuarioLogado != null){

			// The request is built from the stored user's id alone.
			Usuario usuario = new Usuario(usuarioLogado.getId());

			//fazemos a requisição do usuario para o servidor
			UsuarioService usuarioService = new UsuarioService(new Handler());
			// The server result is only logged, and a failed registration is not retried.
			usuarioService.registrarAcesso(usuario, new Service.ServiceListener() {
				@Override
				public void onSucess(Object o) {
					if(o instanceof  MensagemResposta){
						Log.e("REGISTRO DE ACESSO", ((MensagemResposta)o).getMensagem());
					}
				}

				@Override
				public void onConnectionError() {
					Log.e("REGISTRO DE ACESSO", "Falha ao registrar acesso");
				}
		    });

		}

	}

	/**
	 * The tab order here defines the TAB_* indexes. The black status bar for Home is set directly
	 * because the change listener is attached only after setTabs returns.
	 */
	private void setTabs(){

		//resources de cada botão do menu inferior
		addTab("Home", R.drawable.tab_home, HomeController.class);
		addTab("Postos", R.drawable.tab_postos, PostosController.class);
		addTab("Prêmios", R.drawable.tab_premios, CarteiraController.class);
		addTab("Resgates", R.drawable.tab_historico, ResgatesController.class);
		addTab("Conta", R.drawable.tab_conta, ContaController.class);

		tabHost.setCurrentTab(TAB_HOME);
		Util.setStatusBarColor(getWindow(), this, R.color.preto, false);
	}

	/**
	 * Builds one tab. Its tag is "tab" plus the label, its content is an intent for the given
	 * activity class, and its indicator is a new main_tab_indicator_home view carrying the given
	 * icon.
	 */
	private void addTab(String label, int drawableId, Class<?> controller) {

		// Stores the activity's TabHost, which the rest of the class uses.
		tabHost = getTabHost();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + label);

		// TabSpec setContent
		Intent intent = new Intent(this, controller);

		// Inflate o botão do menu.
		View tabIndicator = LayoutInflater.from(this).
				inflate(R.layout.main_tab_indicator_home, getTabWidget(), false);

		// icon do botão
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		ConstraintLayout indicadorMenu = (ConstraintLayout) tabIndicator.findViewById(R.id.indicador_menu);

		//nenhum item esta selecionado por padrão, for menu da home que é o primeiro a ser exibido.
		if(!label.equalsIgnoreCase("Home")){
			// The comparison ignores case, so only the Home tab starts with its marker visible,
			// matching the initial TAB_HOME selection.
			indicadorMenu.setVisibility(View.INVISIBLE);
		}

		tabSpec.setIndicator(tabIndicator);
		tabSpec.setContent(intent);
		// Removes the dividers between tab buttons; this is repeated for every tab added.
		tabHost.getTabWidget().setDividerDrawable(null);
		//adiciona ou nova tab ao tabhost
		tabHost.addTab(tabSpec);
	}

}
