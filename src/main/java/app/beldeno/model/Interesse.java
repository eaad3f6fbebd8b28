/*
 * Interest entry with an id, a name and an imagem string. InteresseUsuario wraps it, and unlike
 * most model classes here it is not Serializable.
 */
package app.beldeno.model;

public class Interesse {

    private Long id;
    private String nome;
    private String imagem;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }
}
