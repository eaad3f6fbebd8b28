package app.beldeno.webservice.model;

import app.beldeno.model.ItemPedido;
import java.util.List;

/**
 * Request for a freight calculation made of a destination CEP and the order items. The setter
 * stores the caller's list reference itself, so later changes to that list show up in this
 * request.
 */
public class RequestCalcularFrete {

    private String cepDestino;
    private List<ItemPedido> itensPedido;

    public String getCepDestino() {
        return cepDestino;
    }

    public void setCepDestino(String cepDestino) {
        this.cepDestino = cepDestino;
    }

    public List<ItemPedido> getItensPedido() {
        return itensPedido;
    }

    public void setItensPedido(List<ItemPedido> itensPedido) {
        this.itensPedido = itensPedido;
    }
}
