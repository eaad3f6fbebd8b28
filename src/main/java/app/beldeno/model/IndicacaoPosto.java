/*
 * Plain data holder for a suggested Posto: name, address text, responsible person, phone and the
 * id of the user who suggested it. It is not Serializable, and every member is a plain accessor.
 */
package app.beldeno.model;

public class IndicacaoPosto {

    private String nome;
    /**
     * A free-text String, not an Endereco, so it carries no coordinates and no Municipio.
     */
    private String endereco;
    private String responsavel;
    private String telefone;
    private Long idUsuarioIndicou;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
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
