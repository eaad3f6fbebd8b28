/*
 * Drives the home screen: a greeting, the user's point balance, badge dots for unread
 * notifications and active coupons, and a bottom sheet listing publications that loads one page at
 * a time. onCreate binds the views, sets up the filter and asks for the first page. onResume
 * refreshes the badges and the balance. Each service reply comes back through a listener whose
 * callbacks update shared fields: firstLoad and isLoading steer the paged list, and atualizarSaldo
 * stays true until the balance has been read once. Tapping a list item opens a link, a prize
 * screen or a detail screen, and an edited publication sent back from the detail screen replaces
 * its list entry.
 */
package app.beldeno.menu.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.NotificacaoManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.menu.conta.centralnotificacoes.CentralNotificacoesController;
import app.beldeno.menu.conta.cupons.CuponsController;
import app.beldeno.menu.conta.extrato.ExtratoPontuacaoController;
import app.beldeno.menu.home.publicacoes.PublicacaoAdapter;
import app.beldeno.menu.home.publicacoes.PublicacaoDetalhesController;
import app.beldeno.model.Publicacao;
import app.beldeno.model.Usuario;
import app.beldeno.scanner.ScannerController;
import app.beldeno.util.ModoNoturnoUtil;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroPublicacoes;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaPromocoesUsuario;
import app.beldeno.webservice.model.RespostaPublicacoes;
import app.beldeno.webservice.model.RespostaSaldo;
import app.beldeno.webservice.resources.CupomService;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.resources.PublicacaoService;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class HomeController extends AppCompatActivity implements CustomRecyclerViewListener {

    /**
     * Request code for the detail screen, so onActivityResult can tell that screen's results
     * apart.
     */
    public static final int REQUEST_ABRIR_PUBLICACAO = 1;
    private TextView textPontuacao, textBoasVindas, emptyText;
    private ImageView imgBolinhaNotificacoes, imgBolinhaCupons, bgModoNoturno;
    private LottieAnimationView imgLoadingSaldo, swipeUp;
    private RecyclerView recyclerPublicacoes;
    private ShimmerFrameLayout shimmerPublicacoes;
    private ConstraintLayout frameSeguirInstagram, frameEmpty;
    private BottomSheetBehavior viewPublicacoes;
    private PublicacaoAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<Publicacao> publicacoes;
    private View bottomSheet;
    private static final String KEY_STATUS_SEGUINDO_INSTAGRAM = "seguindoInstagram";

    //dados (filtro) publicacoes
    private boolean atualizarSaldo = true;
    /**
     * Paging state for the publications request: current page, page size and whether the last page
     * has been reached. It is built in initFiltro and changed by loadMore and
     * onResultCarregarDados.
     */
    private FiltroPublicacoes filtro;
    /**
     * Chooses the loader: the full-area shimmer while true, the adapter's footer spinner once the
     * first reply or error has come in.
     */
    private boolean firstLoad = true;
    /**
     * Set while a page request is in flight, so onBottomReached does not start a second request
     * for the same page.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_controller);
        // The views must be bound first, because every later step writes to fields set here.
        initComponentes();
        preencheCampos();
        // The filter must exist before carregarPublicacoes, which sends it as the request.
        initFiltro();
        carregarPublicacoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModoNoturnoUtil.atualizaBackground(bgModoNoturno);
        // Run on every resume, so the badges catch changes made on other screens.
        verificaNotificacoesNaoLidas();
        verificaPromocoesCuponsAtivos();
        //verifica se o usuario ganhou pontos agora e atualiza o saldo
        if(UsuarioManager.getPontuacaoRecebida() > 0 || UsuarioManager.getPontuacaoDebitada() > 0) {
            UsuarioManager.setSaldo(UsuarioManager.getSaldo() + UsuarioManager.getPontuacaoRecebida());
            UsuarioManager.setSaldo(UsuarioManager.getSaldo() - UsuarioManager.getPontuacaoDebitada());

            //limpa os valores recebidos...
            UsuarioManager.setPontuacaoRecebida(0L);
            UsuarioManager.setPontuacaoDebitada(0L);

            textPontuacao.setText(Util.formatLongToDecimal(UsuarioManager.getSaldo()));
        }
        // atualizarSaldo starts true, so the first resume always asks the server. It stays true
        // after a failed read, so later resumes try again. The server value then overwrites the
        // local sum.
        if(atualizarSaldo || UsuarioManager.isRecarregarPontuacao()) {
            UsuarioManager.setRecarregarPontuacao(false);
            atualizaPontuacao();
        }
    }


    public void abrirExtratoHome(View view) {
        Intent intent = new Intent(this, ExtratoPontuacaoController.class);
        startActivity(intent);
    }

    /**
     * Greets the logged-in user by formatted name, and falls back to the plain greeting when there
     * is no user, no name, or the formatted name is empty.
     */
    private void preencheCampos() {
        Usuario user = UsuarioManager.recuperarUsuarioLogado(this);
        String nome = "";
        if(user != null && user.getNome() != null) {
            nome = Util.formatNome(user.getNome());
        }
        if (nome != null && nome.length() > 0)
            textBoasVindas.setText("Olá, " + nome);
        else
            textBoasVindas.setText("Olá");
    }

    /**
     * Reads the balance from the server and needs a logged-in user, since it calls the user's id
     * directly.
     */
    private void atualizaPontuacao() {
        loadingSaldo(true);
        Usuario user = UsuarioManager.recuperarUsuarioLogado(this);
        PontuacaoService service = new PontuacaoService(new Handler());
        service.saldo(user.getId(), new Service.ServiceListener() {
            @Override
            public void onSucess(Object obj) {
                loadingSaldo(false);
                if(obj instanceof RespostaSaldo) {
                    RespostaSaldo resposta = (RespostaSaldo) obj;
                    // Only a proper balance reply clears the retry flag. Any other reply shows
                    // "--" and leaves the flag set, so the next resume asks again.
                    atualizarSaldo = false;
                    onResultSaldo(resposta);
                }else {
                    atualizarSaldo = true;
                    onResultSaldo(null);
                }
            }

            @Override
            public void onConnectionError() {
                // On a connection error the old text stays on screen and the flag asks for a retry
                // on the next resume.
                atualizarSaldo = true;
                loadingSaldo(false);
            }
        });
    }

    /**
     * Asks for camera access before opening the QR scanner.
     */
    public void verificarPermissoesScanner(View view) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Opens the scanner only once access is granted. If access is denied for
                        // good, the second check sends the user to the app settings instead.
                        if (report.areAllPermissionsGranted()) {
                            abrirScanner();
                        } 
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Util.showSettingsDialog("Permissões necessárias",
                                    "Precisamos de acesso à camera o seu dispositivo para poder escanear o QR-Code. Você pode dar acesso através das configurações.", HomeController.this);
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Goes on with the system prompt without first showing an explanation.
                        permissionToken.continuePermissionRequest();
                    }
            }).onSameThread().check();

    }

    private void abrirScanner(){
        Intent intent = new Intent(this, ScannerController.class);
        startActivity(intent);
    }

    /**
     * A null reply means the balance is unknown: "--" is shown and the stored balance keeps its
     * old value.
     */
    private void onResultSaldo(RespostaSaldo resposta) {
        if(resposta != null) {
            UsuarioManager.setSaldo(resposta.getSaldoGeral());
            textPontuacao.setText(Util.formatLongToDecimal(resposta.getSaldoGeral()));
        }else {
            textPontuacao.setText("--");
        }
    }

    private void loadingSaldo(boolean loading) {
        if(loading) {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the header does
            // not shift while the spinner plays.
            this.textPontuacao.setVisibility(View.INVISIBLE);
            this.imgLoadingSaldo.setVisibility(View.VISIBLE);
            this.imgLoadingSaldo.setAnimation("loading_circles.json");
            this.imgLoadingSaldo.playAnimation();
        }else {
            this.imgLoadingSaldo.pauseAnimation();
            this.imgLoadingSaldo.setVisibility(View.GONE);
            this.textPontuacao.setVisibility(View.VISIBLE);
        }
    }

    public void abreCentralNotificacoes(View view) {
        Intent intent = new Intent(this, CentralNotificacoesController.class);
        startActivity(intent);
    }

    /**
     * Checks for unread notifications off the main thread. The Handler is created on the calling
     * thread (the main thread when called from onResume), so the badge is changed back on that
     * thread.
     */
    private void verificaNotificacoesNaoLidas() {
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean possuiNaoLidas = NotificacaoManager.possuiNaoLidas(HomeController.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(possuiNaoLidas)
                            imgBolinhaNotificacoes.setVisibility(View.VISIBLE);
                        else
                            imgBolinhaNotificacoes.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the profile page, hides the follow banner and saves a preference, so initComponentes
     * keeps the banner hidden on later starts.
     */
    public void seguirInstagramPublicacoes(View view) {
        Util.abreSite("https://www.instagram.com/contaexemplo/", this);
        frameSeguirInstagram.setVisibility(View.GONE);
        Util.putBooleanInPreferences(this, true, KEY_STATUS_SEGUINDO_INSTAGRAM);
    }

    /**
     * Shows the coupon dot only when the server reports at least one active promotion for the
     * user. An empty count, any other reply or a connection error hides it.
     */
    private void verificaPromocoesCuponsAtivos() {
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(this);
        CupomService serv = new CupomService(new Handler());
        serv.promocoesPorUsuario(usuario.getId(), new Service.ServiceListener() {
            @Override
            public void onSucess(Object obj) {
                if (obj instanceof RespostaPromocoesUsuario) {
                    RespostaPromocoesUsuario resposta = (RespostaPromocoesUsuario) obj;
                    if (resposta.getTotalRegistros() > 0) {
                        mostrarNotificacaoCupons();
                    } else {
                        esconderNotificacaoCupons();
                    }
                } else {
                    esconderNotificacaoCupons();
                }
            }
            @Override
            public void onConnectionError() {
                esconderNotificacaoCupons();
            }
        });
    }

    private void esconderNotificacaoCupons() {
        imgBolinhaCupons.setVisibility(View.GONE);
        // The badge state is also stored through NotificacaoManager, not only shown on screen.
        NotificacaoManager.setNotificacaoCupom(this, false);
    }

    private void mostrarNotificacaoCupons() {
        imgBolinhaCupons.setVisibility(View.VISIBLE);
        NotificacaoManager.setNotificacaoCupom(this, true);
    }

    /*=============== Publicacoes =================*/

    private void initFiltro() {
        this.filtro = new FiltroPublicacoes();
        // Pages start at 1, and loadMore asks for the page after the items already loaded, so a
        // failed page is asked for again. The limit of 20 matches the item cache size set in
        // refreshListView.
        this.filtro.setPagina(1); //obs:padrao e 1
        this.filtro.setLimite(20); //carregar 20 registros
        this.publicacoes = new ArrayList<>();
    }

    /**
     * Loads the page held in filtro and appends it to the list. Used for the first load, for
     * retries and for loadMore.
     */
    private void carregarPublicacoes() {
        frameEmpty.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        if(firstLoad)
            exibirShimmer();
        else
            mostrarLoading();
        // Set before the request and cleared in both callbacks, so a failure never leaves paging
        // blocked.
        isLoading = true; //mutex
        PublicacaoService service = new PublicacaoService(new Handler());
        service.recuperar(this.filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object obj) {
                // The first reply of any kind ends the shimmer phase, and later pages use the
                // adapter's footer spinner instead.
                if(firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                }else {
                    esconderLoading();
                }
                isLoading = false;
                if(obj instanceof RespostaPublicacoes) {
                    RespostaPublicacoes resposta = (RespostaPublicacoes) obj;
                    onResultCarregarDados(resposta);
                }else if(obj instanceof MensagemResposta) {
                    MensagemResposta resposta = (MensagemResposta) obj;
                    emptyText.setText(resposta.getMensagem());
                    frameEmpty.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onConnectionError() {
                if(firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                }else {
                    esconderLoading();
                }
                isLoading = false;
                // On failure the error text is shown and the filter's page does not move, so the
                // retry button asks for the same page again.
                emptyText.setText("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                frameEmpty.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends the new page and marks the list complete once the loaded count reaches the server's
     * total. For example, with a total of 45, pages of 20, 20 and 5 bring the count to 45 and stop
     * paging.
     */
    private void onResultCarregarDados(RespostaPublicacoes resposta) {
        if(this.publicacoes == null)
            this.publicacoes = new ArrayList<>();
        if(resposta.getPublicacoes() != null) {
            this.publicacoes.addAll(resposta.getPublicacoes());
            if(this.publicacoes.size() >= resposta.getTotalRegistros()) {
                this.filtro.setCarregouTodos(true);
            }
        }
        // The list must be refreshed before its visibility is chosen, so the adapter holds the new
        // items when the RecyclerView is shown.
        refreshListView();
        // An empty list after appending hides the RecyclerView and shows the empty frame in its
        // place.
        if(this.publicacoes.size() == 0) {
            recyclerPublicacoes.setVisibility(View.INVISIBLE);
            frameEmpty.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }else {
            recyclerPublicacoes.setVisibility(View.VISIBLE);
            frameEmpty.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The first call builds the adapter on the same list object that later pages are appended to.
     * Later calls hand that list over again and redraw every item.
     */
    private void refreshListView() {
        if(adapter == null) {
            layoutManager = new LinearLayoutManager(this);
            recyclerPublicacoes.setLayoutManager(layoutManager);
            adapter = new PublicacaoAdapter(this.publicacoes, this);
            recyclerPublicacoes.setAdapter(adapter);
            recyclerPublicacoes.setHasFixedSize(true); // os itens nao mudam tamanho
            // Keeps up to one page of item views cached, matching the limit set in initFiltro.
            recyclerPublicacoes.setItemViewCacheSize(20); //a quantidade que eu carrego é quantidade de itens que guardo em cache. Para nao ocupar memoria desnecessaria uso esse mesmo numero
            recyclerPublicacoes.setDrawingCacheEnabled(true);
            recyclerPublicacoes.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }else {
            adapter.setItens(this.publicacoes);
            adapter.notifyDataSetChanged();
        }
    }

    /*=============== Adapter CallBack =================*/

    @Override
    public void onRecyclerViewItemClick(int position) {
        // A link wins over the prize flag. Only the link and prize paths record a view here, while
        // the detail path opens for a result so edits can come back.
        Publicacao publicacao = this.publicacoes.get(position);
        if(publicacao.getLink() != null && publicacao.getLink().length() > 0) {
            //abre o link da publicacao...
            Util.abreSite(publicacao.getLink(), this);
            registrarVisualizacao(publicacao);
        }else if(publicacao.getHabilitarAberturaProduto() != null && publicacao.getHabilitarAberturaProduto()) {
            //abre o premio da publicacao ou a lista de premios do beldeno
            if (publicacao.getPremio() != null && publicacao.getPremio().getId() != null) {
                Intent intent = new Intent(this, DetalhesPremioController.class);
                intent.putExtra("idPremio", publicacao.getPremio().getId());
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, PremiosController.class);
                intent.putExtra("abrirPremiosBeldeNo", true);
                startActivity(intent);
            }
            registrarVisualizacao(publicacao);
        }else {
            //abre a activity de detalhes...
            Intent intent = new Intent(this, PublicacaoDetalhesController.class);
            intent.putExtra("publicacao", publicacao);
            startActivityForResult(intent, REQUEST_ABRIR_PUBLICACAO);
        }
    }

    /**
     * Records a view on the server and ignores the outcome. It does nothing when the publication
     * or its id is null.
     */
    private void registrarVisualizacao(Publicacao publicacao) {
        if(publicacao != null && publicacao.getId() != null) {
            PublicacaoService service = new PublicacaoService(new Handler());
            service.registrarVisualizacao(publicacao.getId(), new Service.ServiceListener() {
                @Override
                public void onSucess(Object obj) {
                }
                @Override
                public void onConnectionError() {
                }
            });
        }
    }

    /**
     * Loads the next page only when the last loaded item is reached, the list holds at least one
     * full page, no request is running and the total has not been reached. With a limit of 20 and
     * 20 items, position 19 triggers a load. With 12 items, position 11 is below 19, so nothing
     * happens.
     */
    @Override
    public void onBottomReached(int pos) {
        if(pos >= filtro.getLimite() - 1) {
            if(pos == publicacoes.size() - 1) {
                if(!isLoading) {
                    if(!filtro.isCarregouTodos()){
                        loadMore();
                    }
                }
            }
        }
    }

    /*=============== Helpers =================*/

    private void homeAbrirCupons() {
        Intent intent = new Intent(this, CuponsController.class);
        startActivity(intent);
    }

    /**
     * Works out the next page from the number of items loaded, using integer division. For
     * example, 40 items with a limit of 20 ask for page 3.
     */
    private void loadMore() {
        this.filtro.setPagina(this.publicacoes.size() / this.filtro.getLimite() + 1);
        carregarPublicacoes();
    }

    private void exibirShimmer() {
        this.recyclerPublicacoes.setVisibility(View.INVISIBLE);
        this.shimmerPublicacoes.setVisibility(View.VISIBLE);
        this.shimmerPublicacoes.startShimmer();
    }

    private void esconderShimmer() {
        this.recyclerPublicacoes.setVisibility(View.VISIBLE);
        this.shimmerPublicacoes.setVisibility(View.GONE);
        this.shimmerPublicacoes.stopShimmer();
    }

    private void mostrarLoading() {
        // Before the first page the adapter does not exist yet, so there is no footer to show or
        // hide.
        if(adapter != null)
            adapter.showLoading();
    }

    private void esconderLoading() {
        if(adapter != null)
            adapter.hideLoading();
    }

    /**
     * Binds the header buttons, badges, balance views and bottom sheet, and wires the listeners
     * that do not come from the layout.
     */
    private void initComponentes() {

        //header
        ImageButton btnNotificacoes = (ImageButton) findViewById(R.id.btnNotificacoes);
        btnNotificacoes.setOnTouchListener(Util.imgPressEscuro());
        ImageButton btnCupons = (ImageButton) findViewById(R.id.btnCuponsHome);
        btnCupons.setOnTouchListener(Util.imgPressEscuro());
        btnCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeAbrirCupons();
            }
        });
        ImageButton btnScanner = (ImageButton) findViewById(R.id.btnScanner);
        btnScanner.setOnTouchListener(Util.imgPressEscuro());

        //Iconicas
        imgBolinhaNotificacoes = (ImageView) findViewById(R.id.icBolinhaNotificacao);
        imgBolinhaCupons = (ImageView) findViewById(R.id.icBolinhaCupons);
        // The coupon dot starts hidden until verificaPromocoesCuponsAtivos reports active
        // promotions.
        imgBolinhaCupons.setVisibility(View.GONE);

        //Pontuacao
        textBoasVindas = (TextView) findViewById(R.id.txtBoasVindas);
        textPontuacao = (TextView) findViewById(R.id.textPontuacao);
        imgLoadingSaldo = (LottieAnimationView) findViewById(R.id.loadingSaldo);

        //Modo noturno
        bgModoNoturno = (ImageView) findViewById(R.id.imgModoNoturno);

        //Seguir Instagram
        frameSeguirInstagram = (ConstraintLayout) findViewById(R.id.frameSeguirInstagram);
        // The follow banner stays hidden once the user has tapped it on an earlier visit.
        if(Util.getBooleanFromPreferences(this, KEY_STATUS_SEGUINDO_INSTAGRAM))
            frameSeguirInstagram.setVisibility(View.GONE);
        ImageButton btnSeguirInstagram = (ImageButton) findViewById(R.id.btnSeguirInstagramPublicacoes);
        btnSeguirInstagram.setOnTouchListener(Util.imgPressClaro());

        //bottom sheetBehavior
        this.bottomSheet = findViewById(R.id.viewPublicacoes);
        this.viewPublicacoes = BottomSheetBehavior.from(bottomSheet);
        // The sheet cannot be swiped away, so the publications list can always be reached.
        this.viewPublicacoes.setHideable(false);
        this.swipeUp = (LottieAnimationView) bottomSheet.findViewById(R.id.swipeUp);
        this.recyclerPublicacoes = (RecyclerView) bottomSheet.findViewById(R.id.recyclerPublicacoes);
        this.shimmerPublicacoes = (ShimmerFrameLayout) bottomSheet.findViewById(R.id.shimmerPublicacoes);
        this.frameEmpty = (ConstraintLayout) findViewById(R.id.frameEmpty);
        // Starts hidden. carregarPublicacoes and its callbacks show it only on failure, on a
        // message reply or when the list is empty.
        this.frameEmpty.setVisibility(View.GONE);
        this.emptyText = (TextView) findViewById(R.id.textEmpty);
        ImageButton btnTentarNovamente = (ImageButton) bottomSheet.findViewById(R.id.btnTentarNovamente);
        btnTentarNovamente.setOnTouchListener(Util.imgPressEscuro());
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to firstLoad makes the retry show the shimmer again. The request uses
                // the filter's current page and appends to the existing list.
                firstLoad = true;
                carregarPublicacoes();
            }
        });
        this.viewPublicacoes.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if(!isLoading) {
                        if(publicacoes.isEmpty()) {
                        }
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float offset) {
                // The swipe hint shows only while the sheet is at or below its collapsed position.
                // It hides as soon as the sheet is pulled up.
                if(offset > 0) {
                    swipeUp.setVisibility(View.INVISIBLE);
                }else {
                    swipeUp.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerPublicacoes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true); // impede que a toque na recyclerview seja interceptado pedentro do bottomsheet
                v.onTouchEvent(event); //passa o evento de toque
                // Returning true consumes every touch after passing it to the list by hand, so the
                // bottom sheet never receives it.
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from the detail screen that carries an edited publication.
        if(requestCode == REQUEST_ABRIR_PUBLICACAO && resultCode == RESULT_OK && data.hasExtra("publicacaoAlterada")) {
            Publicacao publicacaoAlterada = (Publicacao) data.getSerializableExtra("publicacaoAlterada");
            atualizarPublicacaoLista(publicacaoAlterada);
        }
    }

    /**
     * Finds the first entry with the same id and replaces it, then redraws only that row. For
     * example, if the entry with the edited id is at index 4, only row 4 is rebound. If no id
     * matches, nothing changes.
     */
    private void atualizarPublicacaoLista(Publicacao publicacaoAlterada) {
        if(publicacoes != null && publicacoes.size() > 0) {
            int pos = -1;
            for(Publicacao publicacao : publicacoes) {
                if(publicacao.getId().equals(publicacaoAlterada.getId())) {
                    pos = publicacoes.indexOf(publicacao);
                    break;
                }
            }
            if(pos >= 0) {
                publicacoes.set(pos, publicacaoAlterada);
                if(adapter != null)
                    adapter.notifyItemChanged(pos);
            }
        }
    }
}
