/*
 * Callback type that hands a tapped wallet item to its listener.
 */
package app.beldeno.menu.carteira;

import app.beldeno.webservice.model.ItemCarteira;

public class CarteiraItemClick {

    public interface CarteiraItemClickListener {
        public void carteiraItemClickListener(ItemCarteira carteiraItem);
    }
}
