/*
 * Calls the panel's /pontuacao endpoints: pontuar, saldo, historico and carteira. Each method
 * starts its own Thread and POSTs its argument serialized by RestUtil; saldo instead GETs with the
 * user id in the path. The URL-decoded reply is parsed into the method's typed response, with
 * MensagemResposta as the fallback. Either result goes to onSucess through the Handler, and a null
 * reply, two null parse results or an exception post onConnectionError.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.webservice.model.Carteira;
import app.beldeno.webservice.model.FiltroCarteira;
import app.beldeno.webservice.model.FiltroHistoricoPontuacao;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaHistoricoPontuacao;
import app.beldeno.webservice.model.RespostaPontuacao;
import app.beldeno.webservice.model.RespostaSaldo;
import app.beldeno.webservice.model.SolicitacaoPontuacao;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class PontuacaoService {

	/**
	 * PATH_SALDO has no trailing slash, so saldo inserts the separator itself.
	 */
	String PATH_PONTUAR = "/pontuacao/pontuar";
	String PATH_SALDO = "/pontuacao/saldo";
	String PATH_HISTORICO = "/pontuacao/historico";
	String PATH_CARTEIRA = "/pontuacao/carteira";
	/**
	 * Every listener callback is posted through this Handler, while the RequestService is shared
	 * by each call's worker thread.
	 */
	private Handler handler;
	private RequestService requestService;

	public PontuacaoService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * POSTs a SolicitacaoPontuacao. The listener gets a RespostaPontuacao, or a MensagemResposta
	 * when the typed parse yields null.
	 */
	public void pontuar(final SolicitacaoPontuacao entity, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_PONTUAR;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaPontuacao retorno = (RespostaPontuacao) RestUtil
								.jsonParaObjeto(decode, RespostaPontuacao.class);

						// The typed result is checked first, so it wins over the generic message
						// whenever it parses to non-null.
						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							return;
						}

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
						// The exception is only logged; control falls through to the error post
						// below.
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

		// The thread is not retained; the method returns at once, and the outcome arrives only
		// through the listener.
		thread.start();
	}

	/**
	 * For an idUsuario of 7, the URL ends in /pontuacao/saldo/7 because of the explicit slash.
	 */
	public void saldo(final long idUsuario, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String url = "https://painel.example/api" + PATH_SALDO + "/" + idUsuario;

				String json = requestService.get(url);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaSaldo retorno = (RespostaSaldo) RestUtil
								.jsonParaObjeto(decode, RespostaSaldo.class);

						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							return;
						}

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

	/**
	 * Same POST flow, with RespostaHistoricoPontuacao as the typed result.
	 */
	public void historico(final FiltroHistoricoPontuacao entity,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_HISTORICO;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaHistoricoPontuacao retorno = (RespostaHistoricoPontuacao) RestUtil
								.jsonParaObjeto(decode,
										RespostaHistoricoPontuacao.class);

						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							return;
						}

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

	/**
	 * Here the typed result is Carteira itself rather than a Resposta type; the MensagemResposta
	 * fallback is unchanged.
	 */
	public void carteira(final FiltroCarteira filtro,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String url = "https://painel.example/api" + PATH_CARTEIRA;

				String objetoParaJson = RestUtil.objetoParaJson(filtro);

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final Carteira retorno = (Carteira) RestUtil
								.jsonParaObjeto(decode, Carteira.class);

						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							return;
						}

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
