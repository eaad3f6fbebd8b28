package app.beldeno.webservice.model;

import app.beldeno.model.Pontuacao;
import java.util.List;

/**
 * Paged response that carries the scoring history as Pontuacao entries, plus the inherited total
 * count.
 */
public class RespostaHistoricoPontuacao extends RespostaPaginada {

    private List<Pontuacao> pontuacoes;

    public List<Pontuacao> getPontuacoes() {
        return pontuacoes;
    }

    public void setPontuacoes(List<Pontuacao> pontuacoes) {
        this.pontuacoes = pontuacoes;
    }
}
