/*
 * Identifies the two redemption tabs, selecting filters, click handling and titles.
 */
package app.beldeno.menu.resgates.viewpager;

public enum PaginaResgate {
    PENDENTES,
    CONCLUIDOS
}
