/*
 * Sends an IndicacaoPosto or an IndicacaoEstabelecimento to the panel API, each call on a new
 * Thread, and reports the outcome to a Service.ServiceListener on the Handler's thread. Each
 * method POSTs the serialized object, URL-decodes the reply and parses it as MensagemResposta,
 * which goes to onSucess. A null reply, a null parse result or an exception posts
 * onConnectionError instead.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.model.IndicacaoEstabelecimento;
import app.beldeno.model.IndicacaoPosto;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class IndicacaoService {

	/**
	 * Both paths are POST targets appended to the fixed base URL.
	 */
	String PATH_INDICAR_POSTO = "/indicacao/posto";
	String PATH_INDICAR_ESTABELECIMENTO = "/indicacao/estabelecimento";

	private Handler handler;

	private RequestService requestService;

	public IndicacaoService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	public void indicarPosto(final IndicacaoPosto indicacao,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(indicacao);

				String url = "https://painel.example/api" + PATH_INDICAR_POSTO;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final MensagemResposta msg = (MensagemResposta) RestUtil
								.jsonParaObjeto(decode, MensagemResposta.class);
						// A null parse result is not success; it falls through to
						// onConnectionError.
						if (msg != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(msg);
								}
							});
							// The return keeps the error callback from firing as well.
							return;
						}
					} catch (Exception e) {
						// The exception is only logged; control continues to the error post.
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

	/**
	 * Same flow as indicarPosto; only the payload type and the path differ.
	 */
	public void indicarEstabelecimento(final IndicacaoEstabelecimento indicacao,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(indicacao);

				String url = "https://painel.example/api" + PATH_INDICAR_ESTABELECIMENTO;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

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
