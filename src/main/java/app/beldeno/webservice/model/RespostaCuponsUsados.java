package app.beldeno.webservice.model;

import app.beldeno.model.Cupom;
import java.util.List;

/**
 * Paged response that holds the used cupons; the total count comes from RespostaPaginada.
 */
public class RespostaCuponsUsados extends RespostaPaginada {

    private List<Cupom> cupons;

    public List<Cupom> getCupons() {
        return cupons;
    }

    public void setCupons(List<Cupom> cupons) {
        this.cupons = cupons;
    }
}
