/*
 * Lets the user pick interests from a list fetched from the server and shown in a two-column grid,
 * then passes the chosen set to the save screen. onCreate takes the current user from
 * UsuarioManager, falling back to the stored logged-in user. It seeds the selection from interests
 * the user already has, registers itself with CadastroActivityManager so later screens can finish
 * it, and starts the fetch. A shimmer placeholder shows until the service answers, and a list
 * reply builds an adapter that shares listaInteressesSelecionados with this activity, so taps here
 * change what the adapter draws as selected. concluirInteresses needs at least four picks before
 * writing them onto the user and starting LoadingCadastroController.
 */
package app.beldeno.cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.CadastroActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Interesse;
import app.beldeno.model.InteresseUsuario;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaInteresses;
import app.beldeno.webservice.resources.InteresseService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registers as the adapter's click listener, so grid taps arrive in onRecyclerViewItemClick,
 * which toggles selection.
 */
public class InteressesController extends AppCompatActivity implements CustomRecyclerViewListener {

    private Usuario usuario;

    private ShimmerFrameLayout shimmer;

    private RecyclerView recyclerInteresses;
    private GridLayoutManager layoutManager;
    private InteressesAdapter adapter;
    /**
     * listaInteresses holds the full server list and stays null until a non-empty reply arrives.
     * listaInteressesSelecionados is handed to the adapter as the same list object, so adding or
     * removing here changes what the adapter reports as selected.
     */
    private List<Interesse> listaInteresses, listaInteressesSelecionados;

    private ImageButton btnSalvar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), InteressesController.this, R.color.branco, true);
        setContentView(R.layout.interesses_controller);

        // The in-memory user comes first; the stored logged-in user is read only when none is held
        // in memory.
        usuario = UsuarioManager.getUsuario();
        if (usuario == null) {
            usuario = UsuarioManager.recuperarUsuarioLogado(this);
        }

        // Must exist before initDados fills it and before the adapter is built around it.
        listaInteressesSelecionados = new ArrayList<>();

        // Registering here lets LoadingCadastroController finish this screen after a save or when
        // the user chooses to go back.
        CadastroActivityManager.setInteressesController(this);

        // initComponentes must run first because preencheCampos and carregarDados use btnSalvar,
        // recyclerInteresses and shimmer.
        initComponentes();
        initDados();
        preencheCampos();

        carregarDados();
    }

    /**************************************************************************************************************/
    /* ACTIONS                                                                                                    */
    /**************************************************************************************************************/

    public void fecharInteresses(View v) {
        finish();
    }

    public void concluirInteresses(View v) {
        // With fewer than four picks only an alert is shown. For example, three selected interests
        // leave the user object untouched and stay on this screen.
        if (listaInteressesSelecionados.size() < 4) {
            new Alerta(this, "Alerta!", "Selecione no mínimo 4 interesses para saber-mos mais sobre você.", Alerta.TIPO_COMUM).show();
        } else {
            // Replaces the user's interests rather than merging them, so the user ends with
            // exactly the current selection, each wrapped in a new InteresseUsuario that has only
            // its interest set.
            usuario.setInteresses(new ArrayList<InteresseUsuario>());
            for (Interesse interesse : listaInteressesSelecionados) {
                InteresseUsuario interesseUsuario = new InteresseUsuario();
                interesseUsuario.setInteresse(interesse);
                usuario.getInteresses().add(interesseUsuario);
            }
            // LoadingCadastroController reads the user through UsuarioManager.getUsuario(), so it
            // must be stored before that screen starts.
            UsuarioManager.setUsuario(usuario);
            startActivity(new Intent(this, LoadingCadastroController.class));
        }
    }

    /**************************************************************************************************************/
    /* DADOS                                                                                                      */
    /**************************************************************************************************************/

    private void initDados() {
        // Copies interests from earlier saves so they show as already selected; a user with none
        // starts with an empty selection.
        if (usuario != null && usuario.getInteresses() != null && usuario.getInteresses().size() > 0) {
            for (InteresseUsuario interesseUsuario : usuario.getInteresses()) {
                listaInteressesSelecionados.add(interesseUsuario.getInteresse());
            }
        }
    }

    private void preencheCampos() {
        // A user with an id already exists on the server, so the confirm button shows the save
        // image; otherwise the layout's image stays.
        if (usuario.getId() != null) {
            btnSalvar.setImageResource(R.drawable.btn_salvar);
        }
    }

    private void carregarDados() {
        exibirShimmer();
        new InteresseService(new Handler()).recuperar(new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultadoServico) {
                esconderShimmer();
                // The service answers with either the interests payload or a message to show; any
                // other result only hides the shimmer.
                if (resultadoServico instanceof RespostaInteresses) {
                    onResultCarregarDados((RespostaInteresses) resultadoServico);
                } else if (resultadoServico instanceof MensagemResposta) {
                    MensagemResposta data = (MensagemResposta) resultadoServico;
                    Alerta alert = new Alerta(InteressesController.this, "Alerta!", data.getMensagem(), Alerta.TIPO_COMUM);
                    alert.show();
                }
            }

            @Override
            public void onConnectionError() {
                esconderShimmer();
                final Alerta alert = new Alerta(InteressesController.this, "Alerta!",
                        "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                // Pressing OK both hides the alert and closes the screen, because without the list
                // there is nothing to select.
                alert.setBtnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.hide();
                        finish();
                    }
                });
                alert.show();
            }
        });
    }

    private void onResultCarregarDados(RespostaInteresses interesses) {
        // A null or empty list leaves listaInteresses null, so no adapter is built, the grid stays
        // empty and no taps can reach onRecyclerViewItemClick.
        if (interesses.getInteresses()!= null && interesses.getInteresses().size() > 0) {
            listaInteresses = interesses.getInteresses();
            refreshRecyclerView();
        }
    }

    /**************************************************************************************************************/
    /* UI                                                                                                         */
    /**************************************************************************************************************/

    private void refreshRecyclerView() {
        if (listaInteresses == null) {
            return;
        }
        // The first load creates the adapter with both lists and this activity as listener; later
        // calls only ask it to redraw.
        if (adapter == null) {
            adapter = new InteressesAdapter(listaInteresses, listaInteressesSelecionados, this);
            adapter.setListener(this);
            recyclerInteresses.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches by id rather than by reference, because preselected entries come from the user's
     * stored interests and may be different objects from those in the server list. If several
     * entries share the id, only the last match is removed.
     */
    private void removerSelecionado(Interesse interesse) {
        if (listaInteressesSelecionados != null && listaInteressesSelecionados.size() > 0) {
            Interesse selecionado = null;
            for (Interesse i : listaInteressesSelecionados) {
                if (i.getId().equals(interesse.getId())) {
                    selecionado = i;
                }
            }
            if (selecionado != null) {
                listaInteressesSelecionados.remove(selecionado);
            }
        }
    }

    /**************************************************************************************************************/
    /* RECYCLER VIEW EVENTO                                                                                       */
    /**************************************************************************************************************/

    @Override
    public void onRecyclerViewItemClick(int position) {
        // position indexes listaInteresses, the same list the adapter was built on.
        Interesse selecionado = listaInteresses.get(position);
        // The adapter decides whether the tapped interest counts as selected; this method toggles
        // its membership and then redraws just that cell.
        if (adapter.isSelecionado(selecionado)) {
            removerSelecionado(selecionado);
        } else {
            listaInteressesSelecionados.add(selecionado);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Left empty: the whole list arrives in one reply, so there is nothing more to load.
     */
    @Override
    public void onBottomReached(int index) {
    }

    /**************************************************************************************************************/
    /* UI LOADING                                                                                                 */
    /**************************************************************************************************************/

    private void exibirShimmer() {
        // The grid is hidden while the placeholder animates; esconderShimmer reverses each of
        // these steps.
        recyclerInteresses.setVisibility(View.GONE);
        shimmer.setVisibility(View.VISIBLE);
        shimmer.startShimmer();
    }

    private void esconderShimmer() {
        recyclerInteresses.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.GONE);
        shimmer.stopShimmer();
    }

    /**************************************************************************************************************/
    /* COMPONENTES                                                                                                */
    /**************************************************************************************************************/

    private void initComponentes() {

        btnSalvar = (ImageButton) findViewById(R.id.btnSalvarInteresses);
        btnSalvar.setOnTouchListener(Util.imgPressEscuro());

        ((ImageButton) findViewById(R.id.btnFecharInteresses)).setOnTouchListener(Util.imgPressClaro());

        recyclerInteresses = (RecyclerView) findViewById(R.id.recyclerInteresses);
        // Two columns per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerInteresses.setLayoutManager(layoutManager);

        shimmer = (ShimmerFrameLayout) findViewById(R.id.shimmerGridInteresses);
    }

}
