/*
 * Lists three coupon kinds and maps each to a fixed Portuguese display label through getDescricao.
 */
package app.beldeno.model;

public enum TipoCupom {

    DESCONTO_VALOR, DESCONTO_PERCENTUAL, MULTIPLICADOR;

    public String getDescricao() {
        if (this == DESCONTO_VALOR) {
            return "Desconto em valor";
        } else if (this == DESCONTO_PERCENTUAL) {
            return "Percentual de desconto";
        } else if (this == MULTIPLICADOR) {
            return "Multiplicar Pontos";
        }
        // Reached only by a constant added without its own branch.
        return "";
    }

}
