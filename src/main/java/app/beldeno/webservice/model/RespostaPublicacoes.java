package app.beldeno.webservice.model;

import app.beldeno.model.Publicacao;
import java.util.List;

/**
 * Paged response that carries Publicacao entries plus the inherited total count.
 */
public class RespostaPublicacoes extends RespostaPaginada {

    private List<Publicacao> publicacoes;

    public List<Publicacao> getPublicacoes() {
        return publicacoes;
    }

    public void setPublicacoes(List<Publicacao> publicacoes) {
        this.publicacoes = publicacoes;
    }
}
