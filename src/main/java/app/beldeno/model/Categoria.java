/*
 * Serializable pair of an id and a name, with plain getters and setters and no other behaviour.
 */
package app.beldeno.model;

import java.io.Serializable;

public class Categoria implements Serializable {

    private Long id;
    private String nome;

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
}
