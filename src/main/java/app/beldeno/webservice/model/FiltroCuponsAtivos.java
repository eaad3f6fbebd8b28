/*
 * Request filter holding only a nullable user id, with no page or limit, unlike the FiltroPaginado
 * subclasses.
 */
package app.beldeno.webservice.model;

public class FiltroCuponsAtivos {

    private Long idUsuario;

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }
}
