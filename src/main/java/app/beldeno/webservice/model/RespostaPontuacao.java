package app.beldeno.webservice.model;

import java.io.Serializable;

/**
 * Serializable scoring result. It holds the points as a long and three flags: pendente,
 * exibirPromocao and ganhouPromocao. Every field is a primitive, so values the reply leaves out
 * read as 0 or false and cannot be told apart from real zeros. The flags are independent, so
 * nothing here links ganhouPromocao to exibirPromocao.
 */
public class RespostaPontuacao implements Serializable {

    private long pontos;
    private boolean pendente;
    private boolean exibirPromocao;
    private boolean ganhouPromocao;

    public long getPontos() {
        return pontos;
    }

    public void setPontos(long pontos) {
        this.pontos = pontos;
    }

    public boolean isPendente() {
        return pendente;
    }

    public void setPendente(boolean pendente) {
        this.pendente = pendente;
    }

    public boolean isExibirPromocao() {
        return exibirPromocao;
    }

    public void setExibirPromocao(boolean exibirPromocao) {
        this.exibirPromocao = exibirPromocao;
    }

    public boolean isGanhouPromocao() {
        return ganhouPromocao;
    }

    public void setGanhouPromocao(boolean ganhouPromocao) {
        this.ganhouPromocao = ganhouPromocao;
    }
}
