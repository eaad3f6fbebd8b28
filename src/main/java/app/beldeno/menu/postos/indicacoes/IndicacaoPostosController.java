/*
 * Shows the station-recommendation screen: a ViewPager with one form page per
 * TipoFormIndicarPosto, linked to a TabLayout with custom tab views. onCreate sets the status bar
 * colour and the layout, binds the views, links the tabs to the pager, and only then builds the
 * adapter and replaces each tab's view. The page list fixes both page order and tab order, and the
 * activity closes through fecharIndicacaoPostos.
 */
package app.beldeno.menu.postos.indicacoes;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.menu.postos.indicacoes.viewpager.TipoFormIndicarPosto;
import app.beldeno.menu.postos.indicacoes.viewpager.ViewPagerIndicarPostoAdapter;
import app.beldeno.util.Util;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class IndicacaoPostosController extends AppCompatActivity {

    private ViewPager viewPagerIndicacao;
    private TabLayout tabLayoutIndicacao;

    private List<TipoFormIndicarPosto> listaPaginas;
    private ViewPagerIndicarPostoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), IndicacaoPostosController.this, R.color.roxo, false);

        setContentView(R.layout.indicacao_postos_controller);

        initComponentes();

        iniciarViewPager();
    }

    private void initComponentes() {
        ImageButton btnFecharIndicacaoPosto = findViewById(R.id.btnFecharIndicacaoPostos);
        btnFecharIndicacaoPosto.setOnTouchListener(Util.imgPressEscuro());

        viewPagerIndicacao = findViewById(R.id.viewPagerIndicacao);
        tabLayoutIndicacao = findViewById(R.id.tabLayoutIndicacao);
        // Linking before any adapter exists is fine, because TabLayout rebuilds its tabs from the
        // adapter's page titles once setAdapter runs in iniciarViewPager.
        tabLayoutIndicacao.setupWithViewPager(viewPagerIndicacao);
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; FragmentFormIndicarPosto also
     * calls it with null after a successful send, so the parameter must stay unused.
     */
    public void fecharIndicacaoPostos(View view){
        finish();
    }

    private void iniciarViewPager() {
        listaPaginas = new ArrayList<>();
        listaPaginas.add(TipoFormIndicarPosto.FORM_INDICAR);
        listaPaginas.add(TipoFormIndicarPosto.FORM_SOU_REVENDEDOR);

        // List order is tab order. Only the current page's fragment reaches RESUMED.
        adapter = new ViewPagerIndicarPostoAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, listaPaginas, this);
        viewPagerIndicacao.setAdapter(adapter);

        // Must come after setAdapter, because before that getTabCount is zero and the loop does
        // nothing.
        atualizarTabs();
    }

    private void atualizarTabs(){
        TabLayout.Tab tabAux;

        /*
        * Como o layout das abas é customizado, o texto padrão do adapt deve ser removido, para cada
        * aba. E, em seguida, deve ser aadicionada o layout customizado.
        * */
        for (int i = 0; i < tabLayoutIndicacao.getTabCount(); i++) {
            tabAux = tabLayoutIndicacao.getTabAt(i);
            tabAux.setCustomView(null);
            // Uses the same index as the tab, so tab i shows getPageTitle(i) from the adapter
            // inside the custom layout.
            tabAux.setCustomView(adapter.createCustomView(i));
        }
    }
}
