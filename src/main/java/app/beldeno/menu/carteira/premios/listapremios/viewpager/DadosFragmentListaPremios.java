/*
 * Serializable carrier for what one prize-list page needs: its category, its own filter, an
 * optional list of prizes already fetched and the total record count the server reported for that
 * list. It is filled both to build a page's arguments and when a page saves its state.
 */
package app.beldeno.menu.carteira.premios.listapremios.viewpager;

import app.beldeno.model.Categoria;
import app.beldeno.model.Premio;
import app.beldeno.webservice.model.FiltroPremios;

import java.io.Serializable;
import java.util.List;

public class DadosFragmentListaPremios implements Serializable {
    private Categoria categoria;
    private FiltroPremios filtro;
    private List<Premio> listaPremios;
    /**
     * Server-side total for the pre-loaded list; comparing the list size with it decides whether
     * every page has already arrived.
     */
    private int totalRegistros;

    public Categoria getCategoria() {
        return categoria;
    }

    public void setCategoria(Categoria categoria) {
        this.categoria = categoria;
    }

    public FiltroPremios getFiltro() {
        return filtro;
    }

    public void setFiltro(FiltroPremios filtro) {
        this.filtro = filtro;
    }

    public List<Premio> getListaPremios() {
        return listaPremios;
    }

    public void setListaPremios(List<Premio> listaPremios) {
        this.listaPremios = listaPremios;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }
}
