package app.beldeno.webservice.configuracoes;

public class Configuracoes {

	/** Cor (ARGB) aplicada ao botão enquanto pressionado. */
	public static final int COR_EFEITO_CLIQUE = 0x55000000;
}
