/*
 * Wraps the prize endpoints of a remote JSON API in asynchronous calls that report back through a
 * Handler. Each method runs on a new thread and builds a URL from the fixed base plus one of the
 * path fields. Lookups by id use GET with the id appended, while the other calls POST a JSON body
 * made by RestUtil. The reply is URL-decoded and mapped first to the call's own result type and
 * then to MensagemResposta. The first non-null result reaches listener.onSucess, and every other
 * outcome reaches listener.onConnectionError, with both callbacks run on the Handler's thread.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.model.Premio;
import app.beldeno.webservice.model.FiltroPremios;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.ReagirPremio;
import app.beldeno.webservice.model.RequestCalcularFrete;
import app.beldeno.webservice.model.RespostaFrete;
import app.beldeno.webservice.model.RespostaPremios;
import app.beldeno.webservice.model.RespostaResgatePosto;
import app.beldeno.webservice.model.SolicitacaoResgate;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class PremiosService {

	/**
	 * One RequestService per instance, shared by every request thread this instance starts, so
	 * calls made close together may use it at the same time.
	 */
	private RequestService requestService;
    /**
     * Supplied by the caller; each listener callback is posted to it rather than called directly
     * from the worker thread.
     */
    private Handler handler;
	
	public PremiosService(Handler handler) {
        this.handler = handler;
        this.requestService = new RequestService();
    }
	
	/***** DECLARACAO DAS PATHS DOS SERVICOS ******/

	String PATH_PREMIO_POR_ID = "/premios/porId";
	/**
	 * Path fragments joined to the base URL; the two id-based paths get "/" plus the numeric id
	 * appended at call time.
	 */
	String PATH_PREMIO_REGISTRAR_VISULIZACAO = "/premios/registrarVisualizacao";
	String PATH_RESCUPERAR_PREMIOS = "/premios/recuperar";
	String PATH_REAGIR_PREMIOS = "/premios/reagir";
	String PATH_RESGATAR_PREMIOS = "/premios/resgatar";
	String PATH_CALCULAR_FRETE = "/premios/calcularFrete";
	
	/***** FIM DECLARACAO DAS PATHS DOS SERVICOS ******/
	
	public void porId(final long idPremio, final Service.ServiceListener listener){
		 // Sends no body; the id is carried only in the URL path.
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		
         		// For idPremio 42 this yields the base URL followed by "/premios/porId/42"; a
         		// negative id is formatted with its minus sign, as in ".../porId/-5".
         		String url = "https://backend.example/api"+PATH_PREMIO_POR_ID+"/"+idPremio;
         		String retorno = requestService.get(url);
         		
         		if(retorno != null){
         			try {
						// Decoding happens before JSON mapping because the reply is treated as
						// URL-encoded text; a bad escape sequence throws and lands in the catch.
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						// Tried first, so a reply that maps to a non-null Premio is never offered
						// to the MensagemResposta mapping.
						final Premio resposta = (Premio) RestUtil.jsonParaObjeto(retornoDecodificado, Premio.class);
	        			if(resposta != null){
	        				handler.post(new Runnable(){
	        					@Override
	        					public void run() {
	        						listener.onSucess(resposta);
	        					}
	        				});
	        				// Leaves run() so that only the success callback is posted for this
	        				// reply.
	        				return;
	        			}
	        			
	        			final MensagemResposta msg = (MensagemResposta) RestUtil.jsonParaObjeto(retornoDecodificado, MensagemResposta.class);		
	        			if(msg != null){						
	        				handler.post(new Runnable(){
         						 @Override
         				 		   public void run() {
         							listener.onSucess(msg);
         				 		}
         				 	});
	        				return;
	        			}
							
					} catch (Exception e) {
						// The exception is only printed; control falls through to the error
						// callback below, so the listener is still told the call failed.
						e.printStackTrace();
					}
         		}
         	
         		handler.post(new Runnable(){
         			@Override
         			public void run() {
         				listener.onConnectionError();
         			}
         		});
             }
         }).start();
	}
	
	/**
	 * Records a view by id with a GET and expects only a MensagemResposta back; there is no
	 * specific result type here, so a reply that does not map to a message is reported as a
	 * connection error.
	 */
	public void registrarVisualizacao(final long idPremio, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		
         		String url = "https://backend.example/api"+PATH_PREMIO_REGISTRAR_VISULIZACAO+"/"+idPremio;
         		String retorno = requestService.get(url);
         		
         		if(retorno != null){
         			try {
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
	        			
	        			// A non-null message is passed to onSucess, not to an error callback, even
	        			// when its content describes a failure.
	        			final MensagemResposta msg = (MensagemResposta) RestUtil.jsonParaObjeto(retornoDecodificado, MensagemResposta.class);		
	        			if(msg != null){						
	        				handler.post(new Runnable(){
         						 @Override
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
         	
         		handler.post(new Runnable(){
         			@Override
         			public void run() {
         				listener.onConnectionError();
         			}
         		});
             }
         }).start();
	}
	
	/**
	 * Serializes the filter and POSTs it to the listing path; the reply is tried as
	 * RespostaPremios before MensagemResposta.
	 */
	public void recuperar(final FiltroPremios entity, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		// Runs outside the try, so a serialization exception stops the thread and the
         		// listener never hears back.
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_RESCUPERAR_PREMIOS;
         		String retorno = requestService.post(url,json);
         		
         		if(retorno != null){
         			try {
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						final RespostaPremios resposta = (RespostaPremios) RestUtil.jsonParaObjeto(retornoDecodificado, RespostaPremios.class);
	        			if(resposta != null){
	        				handler.post(new Runnable(){
	        					@Override
	        					public void run() {
	        						listener.onSucess(resposta);
	        					}
	        				});
	        				return;
	        			}
	        			
	        			final MensagemResposta msg = (MensagemResposta) RestUtil.jsonParaObjeto(retornoDecodificado, MensagemResposta.class);		
	        			if(msg != null){						
	        				handler.post(new Runnable(){
         						 @Override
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
         	
         		handler.post(new Runnable(){
         			@Override
         			public void run() {
         				listener.onConnectionError();
         			}
         		});
             }
         }).start();
	}
	
	/**
	 * Like registrarVisualizacao but uses a POST with a JSON body; only MensagemResposta is tried.
	 */
	public void reagir(final ReagirPremio entity, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_REAGIR_PREMIOS;
         		String retorno = requestService.post(url,json);
         		
         		if(retorno != null){
         			try {
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
	        			
	        			final MensagemResposta msg = (MensagemResposta) RestUtil.jsonParaObjeto(retornoDecodificado, MensagemResposta.class);		
	        			if(msg != null){						
	        				handler.post(new Runnable(){
         						 @Override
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
         	
         		// Reached on a null reply, a caught exception, or a message that mapped to null.
         		handler.post(new Runnable(){
         			@Override
         			public void run() {
         				listener.onConnectionError();
         			}
         		});
             }
         }).start();
	}
	
	/**
	 * The reply is tried as RespostaResgatePosto first; only when that mapping is null is it read
	 * as a MensagemResposta.
	 */
	public void resgatarPremios(final SolicitacaoResgate entity, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_RESGATAR_PREMIOS;
         		String retorno = requestService.post(url,json);
         		
         		if(retorno != null){
         			try {
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						// The cast is to the type passed as the class argument, so the two must be
						// changed together if the expected reply type changes.
						final RespostaResgatePosto resposta = (RespostaResgatePosto) RestUtil.jsonParaObjeto(retornoDecodificado, RespostaResgatePosto.class);
	        			if(resposta != null){
	        				handler.post(new Runnable(){
	        					@Override
	        					public void run() {
	        						listener.onSucess(resposta);
	        					}
	        				});
	        				return;
	        			}
	        			
	        			final MensagemResposta msg = (MensagemResposta) RestUtil.jsonParaObjeto(retornoDecodificado, MensagemResposta.class);		
	        			if(msg != null){						
	        				handler.post(new Runnable(){
         						 @Override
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
         	
         		handler.post(new Runnable(){
         			@Override
         			public void run() {
         				listener.onConnectionError();
         			}
         		});
             }
         }).start();
	}
	
	/**
	 * POSTs the RequestCalcularFrete body and delivers a RespostaFrete, falling back to
	 * MensagemResposta and then to the connection error.
	 */
	public void calcularFrete(final RequestCalcularFrete entity, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_CALCULAR_FRETE;
         		String retorno = requestService.post(url,json);
         		
         		if(retorno != null){
         			try {
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						final RespostaFrete resposta = (RespostaFrete) RestUtil.jsonParaObjeto(retornoDecodificado, RespostaFrete.class);
	        			if(resposta != null){
	        				handler.post(new Runnable(){
	        					@Override
	        					public void run() {
	        						listener.onSucess(resposta);
	        					}
	        				});
	        				return;
	        			}
	        			
	        			final MensagemResposta msg = (MensagemResposta) RestUtil.jsonParaObjeto(retornoDecodificado, MensagemResposta.class);		
	        			if(msg != null){						
	        				handler.post(new Runnable(){
         						 @Override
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
         	
         		// Posted through the same Handler as successes, so the listener sees either a
         		// success or a connection error, always on the Handler's thread.
         		handler.post(new Runnable(){
         			@Override
         			public void run() {
         				listener.onConnectionError();
         			}
         		});
             }
         }).start();
	}
}
