/*
 * Defines the callback that reports a favorite-star tap on a Posto.
 */
package app.beldeno.menu.postos;

import app.beldeno.model.Posto;

public class FavoritarItemClick {

    public interface FavoritarItemClickListener {
        void favoritarItemClickListener(Posto posto, boolean isFavoritar);
    }
}
