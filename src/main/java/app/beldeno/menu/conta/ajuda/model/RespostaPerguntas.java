/*
 * Serializable holder for a list of Ajuda entries, which is stored and returned as given, with no
 * copy or null check.
 */
package app.beldeno.menu.conta.ajuda.model;

import java.io.Serializable;
import java.util.List;

public class RespostaPerguntas implements Serializable {

    private List<Ajuda> perguntas;

    public List<Ajuda> getPerguntas() {
        return perguntas;
    }

    public void setPerguntas(List<Ajuda> perguntas) {
        this.perguntas = perguntas;
    }
}
