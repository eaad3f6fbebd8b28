/*
 * Holds a 1-based page number and a page size, and converts them into the row offset used by the
 * paged queries.
 */
package app.beldeno.dao;

public class Paginacao {

    private long pagina;
    private long quantidade;

    public Paginacao(){}

    public Paginacao(long pagina, long quantidade){
        this.pagina = pagina;
        this.quantidade = quantidade;
    }

    public long getPagina() {
        return pagina;
    }

    public void setPagina(long pagina) {
        this.pagina = pagina;
    }

    public long getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(long quantidade) {
        this.quantidade = quantidade;
    }

    public long getOffset(){
        // Page 1 gives offset 0; page 3 with quantidade 20 gives (3 - 1) * 20 = 40.
        return (pagina - 1) * quantidade;
    }

}
