/*
 * Plain data holder for a suggested establishment: name, Instagram handle, phone and the id of the
 * user who suggested it. Every member is a plain accessor. It is not Serializable, unlike most
 * model classes here, so it cannot travel as a Serializable Intent extra.
 */
package app.beldeno.model;

public class IndicacaoEstabelecimento {

    private String nome;
    private String instagram;
    private String telefone;
    private Long idUsuarioIndicou;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public Long getIdUsuarioIndicou() {
        return idUsuarioIndicou;
    }

    public void setIdUsuarioIndicou(Long idUsuarioIndicou) {
        this.idUsuarioIndicou = idUsuarioIndicou;
    }
}
