package app.beldeno.webservice.model;

/**
 * Paged filter with no extra fields; it uses FiltroPaginado's paging and user id.
 */
public class FiltroPublicacoes extends FiltroPaginado {
}
