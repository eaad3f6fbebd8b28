/*
 * Serializable redemption record: redemption and expiry dates, the Pedido, Premio and Posto
 * involved, a point count and a token. It has plain accessors only. Nothing links the fields, so
 * pontos is stored as set and is not read from the Premio.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Date;

public class Resgate implements Serializable {

    private Long id;
    private Date dataResgate;
    /**
     * Dates are mutable and shared by reference. Util.incrementaHorasData returns a new Date and
     * leaves its argument untouched, so a later time can be derived from this one without altering
     * it.
     */
    private Date dataExpiracao;
    private Pedido pedido;
    private Premio premio;
    private Posto posto;
    private Integer pontos;
    /**
     * A plain string whose format is checked neither here nor in Cupom, which carries its own
     * token.
     */
    private String token;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDataResgate() {
        return dataResgate;
    }

    public void setDataResgate(Date dataResgate) {
        this.dataResgate = dataResgate;
    }

    public Date getDataExpiracao() {
        return dataExpiracao;
    }

    public void setDataExpiracao(Date dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public Premio getPremio() {
        return premio;
    }

    public void setPremio(Premio premio) {
        this.premio = premio;
    }

    public Posto getPosto() {
        return posto;
    }

    public void setPosto(Posto posto) {
        this.posto = posto;
    }

    public Integer getPontos() {
        return pontos;
    }

    public void setPontos(Integer pontos) {
        this.pontos = pontos;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
