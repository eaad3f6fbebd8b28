/*
 * Shows the rewards catalogue for one wallet item (a station, a network, or a general catalogue),
 * split into category tabs. onCreate works out the ItemCarteira from the intent extras. It then
 * binds the views, builds the FiltroPremios query, fills the header and asks PremiosService for
 * the data. A successful reply builds the ViewPager adapter and its tabs; an error message or a
 * connection failure switches to a retry panel. The single filter object is published to
 * FiltroPremiosManager whenever it changes and is handed to the adapter, and search and the filter
 * dialog both change it before asking the adapter to reload the visible page.
 */
package app.beldeno.menu.carteira.premios.listapremios;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.FiltroPremiosManager;
import app.beldeno.managers.PedidoActivityManager;
import app.beldeno.managers.ResgateActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.IndicacaoEstabelecimentoController;
import app.beldeno.menu.carteira.premios.carrinho.CarrinhoController;
import app.beldeno.menu.carteira.premios.listapremios.viewpager.ViewPagerPremiosAdapter;
import app.beldeno.menu.postos.PostoDetalhesController;
import app.beldeno.model.Posto;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.font.FontManager;
import app.beldeno.webservice.model.FiltroPremios;
import app.beldeno.webservice.model.ItemCarteira;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaPremios;
import app.beldeno.webservice.resources.PremiosService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

public class PremiosController extends AppCompatActivity implements DialogFiltroPremios.OnAplicarFiltroListener {

    private final int REQUEST_FILTRO = 1;
    private ViewPager viewPager;
    private Usuario usuarioLogado;
    private FiltroPremios filtro;
    private ViewPagerPremiosAdapter viewPagerPremiosAdapter;
    private TabLayout tabLayoutPremios;
    private EditText edtBuscaPremios;
    private TextView txtNomePostoPremios;
    private TextView txtTituloPostoPremios;
    private ImageView imgPostoPremios;
    private ImageButton btnCancelarBuscaPremio;
    private ImageButton btnAbrirCarrinho;
    private ConstraintLayout clPaginasPremios;
    private TextView txtQtdItensCarrinho;
    private ImageView imgBadgeCarrinho;
    private ConstraintLayout clSemCategoria;
    private TextView textEmptyCategorias;
    private ImageView imgFundoPostoPremios;
    private ConstraintLayout clLoadingViewPager;
    private LottieAnimationView animLoadingPremios;
    private ConstraintLayout frameEmptyCategorias;
    private ConstraintLayout clPainelPosto;
    private ImageButton btnAbrePosto;
    private ConstraintLayout clPainelIndicarEstabelecimento;
    private ImageButton btnAbreIndicacaoEstabelecimento;

    /**
     * Decides the whole screen: getIdPosto() > 0 means a station, getIdRede() > 0 means a network,
     * and neither means the general catalogue. It drives the header, the ids sent in the filter
     * and which bottom panel is shown.
     */
    private ItemCarteira itemCarteira;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.premios_controller);

        // Registers this activity with both managers; onDestroy clears them again, so the
        // registration lasts only as long as this screen.
        PedidoActivityManager.setPremiosController(this);
        ResgateActivityManager.setPremiosController(this);

        usuarioLogado = UsuarioManager.recuperarUsuarioLogado(this);

        itemCarteira = (ItemCarteira) getIntent().getSerializableExtra("itemCarteira");

        // The flag wins over any item passed in the extras. A new item is built with only a name
        // set and no station or network id assigned here.
        if (getIntent().getBooleanExtra("abrirPremiosBeldeNo", false)) {
            itemCarteira = new ItemCarteira();
            itemCarteira.setNomePosto("Clube Vantagem");
        } else if (itemCarteira == null) {
            Posto posto = (Posto) getIntent().getSerializableExtra("posto");
            if (posto != null) {
                itemCarteira = new ItemCarteira();

                // A Posto is shown as its network only when the network's id and name are both
                // non-null. For example, a network with an id but a null name falls to the else
                // branch, and the single station is shown instead.
                if(posto.getRede() != null && posto.getRede().getId() != null && posto.getRede().getNome() != null){

                    itemCarteira.setIdRede(posto.getRede().getId());
                    itemCarteira.setNomeRede(posto.getRede().getNome());
                    itemCarteira.setImagem(posto.getRede().getImagem());

                }else{

                    itemCarteira.setIdPosto(posto.getId());
                    itemCarteira.setNomePosto(posto.getNomeFantasia());
                    itemCarteira.setImagem(posto.getImagem());

                }


            }
        }

        // Order matters: the views must be bound before preencheCampos and exibirLoading touch
        // them, and the filter must exist before carregarDados sends it.
        initComponentes();
        initFiltro();
        preencheCampos();
        carregarDados();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the screen returns to the front, because the cart
        // count may have changed while another activity was on top.
        atualizarBotaoCarrinho();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the two static registrations made in onCreate, and also clears the cart manager,
        // so the cart does not outlive this screen.
        PedidoActivityManager.limpar();
        ResgateActivityManager.limpar();
        CarrinhoManager.limpar();
    }

    private void preencheCampos() {

        // These placeholders stay on screen when there is no item.
        txtTituloPostoPremios.setText("--");
        txtNomePostoPremios.setText("--");

        if (itemCarteira == null)
            return;

        // A station is checked first, so an item with both ids above zero and a station name is
        // titled as a station. The cart button hidden here is shown again by the call at the end
        // if the cart holds items.
        if (itemCarteira.getIdPosto() > 0 && itemCarteira.getNomePosto() != null && itemCarteira.getNomePosto().length() > 0) {

            imgFundoPostoPremios.setImageResource(R.drawable.ic_bomba);
            txtTituloPostoPremios.setText("Posto");
            txtNomePostoPremios.setText(itemCarteira.getNomePosto());
            btnAbrirCarrinho.setVisibility(View.INVISIBLE);

            if (itemCarteira.getImagem() != null && itemCarteira.getImagem().length() > 0) {
                Glide.with(this)
                        .load("https://painel.imagens.example/uploads/" + itemCarteira.getImagem())
                        .into(imgPostoPremios);
            }

        } else if (itemCarteira.getIdRede() > 0 && itemCarteira.getNomeRede() != null && itemCarteira.getNomeRede().length() > 0) {

            imgFundoPostoPremios.setImageResource(R.drawable.ic_bomba);
            txtTituloPostoPremios.setText("Rede");
            txtNomePostoPremios.setText(itemCarteira.getNomeRede());

            if (itemCarteira.getImagem() != null && itemCarteira.getImagem().length() > 0) {
                Glide.with(this)
                        .load("https://painel.imagens.example/uploads/" + itemCarteira.getImagem())
                        .into(imgPostoPremios);
            }

        } else {

            // Fallback for the general catalogue: the title is fixed and the name comes from
            // getNomePosto. A non-empty image name only decides whether the local placeholder is
            // loaded; the remote image is not used.
            imgFundoPostoPremios.setImageResource(R.drawable.ic_beldeno_placeholder);

            txtTituloPostoPremios.setText("Prêmios exclusivos");
            txtNomePostoPremios.setText(itemCarteira.getNomePosto());

            if (itemCarteira.getImagem() != null && itemCarteira.getImagem().length() > 0) {
                Glide.with(this)
                        .load(R.drawable.ic_beldeno_placeholder)
                        .into(imgPostoPremios);
            }
        }

        atualizarBotaoCarrinho();
    }

    private void initFiltro() {
        // Every query starts from page 1 with 20 items, category 0 and newest first, and also asks
        // for the category list. tentarNovamenteCategorias rebuilds it through here, which drops
        // any search text or dialog choices.
        filtro = new FiltroPremios();
        filtro.setPagina(1);
        filtro.setLimite(20);
        filtro.setIdCategoria(0L);
        if (usuarioLogado != null && usuarioLogado.getId() != null) {
            filtro.setIdUsuario(usuarioLogado.getId());
        }
        if (itemCarteira != null) {
            filtro.setIdPosto(itemCarteira.getIdPosto());
            filtro.setIdRede(itemCarteira.getIdRede());
        }
        filtro.setOrdenarMaisRecentes(true);
        filtro.setCarregarCategorias(true);

        FiltroPremiosManager.setFiltroPremios(filtro);
    }

    private void exibirLoading() {
        // Loading state: the pager, the error frame and the empty panel are hidden, and the
        // animation file from the assets is played.
        viewPager.setVisibility(View.INVISIBLE);
        frameEmptyCategorias.setVisibility(View.INVISIBLE);
        clLoadingViewPager.setVisibility(View.VISIBLE);
        animLoadingPremios.setVisibility(View.VISIBLE);
        animLoadingPremios.setAnimation("loading_circles_vermelho.json");
        animLoadingPremios.playAnimation();
        clSemCategoria.setVisibility(View.INVISIBLE);
    }

    private void esconderLoading() {
        // Returns to the pager view. Callers switch to the empty or retry panels afterwards when
        // needed.
        viewPager.setVisibility(View.VISIBLE);
        frameEmptyCategorias.setVisibility(View.INVISIBLE);
        clLoadingViewPager.setVisibility(View.INVISIBLE);
        animLoadingPremios.setVisibility(View.INVISIBLE);
        animLoadingPremios.pauseAnimation();
        clSemCategoria.setVisibility(View.INVISIBLE);
    }

    private void carregarDados() {

        // The filter is published again before every request, so the manager matches what is being
        // sent.
        FiltroPremiosManager.setFiltroPremios(filtro);

        exibirLoading();

        Log.d("123456", RestUtil.objetoParaJson(filtro));

        // A no-argument Handler binds to the Looper of the calling thread, which is the main
        // thread here, and is handed to the service.
        PremiosService premiosService = new PremiosService(new Handler());
        premiosService.recuperar(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                esconderLoading();
                // A RespostaPremios fills the tabs, and a MensagemResposta puts the server's text
                // in the retry frame. Any other object only ends the loading state.
                if (object instanceof RespostaPremios) {
                    popularViewPager((RespostaPremios) object);
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta mensagemResposta = (MensagemResposta) object;
                    textEmptyCategorias.setText(mensagemResposta.getMensagem());
                    mostrarTentarNovamente();
                }
            }

            @Override
            public void onConnectionError() {
                // On a network failure the fixed message is shown with the retry button.
                esconderLoading();
                textEmptyCategorias.setText("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                mostrarTentarNovamente();
            }
        });
    }

    /**
     * Only stations open the details screen; for networks and the general catalogue this does
     * nothing. The View parameter is not read, which lets the button listener pass null.
     */
    public void abrePosto(View view) {
        if (itemCarteira.getIdPosto() > 0) {
            Intent postoActivity = new Intent(this, PostoDetalhesController.class);
            postoActivity.putExtra("idPosto", itemCarteira.getIdPosto());
            startActivity(postoActivity);
        }
    }

    private void popularViewPager(RespostaPremios premios) {

        tabLayoutPremios.setVisibility(View.VISIBLE);
        // With this behaviour only the visible page's fragment reaches the resumed state. The
        // adapter keeps the response, the shared filter and this activity.
        viewPagerPremiosAdapter = new ViewPagerPremiosAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, premios, filtro, this);

        // Because the tab layout was linked with setupWithViewPager, setting the adapter rebuilds
        // the tabs, so the custom views must be assigned after this line.
        viewPager.setAdapter(viewPagerPremiosAdapter);

        // Tab 0 gets the selected style and every other tab the unselected style, on the basis
        // that the first page is the one showing after setAdapter.
        for (int i = 0; i < tabLayoutPremios.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayoutPremios.getTabAt(i);
            tab.setCustomView(null);

            if (i == 0) {
                tab.setCustomView(viewPagerPremiosAdapter.createCustomView(i, true));
            } else {
                tab.setCustomView(viewPagerPremiosAdapter.createCustomView(i, false));
            }
        }

        // The styling is swapped on each change of selection, and the bottom panel follows the
        // newly selected tab.
        tabLayoutPremios.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(null);
                tab.setCustomView(viewPagerPremiosAdapter.createCustomView(tab.getPosition(), true));

                atualizaBottomPanel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
                tab.setCustomView(viewPagerPremiosAdapter.createCustomView(tab.getPosition(), false));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // If no category pages came back, the empty panel is shown instead of the pager.
        if (viewPagerPremiosAdapter != null && viewPagerPremiosAdapter.getCount() <= 0) {
            exibirListaVazia();
        }

        // Sets the bottom panel for the first tab, which is the one showing after a load.
        atualizaBottomPanel(0);
    }

    private void atualizaBottomPanel(int position){

        // The invite panel appears only on the first tab when neither id is above zero. For the
        // general catalogue, tab 0 shows the invite panel and tab 1 shows the station panel. A
        // station or network always gets the station panel.
        boolean semRede = itemCarteira.getIdRede() <= 0;
        boolean semPosto = itemCarteira.getIdPosto() <= 0;

        if(position == 0 && semRede && semPosto){
            Log.d("1234", "roxo");
            clPainelPosto.setVisibility(View.GONE);
            clPainelIndicarEstabelecimento.setVisibility(View.VISIBLE);

        }else{

            Log.d("1234", "roxo");
            clPainelPosto.setVisibility(View.VISIBLE);
            clPainelIndicarEstabelecimento.setVisibility(View.GONE);

        }

    }

    private void exibirListaVazia() {
        // Empty state: the pager and the loading area are hidden, and only the no-category panel
        // is shown.
        clSemCategoria.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        clLoadingViewPager.setVisibility(View.INVISIBLE);
    }

    private void initComponentes() {
        ImageButton btnFecharPremiosController = findViewById(R.id.btnFecharPremiosController);
        btnFecharPremiosController.setOnTouchListener(Util.imgPressClaro());

        btnAbrirCarrinho = findViewById(R.id.btnAbrirCarrinho);
        btnAbrirCarrinho.setOnTouchListener(Util.imgPressClaro());

        ImageButton btnFiltroPremios = findViewById(R.id.btnFiltroPremios);
        btnFiltroPremios.setOnTouchListener(Util.imgPressClaro());

        ImageButton btnTentarNovamenteCategorias = findViewById(R.id.btnTentarNovamenteCategorias);
        btnTentarNovamenteCategorias.setOnTouchListener(Util.imgPressEscuro());

        clLoadingViewPager = findViewById(R.id.clLoadingViewPager);
        animLoadingPremios = findViewById(R.id.animLoadingPremios);

        edtBuscaPremios = findViewById(R.id.edtBuscaPremios);
        FontManager.customFont(this, edtBuscaPremios, "Poppins_Regular.ttf");
        configurarCampoBusca();

        clPaginasPremios = findViewById(R.id.clPaginasPremios);

        viewPager = findViewById(R.id.viewPagerPremios);
        tabLayoutPremios = findViewById(R.id.tabLayoutPremios);
        // Links the tabs to the pager, but keeps them hidden until popularViewPager has real
        // pages.
        tabLayoutPremios.setupWithViewPager(viewPager);
        tabLayoutPremios.setVisibility(View.INVISIBLE);

        txtTituloPostoPremios = findViewById(R.id.txtTituloPostoPremios);
        txtNomePostoPremios = findViewById(R.id.txtNomePostoPremios);
        imgPostoPremios = findViewById(R.id.imgPostoPremios);

        btnCancelarBuscaPremio = findViewById(R.id.btnCancelarBuscaPremio);
        btnCancelarBuscaPremio.setOnTouchListener(Util.imgPressClaro());
        btnCancelarBuscaPremio.setVisibility(View.INVISIBLE);

        txtQtdItensCarrinho = findViewById(R.id.txtQtdItensCarrinho2);
        imgBadgeCarrinho = findViewById(R.id.imgBadgeCarrinho2);

        clSemCategoria = findViewById(R.id.clSemCategoria);
        clSemCategoria.setVisibility(View.INVISIBLE);

        imgFundoPostoPremios = findViewById(R.id.imgFundoPostoPremios);

        frameEmptyCategorias = findViewById(R.id.frameEmptyCategorias);
        frameEmptyCategorias.setVisibility(View.GONE);

        textEmptyCategorias = findViewById(R.id.textEmptyCategorias);

        clPainelPosto = findViewById(R.id.clPainelPosto);
        clPainelIndicarEstabelecimento = findViewById(R.id.clPainelIndicarEstabelecimento);

        // The invite panel starts hidden until atualizaBottomPanel decides it after the first
        // load.
        clPainelIndicarEstabelecimento.setVisibility(View.GONE);

        btnAbrePosto = findViewById(R.id.btnAbrePosto);
        btnAbrePosto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrePosto(null);
            }
        });
        // Press feedback done by hand: a highlight drawable on ACTION_DOWN, cleared on cancel or
        // release. ACTION_UP calls performClick, which runs the click listener above and so
        // abrePosto. Returning true for every event means this listener takes over all touch
        // handling for the button.
        btnAbrePosto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.transparente_branco);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageDrawable(null);
                        return true;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        ((ImageView) v).setImageDrawable(null);
                        break;
                }
                return true;
            }
        });

        btnAbreIndicacaoEstabelecimento = findViewById(R.id.btnAbreIndicacaoEstabelecimento);
        btnAbreIndicacaoEstabelecimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abreIndicacaoEstabelecimento();
            }
        });
        // Same press handling as the station button, with a different highlight; release runs the
        // click listener, which opens the invite screen.
        btnAbreIndicacaoEstabelecimento.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.roxo_transparente);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageDrawable(null);
                        return true;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        ((ImageView) v).setImageDrawable(null);
                        break;
                }
                return true;
            }
        });
    }

    private void abreIndicacaoEstabelecimento() {
        startActivity(new Intent(this, IndicacaoEstabelecimentoController.class));
    }

    /**
     * The badge, the count and the cart button are visible only when the cart holds items. For
     * example, a quantity of 3 shows "3", while 0 hides all three and resets the text to "0".
     */
    private void atualizarBotaoCarrinho() {
        int qtd = CarrinhoManager.getQuantidadeItens();

        if (qtd > 0) {
            imgBadgeCarrinho.setVisibility(View.VISIBLE);
            txtQtdItensCarrinho.setVisibility(View.VISIBLE);
            txtQtdItensCarrinho.setText(String.valueOf(CarrinhoManager.getQuantidadeItens()));
            btnAbrirCarrinho.setVisibility(View.VISIBLE);
        } else {
            imgBadgeCarrinho.setVisibility(View.INVISIBLE);
            txtQtdItensCarrinho.setVisibility(View.INVISIBLE);
            txtQtdItensCarrinho.setText("0");
            btnAbrirCarrinho.setVisibility(View.INVISIBLE);
        }
    }

    private void configurarCampoBusca() {
        // The keyboard is hidden for any editor action. Filtering runs only for the search action
        // and only once the adapter has at least one page. Returning false leaves the default
        // handling in place.
        edtBuscaPremios.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //Esconde o keyboard
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (viewPagerPremiosAdapter != null && viewPagerPremiosAdapter.getCount() > 0) {
                        filtrar();
                    }
                }

                return false;
            }
        });
    }

    private void filtrar() {
        // Stores the typed text in the shared filter, publishes it, and makes the adapter reload
        // only the page of the selected tab. The cancel button is shown for non-empty text; hiding
        // it is left to limparBusca.
        String buscaPremio = edtBuscaPremios.getText().toString();

        filtro.setBusca(buscaPremio);

        FiltroPremiosManager.setFiltroPremios(filtro);

        viewPagerPremiosAdapter.atualizarPagina(viewPager, tabLayoutPremios.getSelectedTabPosition());

        if (filtro.getBusca() != null && filtro.getBusca().length() > 0) {
            btnCancelarBuscaPremio.setVisibility(View.VISIBLE);
        }
    }

    public void limparBusca(View view) {
        // Clearing the field before filtrar means the filter is sent with an empty search, which
        // reloads the current page without a text filter.
        btnCancelarBuscaPremio.setVisibility(View.INVISIBLE);
        edtBuscaPremios.setText("");
        filtrar();
    }

    public void abrirFiltro(View view) {
        // The dialog opens only after pages have loaded. It gets the current filter and reports
        // back through onAplicarFiltro.
        if (viewPagerPremiosAdapter != null && viewPagerPremiosAdapter.getCount() > 0) {
            DialogFiltroPremios dialogFiltroPremios = new DialogFiltroPremios(this, filtro);
            dialogFiltroPremios.setBtnAplicarClickListener(this);
            dialogFiltroPremios.show();
        }
    }

    public void fecharPremiosController(View view) {
        finish();
    }

    public void abrirCarrinhoFromPremios(View view) {
        Intent intent = new Intent(this, CarrinhoController.class);
        startActivity(intent);
    }

    @Override
    public void onAplicarFiltro(FiltroPremios ordem) {
        // The filter is replaced by the dialog's object. filtrar then copies the current search
        // text into it, so text typed earlier is kept with the new options.
        filtro = ordem;
        filtrar();
    }

    public void tentarNovamenteCategorias(View view) {
        // A retry starts again from a fresh filter and a full load, with the loading state shown
        // again.
        initFiltro();
        carregarDados();
    }

    private void mostrarTentarNovamente() {
        // Retry state: only the error frame with its message and button is visible, and the tabs
        // are hidden too.
        clSemCategoria.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        clLoadingViewPager.setVisibility(View.INVISIBLE);
        frameEmptyCategorias.setVisibility(View.VISIBLE);
        tabLayoutPremios.setVisibility(View.INVISIBLE);
    }
}
