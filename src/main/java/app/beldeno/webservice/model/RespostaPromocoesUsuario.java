package app.beldeno.webservice.model;

/**
 * Paged response with no fields of its own; only totalRegistros is read.
 */
public class RespostaPromocoesUsuario extends RespostaPaginada {
}
