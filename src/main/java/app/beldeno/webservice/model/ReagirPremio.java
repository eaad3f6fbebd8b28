/*
 * Reaction request that names a premio and a user with nullable Long ids. positivo is a primitive
 * boolean, so a request whose reaction was never set goes out as false. It has the same shape as
 * ReagirPublicacao.
 */
package app.beldeno.webservice.model;

public class ReagirPremio {

    private Long idPremio;
    private Long idUsuario;
    private boolean positivo;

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

    public boolean isPositivo() {
        return positivo;
    }

    public void setPositivo(boolean positivo) {
        this.positivo = positivo;
    }
}
