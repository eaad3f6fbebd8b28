/*
 * Serializable coupon record that ties a PromocaoCupom to a token, a Posto and two timestamps: one
 * for the user's activation and one for its use. Every member is a plain accessor, and no field is
 * checked or derived.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Date;

public class Cupom implements Serializable {

    private PromocaoCupom promocaoCupom;
    private String token;
    /**
     * Date is mutable and is stored and returned by reference, so changing a returned Date changes
     * this coupon.
     */
    private Date horaAtivacaoUsuario;
    private Date dataUtilizacao;
    private Posto posto;

    public PromocaoCupom getPromocaoCupom() {
        return promocaoCupom;
    }

    public void setPromocaoCupom(PromocaoCupom promocaoCupom) {
        this.promocaoCupom = promocaoCupom;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getHoraAtivacaoUsuario() {
        return horaAtivacaoUsuario;
    }

    public void setHoraAtivacaoUsuario(Date horaAtivacaoUsuario) {
        this.horaAtivacaoUsuario = horaAtivacaoUsuario;
    }

    public Date getDataUtilizacao() {
        return dataUtilizacao;
    }

    public void setDataUtilizacao(Date dataUtilizacao) {
        this.dataUtilizacao = dataUtilizacao;
    }

    public Posto getPosto() {
        return posto;
    }

    public void setPosto(Posto posto) {
        this.posto = posto;
    }
}
