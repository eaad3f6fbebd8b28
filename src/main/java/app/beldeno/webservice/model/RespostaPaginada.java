package app.beldeno.webservice.model;

/**
 * Base for the paged responses. totalRegistros is the one count that every subclass shares next to
 * its own lists.
 */
public class RespostaPaginada {

    private int totalRegistros;

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }
}
