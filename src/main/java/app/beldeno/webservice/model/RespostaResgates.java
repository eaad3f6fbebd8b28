package app.beldeno.webservice.model;

import app.beldeno.model.Resgate;
import java.util.List;

/**
 * Paged response that carries Resgate entries. ResgateService.recuperar parses replies into it.
 */
public class RespostaResgates extends RespostaPaginada {

    private List<Resgate> resgates;

    public List<Resgate> getResgates() {
        return resgates;
    }

    public void setResgates(List<Resgate> resgates) {
        this.resgates = resgates;
    }
}
