package app.beldeno.webservice.model;

import app.beldeno.model.Categoria;
import app.beldeno.model.Premio;
import java.util.List;

/**
 * Paged response that carries the premios and, next to them, a list of Categoria. The categories
 * are set through a separate setter from the premios.
 */
public class RespostaPremios extends RespostaPaginada {

    private List<Categoria> categorias;
    private List<Premio> premios;

    public List<Categoria> getCategorias() {
        return categorias;
    }

    public void setCategorias(List<Categoria> categorias) {
        this.categorias = categorias;
    }

    public List<Premio> getPremios() {
        return premios;
    }

    public void setPremios(List<Premio> premios) {
        this.premios = premios;
    }
}
