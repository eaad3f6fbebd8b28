/*
 * Serializable partner record with a trade name and an Endereco; Premio refers to one through its
 * parceiro field.
 */
package app.beldeno.model;

import java.io.Serializable;

public class Parceiro implements Serializable {

    private String nomeFantasia;
    private Endereco endereco;

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }
}
