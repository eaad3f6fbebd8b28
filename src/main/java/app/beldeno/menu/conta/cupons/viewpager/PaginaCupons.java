package app.beldeno.menu.conta.cupons.viewpager;

/**
 * pagina do viewpager da lista de cupons
 */
public enum PaginaCupons {
    /**
     * Tab order follows the order of the list given to ViewPagerCuponsAdapter.
     */
    ATIVOS,
    USADOS;
}
