/*
 * Activity showing two coupon pages, active and used, in a ViewPager with tabs. iniciarViewPager
 * builds a new page list and adapter, attaches them and redraws the tabs' custom views. It runs in
 * onCreate and again in onResume when UsuarioManager's reload flag is set, which
 * LoadingCuponsController sets after a successful activation. The refresh button asks each page
 * fragment to reload. Fragments report the pending count through onAtualizouQuantidadePendentes,
 * which stores it on the adapter and redraws the tabs.
 */
package app.beldeno.menu.conta.cupons;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.conta.cupons.viewpager.FragmentListaCupons;
import app.beldeno.menu.conta.cupons.viewpager.FragmentListaCuponsUsados;
import app.beldeno.menu.conta.cupons.viewpager.PaginaCupons;
import app.beldeno.menu.conta.cupons.viewpager.ViewPagerCuponsAdapter;
import app.beldeno.util.Util;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CuponsController extends AppCompatActivity implements FragmentListaCupons.OnAtualizouQuantidadePendentesListener {

    private ViewPager viewPagerCupons;
    private TabLayout tabLayoutCupons;

    private ImageButton btnRefreshCupons;

    /**
     * Replaced on every iniciarViewPager call. The refresh button and the pending-count callback
     * always act on the current one.
     */
    private ViewPagerCuponsAdapter adapter;
    private List<PaginaCupons> listaPaginas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.vermelhoHeader, false);

        setContentView(R.layout.cupons_controller);

        initComponentes();

        iniciarViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before rebuilding, so one request causes exactly one rebuild.
        if(UsuarioManager.isRecarregarCuponsAtivos()) {
            UsuarioManager.setRecarregarCuponsAtivos(false);
            iniciarViewPager();
        }
    }

    private void initComponentes() {
        viewPagerCupons = (ViewPager) findViewById(R.id.viewPagerCupons);
        tabLayoutCupons = (TabLayout) findViewById(R.id.tabLayoutCupons);
        // Linking the tabs to the pager lets each adapter set later repopulate the tabs. This is
        // why atualizarTabs runs after setAdapter.
        tabLayoutCupons.setupWithViewPager(viewPagerCupons);

        btnRefreshCupons = findViewById(R.id.btnRefreshCupons);
        btnRefreshCupons.setOnTouchListener(Util.imgPressEscuro());
        btnRefreshCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getCount() <= 0) {
                    return;
                }
                // Each page getItem returns is matched against the two fragment types and asked to
                // reload. Any other type is ignored.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment page = adapter.getItem(i);
                    if (page instanceof FragmentListaCuponsUsados) {
                        ((FragmentListaCuponsUsados) page).recarregarLista();
                    } else if (page instanceof FragmentListaCupons) {
                        ((FragmentListaCupons) page).recarregarLista();
                    }
                }
            }
        });
    }

    private void iniciarViewPager() {
        Log.d("1234", "Iniciar view pager Cupons");
        listaPaginas = new ArrayList<>();
        listaPaginas.add(PaginaCupons.ATIVOS);
        listaPaginas.add(PaginaCupons.USADOS);
        // Only the visible page reaches the resumed state. The other page stays at most started.
        adapter = new ViewPagerCuponsAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, listaPaginas, this);

        viewPagerCupons.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPagerCupons.setAdapter(adapter);
        atualizarTabs();
        Log.d("1234", "fim Iniciar view pager Cupons");
    }

    private void atualizarTabs() {
        // Each tab's custom view is rebuilt from the adapter at the same index, so the tabs
        // reflect its current pending count.
        for(int i = 0 ; i < tabLayoutCupons.getTabCount(); i++) {
            TabLayout.Tab tab =  tabLayoutCupons.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(adapter.createCustomView(i));
        }
    }

    @Override
    public void onAtualizouQuantidadePendentes(int qtd) {
        // Before an adapter exists the count is dropped. Otherwise it is stored on the adapter and
        // every tab is redrawn.
        if(adapter != null) {
            adapter.setQtdPendentes(qtd);
            atualizarTabs();
        }
    }

    public void fecharListaCupons(View v) {
        finish();
    }
}
