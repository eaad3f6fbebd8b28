/*
 * User type that wraps an Integer codigo, with one named constant, COMUM.
 */
package app.beldeno.model;

public class TipoUsuario {

    /**
     * Both this constant and codigo are boxed Integer, so compare them with equals rather than ==.
     */
    public static final Integer COMUM = 1;

    private Integer codigo;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }
}
