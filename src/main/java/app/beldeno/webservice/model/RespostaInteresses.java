package app.beldeno.webservice.model;

import app.beldeno.model.Interesse;
import java.util.List;

/**
 * Unpaged response holding a single list of Interesse entries, which is null if the reply has
 * none.
 */
public class RespostaInteresses {

    private List<Interesse> interesses;

    public List<Interesse> getInteresses() {
        return interesses;
    }

    public void setInteresses(List<Interesse> interesses) {
        this.interesses = interesses;
    }
}
