/*
 * Hosts the redemptions screen: a ViewPager with a pending page and a completed page, linked to a
 * TabLayout whose tabs get custom views from the pager adapter. initComponentes must run before
 * iniciarViewPager, which uses the views it finds. A shared UsuarioManager reload flag is cleared
 * on creation and, if set again elsewhere, makes onResume rebuild the pager. Fragments report the
 * pending count through onAtualizouQuantidadePendentes, which refreshes the tabs.
 */
package app.beldeno.menu.resgates;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.resgates.viewpager.FragmentListaResgates;
import app.beldeno.menu.resgates.viewpager.PaginaResgate;
import app.beldeno.menu.resgates.viewpager.ViewPagerResgatesAdapter;
import app.beldeno.webservice.model.FiltroResgates;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ResgatesController extends AppCompatActivity implements FragmentListaResgates.OnAtualizouQuantidadePendentesListener {

    private ViewPagerResgatesAdapter adapter;

    private List<PaginaResgate> listaPaginas;
    private List<FiltroResgates> listaFiltros;

    private ViewPager viewPagerResgates;
    private TabLayout tabLayoutResgates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resgates_controller);

        // The flag is cleared here because the pager is built fresh just below, so onResume would
        // otherwise rebuild it a second time.
        if(UsuarioManager.isRecarregarResgates()){
            UsuarioManager.setRecarregarResgates(false);
        }

        initComponentes();
        iniciarViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(UsuarioManager.isRecarregarResgates()){
            UsuarioManager.setRecarregarResgates(false);

            iniciarViewPager();
        }
    }

    private void iniciarViewPager(){

        Log.d("1234", "Iniciar view pager resgates");

        listaPaginas = new ArrayList<>();
        listaPaginas.add(PaginaResgate.PENDENTES);
        listaPaginas.add(PaginaResgate.CONCLUIDOS);

        // A new adapter is built on each call; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
        // the visible page's fragment.
        adapter = new ViewPagerResgatesAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, listaPaginas, this);

        viewPagerResgates.setAdapter(adapter);

        // The linked TabLayout rebuilds its tabs when the adapter changes, so the custom views
        // must be applied again afterwards.
        atualizarTabs();

        Log.d("1234", "fim Iniciar view pager resgates");

    }

    private void atualizarTabs(){
        for (int i = 0; i < tabLayoutResgates.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayoutResgates.getTabAt(i);
            // Removing the old custom view first makes each tab take a freshly created one instead
            // of keeping the previous view.
            tab.setCustomView(null);
            tab.setCustomView(adapter.createCustomView(i));
        }
    }

    private void initComponentes(){
        viewPagerResgates = findViewById(R.id.viewPagerResgates);
        tabLayoutResgates = findViewById(R.id.tabLayoutResgates);
        tabLayoutResgates.setupWithViewPager(viewPagerResgates);

    }


    @Override
    public void onAtualizouQuantidadePendentes(int quantidadeResgatePendentes) {
        // Skips the refresh when no pager adapter has been built yet to hold the count.
        if(adapter != null) {
            adapter.setQtdPendentes(quantidadeResgatePendentes);
            atualizarTabs();
        }
    }
}
