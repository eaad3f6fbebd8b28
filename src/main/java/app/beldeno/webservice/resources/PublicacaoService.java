/*
 * Fetches, reacts to and counts views of publications through a remote JSON API without blocking
 * the caller. Each method starts its own thread, calls the base URL plus a path field with
 * RequestService, URL-decodes the reply and maps it with RestUtil. Listing and lookup first try
 * their own result type and fall back to MensagemResposta. Reaction and view registration expect
 * only MensagemResposta. The first non-null result goes to listener.onSucess, and any other
 * outcome goes to listener.onConnectionError. Both callbacks are posted to the Handler given at
 * construction.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.model.Publicacao;
import app.beldeno.webservice.model.FiltroPublicacoes;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.ReagirPublicacao;
import app.beldeno.webservice.model.RespostaPublicacoes;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class PublicacaoService {

		private RequestService requestService;
	    /**
	     * The listener is never called from the worker thread; every callback goes through this
	     * Handler's queue.
	     */
	    private Handler handler;
		
		public PublicacaoService(Handler handler) {
	        this.handler = handler;
	        this.requestService = new RequestService();
	    }
		
		/***** DECLARACAO DAS PATHS DOS SERVICOS ******/

		String PATH_RECUPERAR_PUBLICACAO = "/publicacoes/recuperar";
		/**
		 * Mutable package-private fields; the id-based paths get "/" plus the id appended when the
		 * URL is built.
		 */
		String PATH_PUBLICACAO_POR_ID = "/publicacoes/porId";
		String PATH_REAGIR_PUBLICACAO = "/publicacoes/reagir";
		String PATH_REGISTRAR_VIEW_PUBLICACAO = "/publicacoes/registrarVisualizacao";
		
		/***** FIM DECLARACAO DAS PATHS DOS SERVICOS ******/
		
		public void recuperar(final FiltroPublicacoes filtro, final Service.ServiceListener listener){
			 // Each call gets its own thread, so two overlapping calls may reach the listener in
			 // either order.
			 new Thread(new Runnable(){
	         	@Override
	             public void run() {
	         		String json = RestUtil.objetoParaJson(filtro);
	         		
	         		String url = "https://backend.example/api"+PATH_RECUPERAR_PUBLICACAO;
	         		String retorno = requestService.post(url,json);
	         		
	         		if(retorno != null){
	         			try {
							// A '+' in the reply becomes a space here, which changes any JSON
							// string value that contained a literal plus sign.
							final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
							
							// Tried before MensagemResposta, so whichever mapping returns non-null
							// first decides the type the listener receives.
							final RespostaPublicacoes resposta = (RespostaPublicacoes) RestUtil.jsonParaObjeto(retornoDecodificado, RespostaPublicacoes.class);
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
							// After printing, execution falls out of the if block to the error
							// callback, so a failed parse is reported like a network failure.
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
		 * Uses GET with the id in the path; for idPublicacao 7 the URL ends in
		 * "/publicacoes/porId/7".
		 */
		public void porId(final long idPublicacao, final Service.ServiceListener listener){
			 new Thread(new Runnable(){
	         	@Override
	             public void run() {
	         		String url = "https://backend.example/api"+PATH_PUBLICACAO_POR_ID+"/"+idPublicacao;
	         		String retorno = requestService.get(url);
	         		
	         		if(retorno != null){
	         			try {
							final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
							
							// Mapped to a single Publicacao; a null result moves on to the
							// MensagemResposta attempt.
							final Publicacao resposta = (Publicacao) RestUtil.jsonParaObjeto(retornoDecodificado, Publicacao.class);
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
		 * POSTs the reaction body and expects only MensagemResposta; there is no specific result
		 * type to try first.
		 */
		public void reagir(final ReagirPublicacao reagir, final Service.ServiceListener listener){
			new Thread(new Runnable(){
		         	@Override
		             public void run() {
		         		String json = RestUtil.objetoParaJson(reagir);
		         		
		         		String url = "https://backend.example/api"+PATH_REAGIR_PUBLICACAO;
		         		String retorno = requestService.post(url,json);
		         		
		         		if(retorno != null){
		         			try {
		         				
		         				// Decoding and mapping happen in one expression, so an exception
		         				// from either is caught the same way and ends in
		         				// onConnectionError.
		         				final MensagemResposta msg = 
		         						(MensagemResposta) RestUtil.jsonParaObjeto(URLDecoder.decode(retorno, "UTF-8"), MensagemResposta.class);
		         				
		         				if(msg != null){
		         					handler.post(new Runnable(){
		        						 @Override
		        				 		   public void run() {
		        							 	listener.onSucess(msg);
		        				 		}
		        				 	});
		        					// Without this return the connection-error callback would be
		        					// posted right after the success.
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
		 * Registers a view with a GET carrying only the id; the reply must map to MensagemResposta
		 * or the listener gets onConnectionError.
		 */
		public void registrarVisualizacao(final long idPublicacao, final Service.ServiceListener listener){
			 new Thread(new Runnable(){
	         	@Override
	             public void run() {
	         		
	         		String url = "https://backend.example/api"+PATH_REGISTRAR_VIEW_PUBLICACAO+"/"+idPublicacao;
	         		String retorno = requestService.get(url);
	         		
	         		if(retorno != null){
	         			try {
	         				final MensagemResposta msg = 
	         						(MensagemResposta) RestUtil.jsonParaObjeto(URLDecoder.decode(retorno, "UTF-8"), MensagemResposta.class);
	         				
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
	         	
	         		// Single fallback for all failure paths: a null reply, a caught exception, or
	         		// a null mapping.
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
