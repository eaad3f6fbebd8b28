package app.beldeno.webservice.model;

/**
 * Paged filter with no extra fields; it inherits page, limit and user id.
 */
public class FiltroHistoricoPontuacao extends FiltroPaginado {
}
