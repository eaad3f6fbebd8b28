/*
 * Serializable holder of a single arquivo string; Premio keeps a list of these.
 */
package app.beldeno.model;

import java.io.Serializable;

public class Imagem implements Serializable {

    private String arquivo;

    public String getArquivo() {
        return arquivo;
    }

    public void setArquivo(String arquivo) {
        this.arquivo = arquivo;
    }
}
