/*
 * Base request filter for paged queries. Page number, page size and a nullable user id are meant
 * to be serialized. carregouTodos is a local flag that Jackson skips. Subclasses add their own
 * criteria; ResgateService, for one, serializes a FiltroResgates as its request body.
 */
package app.beldeno.webservice.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.io.Serializable;

public class FiltroPaginado implements Serializable {

    /**
     * Primitive ints, so an unset page or limit is sent as 0.
     */
    private int pagina;
    private int limite;
    @JsonIgnore
    private boolean carregouTodos;
    private Long idUsuario;

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public int getLimite() {
        return limite;
    }

    public void setLimite(int limite) {
        this.limite = limite;
    }

    public boolean isCarregouTodos() {
        return carregouTodos;
    }

    public void setCarregouTodos(boolean carregouTodos) {
        this.carregouTodos = carregouTodos;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }
}
