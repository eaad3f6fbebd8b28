/*
 * Runs the coupon calls against the panel API off the calling thread and reports each outcome to a
 * Service.ServiceListener on the thread of the Handler passed to the constructor. Every public
 * method starts a new Thread and builds a URL from the fixed base plus one path field. It then
 * either POSTs its argument serialized by RestUtil.objetoParaJson or issues a GET with an id
 * appended. The reply is URL-decoded and parsed first into the method's own response type, then
 * into MensagemResposta. Both results go to onSucess, so listeners must check the runtime type;
 * every other outcome posts onConnectionError.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.webservice.model.AtivacaoCupom;
import app.beldeno.webservice.model.FiltroCuponsAtivos;
import app.beldeno.webservice.model.FiltroCuponsUsados;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaCuponsAtivos;
import app.beldeno.webservice.model.RespostaCuponsUsados;
import app.beldeno.webservice.model.RespostaPostosParticipantes;
import app.beldeno.webservice.model.RespostaPromocoesUsuario;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class CupomService {

	/**
	 * Paths appended to the base URL. The first three are POST targets; the last two end with a
	 * slash because a numeric id is concatenated right after them.
	 */
	String PATH_CUPONS_ATIVOS = "/cupons/ativos";
	String PATH_CUPONS_USADOS = "/cupons/usados";
	String PATH_ATIVACAO_CUPOM = "/cupons/ativar";
	String PATH_POSTOS_PARTICIPANTES = "/cupons/postos-participantes/";
	String PATH_PROMOCOES_USUARIO = "/cupons/promocoes-por-usuario/";

	/**
	 * Every listener callback is queued with handler.post, so it runs on this Handler's Looper
	 * thread rather than on the worker thread.
	 */
	private Handler handler;

	/**
	 * A single RequestService serves all calls of this instance, so concurrent calls use it from
	 * several threads at once.
	 */
	private RequestService requestService;

	public CupomService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * POSTs the active-coupon filter and delivers either a RespostaCuponsAtivos or a
	 * MensagemResposta.
	 */
	public void ativos(final FiltroCuponsAtivos entity,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_CUPONS_ATIVOS;

				// A null reply skips the try block and goes straight to the onConnectionError post
				// below.
				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						// URLDecoder uses form decoding, so '+' becomes a space and %XX escapes
						// become UTF-8 characters before JSON parsing. A malformed escape throws
						// and lands in the catch.
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaCuponsAtivos retorno = (RespostaCuponsAtivos) RestUtil
								.jsonParaObjeto(decode,
										RespostaCuponsAtivos.class);

						// Only a non-null typed result counts as the specific answer. Otherwise
						// the same decoded text is retried as a MensagemResposta.
						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							// Returning here keeps the error callback below from also firing, so
							// each call ends in a single callback.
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
						// The exception is only logged; control falls through to the error
						// callback.
						e.printStackTrace();
					}
				}
				// Reached for a null reply, two null parse results, or an exception.
				handler.post(new Runnable() {

					public void run() {
						listener.onConnectionError();
					}
				});
			}
		});

		// The thread is not kept, so the method returns before any callback and the call cannot be
		// cancelled.
		thread.start();
	}

	/**
	 * Same flow as ativos, with the used-coupon filter and RespostaCuponsUsados as the typed
	 * result.
	 */
	public void usados(final FiltroCuponsUsados entity,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_CUPONS_USADOS;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaCuponsUsados retorno = (RespostaCuponsUsados) RestUtil
								.jsonParaObjeto(decode,
										RespostaCuponsUsados.class);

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
	 * Activation has no typed response to try first; only a MensagemResposta counts as success.
	 */
	public void ativacao(final AtivacaoCupom entity,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_ATIVACAO_CUPOM;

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

	/**
	 * GETs the list for a coupon id. For id 42 the path is /cupons/postos-participantes/42, since
	 * the path field already ends with a slash.
	 */
	public void postosParticipantes(final long id,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String url = "https://painel.example/api" + PATH_POSTOS_PARTICIPANTES
						+ id;

				String json = requestService.get(url);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaPostosParticipantes retorno = (RespostaPostosParticipantes) RestUtil
								.jsonParaObjeto(decode,
										RespostaPostosParticipantes.class);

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
	 * Same GET flow keyed by user id: an idUsuario of 7 gives /cupons/promocoes-por-usuario/7.
	 */
	public void promocoesPorUsuario(final long idUsuario,
			final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String url = "https://painel.example/api" + PATH_PROMOCOES_USUARIO
						+ idUsuario;

				String json = requestService.get(url);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final RespostaPromocoesUsuario retorno = (RespostaPromocoesUsuario) RestUtil
								.jsonParaObjeto(decode,
										RespostaPromocoesUsuario.class);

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
