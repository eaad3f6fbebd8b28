/*
 * Supplies the coupon pager with one fragment per PaginaCupons in the given list, built once in
 * the constructor in list order. ATIVOS gets FragmentListaCupons and any other page gets
 * FragmentListaCuponsUsados. Tab titles come from getPageTitle, where the ATIVOS title carries the
 * pending count stored through setQtdPendentes.
 */
package app.beldeno.menu.conta.cupons.viewpager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.beldeno.R;
import app.beldeno.model.Cupom;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerCuponsAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> listaFragments;
    private List<PaginaCupons> itens;
    private List<Cupom> listaCuponsAtivos;
    private LayoutInflater layoutInflater;
    private Context context;

    private int qtdPendentes = 0;

    public ViewPagerCuponsAdapter(@NonNull FragmentManager fm, int behavior, List<PaginaCupons> itens, Context context) {
        super(fm, behavior);
        this.listaFragments = new ArrayList<>();
        this.itens = itens;
        this.context = context;

        layoutInflater = LayoutInflater.from(context);

        for(PaginaCupons paginaCupons : itens){
            if(paginaCupons == PaginaCupons.ATIVOS){
                listaFragments.add(FragmentListaCupons.newInstance(paginaCupons));
            }else{
                listaFragments.add(FragmentListaCuponsUsados.newInstance(paginaCupons));
            }
        }

    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Log.d("1234", "get item viewpager cupons");
       // Returns the prebuilt instance, so a position always maps to the same fragment object;
       // position must be below getCount.
       return listaFragments.get(position);
    }

    @Override
    public int getCount() {
        // Matches the size of listaFragments, since the constructor adds one fragment per item.
        return itens.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        PaginaCupons pagina = itens.get(position);

        if(pagina == PaginaCupons.ATIVOS){
            // Example: qtdPendentes 3 gives "Ativos (3)", and 0 or less gives plain "Ativos".
            return qtdPendentes > 0 ? "Ativos" + String.format(" (%d)", qtdPendentes) : "Ativos";
        }else if(pagina == PaginaCupons.USADOS){
            return "Usados";
        }else{
            return "";
        }
    }

    public void atualizarListaAtivos(){
        getItem(0);
    }

    /**
     * Uses the title at creation time; setQtdPendentes changes no view already built, so a new
     * count shows only in a view created afterwards.
     */
    public View createCustomView(int position) {
        View view = layoutInflater.inflate(R.layout.custom_tab_cupons, null);

        TextView textView = (TextView) view.findViewById(R.id.textViewTabCupons);

        textView.setText(getPageTitle(position));

        return view;
    }

    public int getQtdPendentes() {
        return qtdPendentes;
    }

    public void setQtdPendentes(int qtdPendentes) {
        this.qtdPendentes = qtdPendentes;
    }
}
