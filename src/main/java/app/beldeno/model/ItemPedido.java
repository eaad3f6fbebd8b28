/*
 * Serializable order line: the chosen Premio, a quantity and a point value, with plain accessors
 * only.
 */
package app.beldeno.model;

import java.io.Serializable;

public class ItemPedido implements Serializable {

    private Premio premio;
    /**
     * quantidade is a Double and pontos an Integer. Nothing here links the two fields or computes
     * a line total from them.
     */
    private Double quantidade;
    private Integer pontos;

    public Premio getPremio() {
        return premio;
    }

    public void setPremio(Premio premio) {
        this.premio = premio;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    public Integer getPontos() {
        return pontos;
    }

    public void setPontos(Integer pontos) {
        this.pontos = pontos;
    }
}
