package app.beldeno.webservice.model;

import app.beldeno.model.Pedido;
import java.io.Serializable;

/**
 * Serializable redemption request that names a premio and a user and may carry a Pedido. For Java
 * serialization of this object to succeed, a non-null Pedido must itself be Serializable, or
 * writing the object throws NotSerializableException.
 */
public class SolicitacaoResgate implements Serializable {

    private Long idPremio;
    private Long idUsuario;
    private Pedido pedido;

    public Long getIdPremio() {
        return idPremio;
    }

    public void setIdPremio(Long idPremio) {
        this.idPremio = idPremio;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }
}
