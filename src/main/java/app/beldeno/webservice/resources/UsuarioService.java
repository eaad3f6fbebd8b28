/*
 * Sends user account requests as JSON posts: login, password recovery, create-or-update and access
 * registration. Each request runs on its own background thread, and results come back through the
 * Handler. login and criarOuAtualizar parse the URL-decoded reply first as Usuario, then as
 * MensagemResposta. recuperarSenha and registrarAcesso parse only MensagemResposta. Each parsed
 * object goes to onSucess. A null reply, unparsed text or an exception ends in onConnectionError,
 * so each call produces exactly one callback.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.model.Usuario;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.OauthUsuario;
import app.beldeno.webservice.model.RecuperarSenha;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class UsuarioService {

	/**
	 * Package-private, non-final instance fields. Each method appends its path to the fixed base
	 * URL at call time, so a path changed before a call is the one used.
	 */
	String PATH_LOGIN = "/usuarios/login";
	String PATH_RECUPERAR_SENHA = "/usuarios/recuperar-senha";
	String PATH_CRIAR_OU_ATUALIZAR = "/usuarios/criar-ou-atualizar";
	String PATH_REGISTRAR_ACESSO = "/usuarios/registrar-acesso";

	/**
	 * Target for every callback. It must be non-null, since each worker thread calls post on it.
	 */
	private Handler handler;

	/**
	 * A single instance used by all four methods, including threads started at the same time.
	 */
	private RequestService requestService;

	/**
	 * Builds the RequestService once for this service; the handler decides which thread runs the
	 * listeners.
	 */
	public UsuarioService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * Posts the credentials and expects a Usuario back. A reply that only maps to MensagemResposta
	 * still arrives through onSucess.
	 */
	public void login(final OauthUsuario entity, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				// The base plus PATH_LOGIN gives a URL ending in /usuarios/login.
				String url = "https://painel.example/api" + PATH_LOGIN;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						// Percent escapes are decoded before JSON parsing; a malformed escape
						// throws and ends in onConnectionError.
						String decode = URLDecoder.decode(json, "UTF-8");

						// Usuario is tried first; only a null result falls through to the message
						// parse below.
						final Usuario retorno = (Usuario) RestUtil
								.jsonParaObjeto(decode, Usuario.class);

						if (retorno != null) {
							handler.post(new Runnable() {

								public void run() {
									listener.onSucess(retorno);
								}
							});
							// Returning prevents the trailing onConnectionError post, so success
							// and failure never both fire.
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
						// Only logged; execution continues to the connection-error callback.
						e.printStackTrace();
					}
				}
				// Reached when the post returned null, neither type parsed, or decoding or parsing
				// threw.
				handler.post(new Runnable() {

					public void run() {
						listener.onConnectionError();
					}
				});
			}
		});

		// Returns immediately; the outcome arrives later on the handler's thread.
		thread.start();
	}

	/**
	 * Sends a RecuperarSenha and parses the reply only as MensagemResposta. With no Usuario
	 * attempt, text that does not map to a message becomes onConnectionError.
	 */
	public void recuperarSenha(final RecuperarSenha entity, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_RECUPERAR_SENHA;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						// The listener receives the message whether its error flag is true or
						// false.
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
	 * Same flow as login, with a whole Usuario as the body: the reply is read as a Usuario first,
	 * otherwise as a MensagemResposta.
	 */
	public void criarOuAtualizar(final Usuario entity, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_CRIAR_OU_ATUALIZAR;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						// Usuario takes priority, so a reply that maps to both types is delivered
						// as a Usuario.
						final Usuario retorno = (Usuario) RestUtil
								.jsonParaObjeto(decode, Usuario.class);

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
	 * Sends a Usuario but, like recuperarSenha, accepts only a MensagemResposta in reply.
	 */
	public void registrarAcesso(final Usuario entity, final Service.ServiceListener listener) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String objetoParaJson = RestUtil.objetoParaJson(entity);

				String url = "https://painel.example/api" + PATH_REGISTRAR_ACESSO;

				String json = requestService.post(url, objetoParaJson);
				if (json != null) {
					try {
						String decode = URLDecoder.decode(json, "UTF-8");

						final MensagemResposta msg = (MensagemResposta) RestUtil
								.jsonParaObjeto(decode, MensagemResposta.class);
						// The message goes to onSucess even when it reports an error, so callers
						// check isError.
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
				// Any failure on this path, from a null reply to a thrown exception, ends here as
				// a connection error.
				handler.post(new Runnable() {

					public void run() {
						listener.onConnectionError();
					}
				});
			}
		});

		// Non-blocking; the single callback arrives later through the handler.
		thread.start();
	}
}
