/*
 * Pairs a Posto with a Usuario and a boolean favoritou flag. It has plain accessors only and is
 * not Serializable.
 */
package app.beldeno.model;

public class PostoFavorito {

    private Posto posto;
    private Usuario usuario;
    private boolean favoritou;

    public Posto getPosto() {
        return posto;
    }

    public void setPosto(Posto posto) {
        this.posto = posto;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public boolean isFavoritou() {
        return favoritou;
    }

    public void setFavoritou(boolean favoritou) {
        this.favoritou = favoritou;
    }
}
