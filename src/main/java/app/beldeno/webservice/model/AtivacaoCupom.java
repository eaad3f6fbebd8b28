/*
 * Serializable bean with three nullable Long ids that tie together a user, a posto and a promoção
 * cupom. SolicitacaoPontuacao embeds it as its ativacaoCupom field. Boxed Longs let any id stay
 * null until it is set.
 */
package app.beldeno.webservice.model;

import java.io.Serializable;

public class AtivacaoCupom implements Serializable {

    private Long idPosto;
    private Long idUsuario;
    private Long idPromocaoCupom;

    public Long getIdPosto() {
        return idPosto;
    }

    public void setIdPosto(Long idPosto) {
        this.idPosto = idPosto;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Long getIdPromocaoCupom() {
        return idPromocaoCupom;
    }

    public void setIdPromocaoCupom(Long idPromocaoCupom) {
        this.idPromocaoCupom = idPromocaoCupom;
    }
}
