/*
 * Feeds the redemption tabs to a ViewPager, with one FragmentListaResgates per PaginaResgate in
 * the given list, in list order. Titles come from getPageTitle, and the pending title includes
 * qtdPendentes when it is above zero. Callers set that count with setQtdPendentes and must call
 * createCustomView again to show it, because the tab view copies the title when it is built.
 */
package app.beldeno.menu.resgates.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.beldeno.R;

import java.util.List;

public class ViewPagerResgatesAdapter extends FragmentStatePagerAdapter {

    private List<PaginaResgate> itens;

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Zero or less leaves the pending title without a count.
     */
    private int qtdPendentes = 0;

    public ViewPagerResgatesAdapter(@NonNull FragmentManager fm, int behavior, List<PaginaResgate> itens, Context context) {
        super(fm, behavior);
        this.itens = itens;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getQtdPendentes() {
        return qtdPendentes;
    }

    public void setQtdPendentes(int qtdPendentes) {
        this.qtdPendentes = qtdPendentes;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment each time it is called; the tab is passed through its arguments.
        return FragmentListaResgates.newInstance(itens.get(position));
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        PaginaResgate enumPaginaResgate = itens.get(position);

        if (enumPaginaResgate == PaginaResgate.PENDENTES) {
            // For example, qtdPendentes 3 gives "Pendentes (3)".
            return qtdPendentes > 0 ? "Pendentes" + String.format(" (%d)", qtdPendentes) : "Pendentes";
        } else if (enumPaginaResgate == PaginaResgate.CONCLUIDOS) {
            return "Concluídos";
        }

        // Reached for a null entry, giving an empty title.
        return "";
    }

    /**
     * Inflates the custom tab layout without a parent and copies the title at call time.
     */
    public View createCustomView(int position) {
        View view = layoutInflater.inflate(R.layout.custom_tab_resgate, null);

        TextView textViewTabResgate = view.findViewById(R.id.textViewTabResgate);
        textViewTabResgate.setText(getPageTitle(position));

        return view;
    }
}
