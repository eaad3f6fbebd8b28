/*
 * Supplies one FragmentListaPremios per category of a RespostaPremios, along with tab titles and
 * custom tab views. Each page starts from clonar() of the shared filter in FiltroPremiosManager,
 * and the first page also receives the prizes already in the response, handed over once and then
 * dropped. When the shared filter changes, atualizarPagina pushes it into the current page and its
 * neighbours through filtrar.
 */
package app.beldeno.menu.carteira.premios.listapremios.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.managers.FiltroPremiosManager;
import app.beldeno.model.Categoria;
import app.beldeno.model.Premio;
import app.beldeno.webservice.model.FiltroPremios;
import app.beldeno.webservice.model.RespostaPremios;

import java.util.List;

/**
 * Utiliza uma instância de FragmentListaPremios para cada categoria
 */

public class ViewPagerPremiosAdapter extends FragmentStatePagerAdapter {

    private List<Categoria> listaCategorias;
    private List<Premio> premiosPrimeiroCarregamento;
    private int totalRegistrosPrimeiroCarregamento;
    private LayoutInflater layoutInflater;
    private Context context;

    public ViewPagerPremiosAdapter(@NonNull FragmentManager fm, int behavior, RespostaPremios resposta, FiltroPremios filtro, Context context) {
        super(fm, behavior);
        // Categories, the prizes for the first tab and their total all come from the same
        // response.
        this.listaCategorias = resposta.getCategorias();
        this.context = context;
        premiosPrimeiroCarregamento = resposta.getPremios();
        totalRegistrosPrimeiroCarregamento = resposta.getTotalRegistros();
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Categoria categoria = listaCategorias.get(position);
        // Each page starts from clonar() of the shared filter; its fragment then sets its own
        // category and page on it.
        FiltroPremios filtro = FiltroPremiosManager.getFiltroPremios().clonar();
        DadosFragmentListaPremios dados = new DadosFragmentListaPremios();
        dados.setCategoria(categoria);
        dados.setFiltro(filtro);
        // The response's prizes go to position 0 only once: the fields are cleared afterwards, so
        // a page 0 that the pager builds again fetches from the server instead.
        if (position == 0 && premiosPrimeiroCarregamento != null && premiosPrimeiroCarregamento.size() > 0) {
            //Envia a lista de prêmios carregados na tela da carteira para o primeiro fragment do viewPager, pois é a mesma categoria
            dados.setListaPremios(premiosPrimeiroCarregamento);
            dados.setTotalRegistros(totalRegistrosPrimeiroCarregamento);
            premiosPrimeiroCarregamento = null;
            totalRegistrosPrimeiroCarregamento = 0;
        }
        return FragmentListaPremios.newInstance(dados);
    }

    @Override
    public int getCount() {
        return listaCategorias.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        Categoria categoria = listaCategorias.get(position);
        // A category without a name gets an empty title instead of null.
        if (categoria.getNome() != null)
            return categoria.getNome();
        return "";
    }

    /**
     * Cria custom layout das TabItens com imagem de fundo para a aba selecionada
     */
    public View createCustomView(int position, boolean selecionada) {
        Categoria categoria = listaCategorias.get(position);
        View v = layoutInflater.inflate(R.layout.custom_tab_categoria_premios, null);
        TextView txtNome = v.findViewById(R.id.txtNomeCategoria);
        RelativeLayout relativeLayout = v.findViewById(R.id.bgCategoria);
        txtNome.setText(categoria.getNome());
        // A selected tab gets white text on the active background; the others get blue text and no
        // background.
        if (selecionada) {
            txtNome.setTextColor(context.getColor(R.color.branco));
            relativeLayout.setBackground(context.getDrawable(R.drawable.bg_categoria_ativa));
        } else {
            txtNome.setTextColor(context.getColor(R.color.azul));
            relativeLayout.setBackground(null);
        }
        return v;
    }

    /**
     * Atualiza a lista de prêmios atual (position) e também os dois fragments adjacentes ao atual,
     * caso existam.
     */
    public void atualizarPagina(ViewPager viewPager, int position) {
        // Reads the shared filter once and applies it to up to three pages through
        // instantiateItem. Example: with 5 categories, position 0 updates pages 0 and 1, and
        // position 4 updates pages 3 and 4.
        FiltroPremios filtro = FiltroPremiosManager.getFiltroPremios();
        FragmentListaPremios fragment = (FragmentListaPremios) instantiateItem(viewPager, position);
        fragment.filtrar(filtro);
        if (position > 0) {
            fragment = (FragmentListaPremios) instantiateItem(viewPager, position - 1);
            fragment.filtrar(filtro);
        }
        if (position + 1 < listaCategorias.size()) {
            fragment = (FragmentListaPremios) instantiateItem(viewPager, position + 1);
            fragment.filtrar(filtro);
        }
    }
}
