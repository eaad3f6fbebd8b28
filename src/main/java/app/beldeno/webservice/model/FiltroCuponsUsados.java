package app.beldeno.webservice.model;

/**
 * Paged filter with no extra fields; everything it sends comes from FiltroPaginado.
 */
public class FiltroCuponsUsados extends FiltroPaginado {
}
