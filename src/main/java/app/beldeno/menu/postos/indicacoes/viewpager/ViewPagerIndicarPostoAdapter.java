/*
 * Feeds the ViewPager one FragmentFormIndicarPosto for each entry of the given list, in list
 * order, and the page count is the list size. getPageTitle maps each type to its tab label.
 * TabLayout reads these labels, and createCustomView also places them in a custom tab layout.
 */
package app.beldeno.menu.postos.indicacoes.viewpager;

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

public class ViewPagerIndicarPostoAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so it is the same list the activity built.
     */
    private List<TipoFormIndicarPosto> itens;
    private Context context;
    private LayoutInflater layoutInflater;

    public ViewPagerIndicarPostoAdapter(@NonNull FragmentManager fm, int behavior, List<TipoFormIndicarPosto> itens, Context context) {
        super(fm, behavior);
        this.itens = itens;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; its type travels in the fragment's arguments.
        return FragmentFormIndicarPosto.newInstance(this.itens.get(position));
    }

    @Override
    public int getCount() {
        return this.itens.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        TipoFormIndicarPosto item = this.itens.get(position);
        if (item == TipoFormIndicarPosto.FORM_INDICAR) {
            return "Indicar";
        } else if (item == TipoFormIndicarPosto.FORM_SOU_REVENDEDOR) {
            return "Sou revendedor";
        }

        // Returned for any entry that matches neither type, such as null.
        return "";
    }

    public View createCustomView(int position) {
        // Inflated without a parent because setCustomView attaches it to the tab, so the layout
        // parameters of the XML root are not applied here.
        View view = this.layoutInflater.inflate(R.layout.custom_tab_indicar_posto, null);
        TextView txtTabTitulo = view.findViewById(R.id.textViewTabIndicarPosto);
        txtTabTitulo.setText(this.getPageTitle(position));

        return view;
    }
}
