/*
 * Paged filter with no fields of its own; it uses FiltroPaginado's paging and user id.
 */
package app.beldeno.webservice.model;

public class FiltroCarteira extends FiltroPaginado {
}
