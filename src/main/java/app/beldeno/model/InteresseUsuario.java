/*
 * Wraps one Interesse; Usuario holds a list of these.
 */
package app.beldeno.model;

public class InteresseUsuario {

    private Interesse interesse;

    public Interesse getInteresse() {
        return interesse;
    }

    public void setInteresse(Interesse interesse) {
        this.interesse = interesse;
    }
}
