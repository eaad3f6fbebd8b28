/*
 * Plain data holder for a problem report. ContaController fills in the user id and the free-text
 * description, then passes it to ProblemaService.
 */
package app.beldeno.menu.conta.ajuda.model;

public class Problema {

    private Long idUsuario;
    private String descricao;

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
