/*
 * Paged response that holds a list of ItemCarteira entries; the total record count comes from
 * RespostaPaginada.
 */
package app.beldeno.webservice.model;

import java.util.List;

public class Carteira extends RespostaPaginada {

    private List<ItemCarteira> itens;

    public List<ItemCarteira> getItens() {
        return itens;
    }

    public void setItens(List<ItemCarteira> itens) {
        this.itens = itens;
    }
}
