/*
 * Fetches the interests list from the panel API with a parameterless GET on a new Thread and
 * reports to a Service.ServiceListener on the Handler's thread. The decoded reply is parsed as
 * RespostaInteresses first and as MensagemResposta second, and either result goes to onSucess.
 * Otherwise onConnectionError is posted.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaInteresses;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class InteresseService {

	String PATH_RECUPERAR_INTERESSES = "/interesses/recuperar";

	private Handler handler;

	private RequestService requestService;

	public InteresseService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	public void recuperar(final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String url = "https://painel.example/api" + PATH_RECUPERAR_INTERESSES;

				String json = requestService.get(url);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaInteresses retorno = (RespostaInteresses) RestUtil
								.jsonParaObjeto(decode,
										RespostaInteresses.class);

						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							return;
						}

						// This fallback runs when the typed parse yields null, so the onSucess
						// handler must check which of the two types arrived.
						final MensagemResposta msg = (MensagemResposta) RestUtil
								.jsonParaObjeto(decode, MensagemResposta.class);
						if (msg != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(msg);
								}
							});
							return;
						}
					} catch (Exception e) {
						// The exception is only logged; control continues to the error callback.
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
