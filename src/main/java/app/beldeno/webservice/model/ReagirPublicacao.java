/*
 * Reaction request that names a publicação and a user with nullable Long ids. positivo is a
 * primitive boolean, so a reaction that was never set reads as false. It mirrors ReagirPremio,
 * with a publication id in place of the premio id.
 */
package app.beldeno.webservice.model;

public class ReagirPublicacao {

    private Long idPublicacao;
    private Long idUsuario;
    private boolean positivo;

    public Long getIdPublicacao() {
        return idPublicacao;
    }

    public void setIdPublicacao(Long idPublicacao) {
        this.idPublicacao = idPublicacao;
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
