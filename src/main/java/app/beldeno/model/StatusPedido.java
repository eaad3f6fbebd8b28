/*
 * Serializable order status: a name and a statusFinal flag, read through getStatusFinal rather
 * than an is-prefixed getter.
 */
package app.beldeno.model;

import java.io.Serializable;

public class StatusPedido implements Serializable {

    private String nome;
    private boolean statusFinal;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean getStatusFinal() {
        return statusFinal;
    }

    public void setStatusFinal(boolean statusFinal) {
        this.statusFinal = statusFinal;
    }
}
