/*
 * Sends a PostoFavorito to the /postosfavoritos/favoritar endpoint of the panel API on a new
 * Thread and reports back on the Handler's thread. Only a MensagemResposta is expected. A non-null
 * one goes to onSucess, and any other outcome, including an exception, goes to onConnectionError.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.model.PostoFavorito;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class PostoFavoritoService {

	String PATH_FAVORITAR = "/postosfavoritos/favoritar";

	private Handler handler;

	private RequestService requestService;

	public PostoFavoritoService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	public void favoritar(final PostoFavorito entity, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_FAVORITAR;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final MensagemResposta msg = (MensagemResposta) RestUtil
								.jsonParaObjeto(decode, MensagemResposta.class);
						// A null message is not success; control falls through to the error post
						// below.
						if (msg != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(msg);
								}
							});
							return;
						}
					} catch (Exception e) {
						// The exception is only logged; the error callback still follows.
						e.printStackTrace();
					}
				}
				handler.post(new Runnable() {

					public void run() {
						listener.onConnectionError();
					}
				});
			}
		});

		thread.start();
	}
}
