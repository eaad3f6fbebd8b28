package app.beldeno.webservice.model;

/**
 * Paged filter that adds two independent flags, pendentes and concluidos, both false by default.
 * ResgateService.recuperar serializes it as its request body.
 */
public class FiltroResgates extends FiltroPaginado {

    private boolean pendentes;
    private boolean concluidos;

    public boolean isPendentes() {
        return pendentes;
    }

    public void setPendentes(boolean pendentes) {
        this.pendentes = pendentes;
    }

    public boolean isConcluidos() {
        return concluidos;
    }

    public void setConcluidos(boolean concluidos) {
        this.concluidos = concluidos;
    }
}
