package app.beldeno.webservice.model;

import app.beldeno.model.Posto;
import java.util.List;

/**
 * Paged response with two separate Posto lists, the general results and the favourites. The
 * inherited totalRegistros is a single count, with no separate count for each list.
 */
public class RespostaPostos extends RespostaPaginada {

    private List<Posto> postos;
    private List<Posto> postosFavoritos;

    public List<Posto> getPostos() {
        return postos;
    }

    public void setPostos(List<Posto> postos) {
        this.postos = postos;
    }

    public List<Posto> getPostosFavoritos() {
        return postosFavoritos;
    }

    public void setPostosFavoritos(List<Posto> postosFavoritos) {
        this.postosFavoritos = postosFavoritos;
    }
}
