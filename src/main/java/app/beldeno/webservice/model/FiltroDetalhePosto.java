/*
 * Request filter that names one user and one posto by nullable Long ids. It carries no paging
 * fields, so it is not a FiltroPaginado.
 */
package app.beldeno.webservice.model;

public class FiltroDetalhePosto {

    private Long idUsuario;
    private Long idPosto;

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Long getIdPosto() {
        return idPosto;
    }

    public void setIdPosto(Long idPosto) {
        this.idPosto = idPosto;
    }
}
