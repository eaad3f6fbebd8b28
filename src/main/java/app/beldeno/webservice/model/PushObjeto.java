/*
 * Pairs a push id with a user id. Both are boxed Longs that stay null until set.
 */
package app.beldeno.webservice.model;

public class PushObjeto {

    private Long idPush;
    private Long idUsuario;

    public Long getIdPush() {
        return idPush;
    }

    public void setIdPush(Long idPush) {
        this.idPush = idPush;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }
}
