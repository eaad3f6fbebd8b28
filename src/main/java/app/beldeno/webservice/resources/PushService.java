/*
 * Reports push-notification receipt and opening to a remote API from worker threads. Both methods
 * POST a serialized PushObjeto to their path, URL-decode the reply and map it to MensagemResposta.
 * A non-null message goes to listener.onSucess, and anything else goes to
 * listener.onConnectionError. The Handler's thread runs both callbacks.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.PushObjeto;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class PushService {

		private RequestService requestService;
	    private Handler handler;
		
		public PushService(Handler handler) {
	        this.handler = handler;
	        this.requestService = new RequestService();
	    }
		
		/***** DECLARACAO DAS PATHS DOS SERVICOS ******/

			String PATH_RECEBIDO = "/pushs/recebido";
			/**
			 * Each path is joined to the base URL inside its method; both are package-private and
			 * not final.
			 */
			String PATH_ABERTO = "/pushs/aberto";
		
		/***** FIM DECLARACAO DAS PATHS DOS SERVICOS ******/
		
		public void recebido(final PushObjeto filtro, final Service.ServiceListener listener){
			 // A separate thread per call keeps the POST off the caller's thread; the caller gets
			 // no handle to wait on or cancel it.
			 new Thread(new Runnable(){
	         	@Override
	             public void run() {
	         		// Serialized outside the try, so a failure here or in the request stops the
	         		// thread with no callback.
	         		String json = RestUtil.objetoParaJson(filtro);
	         		
	         		String url = "https://backend.example/api"+PATH_RECEBIDO;
	         		String retorno = requestService.post(url,json);
	         		
	         		if(retorno != null){
	         			try {
	         				// A malformed %-escape makes decode throw IllegalArgumentException,
	         				// which the catch below turns into onConnectionError.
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
	         	
	         		// Posted when the reply is null, decoding or mapping threw, or the message
	         		// mapped to null.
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
		 * Same request and reply handling as recebido; only the path differs.
		 */
		public void aberto(final PushObjeto filtro, final Service.ServiceListener listener){
			new Thread(new Runnable(){
		         	@Override
		             public void run() {
		         		String json = RestUtil.objetoParaJson(filtro);
		         		
		         		String url = "https://backend.example/api"+PATH_ABERTO;
		         		String retorno = requestService.post(url,json);
		         		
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
		        					// Returning skips the fallback so the listener gets a single
		        					// callback for this reply.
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
}
