/*
 * Paged filter for premio queries. It adds a category id, posto and rede ids, three ordering
 * flags, a category-loading flag and a search text. clonar returns a shallow copy through
 * Object.clone, which includes the inherited FiltroPaginado fields.
 */
package app.beldeno.webservice.model;

public class FiltroPremios extends FiltroPaginado implements Cloneable {

    /**
     * Boxed, so "no category" can be null; idPosto and idRede below are primitives and default to
     * 0 instead.
     */
    private Long idCategoria;
    private long idPosto;
    private long idRede;
    /**
     * The three ordering flags are independent booleans, and nothing here keeps more than one from
     * being true.
     */
    private boolean ordenarMaisRecentes;
    private boolean ordenarMaiorPontuacao;
    private boolean ordenarMenorPontuacao;
    private boolean carregarCategorias;
    /**
     * Starts as an empty string, so getBusca returns "" and not null until setBusca stores another
     * value.
     */
    private String busca = "";

    public Long getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(Long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public long getIdPosto() {
        return idPosto;
    }

    public void setIdPosto(long idPosto) {
        this.idPosto = idPosto;
    }

    public long getIdRede() {
        return idRede;
    }

    public void setIdRede(long idRede) {
        this.idRede = idRede;
    }

    public boolean isOrdenarMaisRecentes() {
        return ordenarMaisRecentes;
    }

    public void setOrdenarMaisRecentes(boolean ordenarMaisRecentes) {
        this.ordenarMaisRecentes = ordenarMaisRecentes;
    }

    public boolean isOrdenarMaiorPontuacao() {
        return ordenarMaiorPontuacao;
    }

    public void setOrdenarMaiorPontuacao(boolean ordenarMaiorPontuacao) {
        this.ordenarMaiorPontuacao = ordenarMaiorPontuacao;
    }

    public boolean isOrdenarMenorPontuacao() {
        return ordenarMenorPontuacao;
    }

    public void setOrdenarMenorPontuacao(boolean ordenarMenorPontuacao) {
        this.ordenarMenorPontuacao = ordenarMenorPontuacao;
    }

    public boolean isCarregarCategorias() {
        return carregarCategorias;
    }

    public void setCarregarCategorias(boolean carregarCategorias) {
        this.carregarCategorias = carregarCategorias;
    }

    public String getBusca() {
        return busca;
    }

    public void setBusca(String busca) {
        this.busca = busca;
    }

    /**
     * Object.clone copies every field, including pagina, limite and carregouTodos from the
     * superclass. The busca String is shared, which is harmless because strings are immutable.
     */
    public FiltroPremios clonar() {
        try {
            return (FiltroPremios) clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only when the class does not implement Cloneable. This
            // class does, so the null return acts as a fallback for the checked exception.
            return null;
        }
    }
}
