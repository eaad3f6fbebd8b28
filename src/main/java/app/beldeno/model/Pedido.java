/*
 * Serializable order made of ItemPedido lines. It also holds a prize point total and an order
 * point total, freight in points and in money, a delivery Endereco, a StatusPedido and an expected
 * delivery date. Every member is a plain accessor. The totals are stored as given and never
 * recomputed from the items.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Pedido implements Serializable {

    private Long id;
    /**
     * The list is stored and returned by reference, so adding to the returned list changes this
     * order; it stays null until set.
     */
    private List<ItemPedido> itensPedido;
    /**
     * The totals are boxed Integer, so an unset total is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer totalPontosPremio;
    private Integer totalPontosPedido;
    private Integer pontosFrete;
    /**
     * valorFrete is a money amount as a Double, while pontosFrete counts points; the two fields
     * are independent.
     */
    private Double valorFrete;
    private Endereco endereco;
    private StatusPedido statusPedido;
    private Date dataPrevisaoEntrega;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<ItemPedido> getItensPedido() {
        return itensPedido;
    }

    public void setItensPedido(List<ItemPedido> itensPedido) {
        this.itensPedido = itensPedido;
    }

    public Integer getTotalPontosPremio() {
        return totalPontosPremio;
    }

    public void setTotalPontosPremio(Integer totalPontosPremio) {
        this.totalPontosPremio = totalPontosPremio;
    }

    public Integer getTotalPontosPedido() {
        return totalPontosPedido;
    }

    public void setTotalPontosPedido(Integer totalPontosPedido) {
        this.totalPontosPedido = totalPontosPedido;
    }

    public Integer getPontosFrete() {
        return pontosFrete;
    }

    public void setPontosFrete(Integer pontosFrete) {
        this.pontosFrete = pontosFrete;
    }

    public Double getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(Double valorFrete) {
        this.valorFrete = valorFrete;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public StatusPedido getStatusPedido() {
        return statusPedido;
    }

    public void setStatusPedido(StatusPedido statusPedido) {
        this.statusPedido = statusPedido;
    }

    public Date getDataPrevisaoEntrega() {
        return dataPrevisaoEntrega;
    }

    public void setDataPrevisaoEntrega(Date dataPrevisaoEntrega) {
        this.dataPrevisaoEntrega = dataPrevisaoEntrega;
    }
}
