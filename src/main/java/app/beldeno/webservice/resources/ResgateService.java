/*
 * Fetches resgates by posting a FiltroResgates as JSON on a new background thread, then reports
 * back through the Handler given at construction. The reply is URL-decoded and parsed first as
 * RespostaResgates, then as MensagemResposta. Either result goes to onSucess, so listeners must
 * check the object's type. A null reply, unparsed text or any exception ends in onConnectionError,
 * and every path posts exactly one callback.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.webservice.model.FiltroResgates;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaResgates;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class ResgateService {

	private RequestService requestService;
    /**
     * Every listener callback is posted here. It must be non-null, because the worker thread calls
     * post on it.
     */
    private Handler handler;
	
	/**
	 * Creates its own RequestService; the handler decides the thread on which listener callbacks
	 * run.
	 */
	public ResgateService(Handler handler) {
        this.handler = handler;
        this.requestService = new RequestService();
    }
	
	/***** DECLARACAO DAS PATHS DOS SERVICOS ******/

	String PATH_RECUPERAR_RESGATES = "/resgates/recuperar";
	
	/***** FIM DECLARACAO DAS PATHS DOS SERVICOS ******/
	
	public void recuperar(final FiltroResgates entity, final Service.ServiceListener listener){
		 // A new thread for each call keeps the blocking HTTP post off the caller's thread.
		 // Concurrent calls run independently, and their callbacks can arrive in any order.
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_RECUPERAR_RESGATES;
         		// A null return counts as a failed connection and skips straight to the error
         		// callback below.
         		String retorno = requestService.post(url,json);
         		
         		if(retorno != null){
         			try {
						// Decoded as UTF-8 before parsing, so %22 becomes a quote and '+' becomes
						// a space. A malformed escape throws and leads to onConnectionError.
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						// Tried first. A null result falls through to the MensagemResposta parse
						// of the same text.
						final RespostaResgates resposta = (RespostaResgates) RestUtil.jsonParaObjeto(retornoDecodificado, RespostaResgates.class);
	        			if(resposta != null){
	        				handler.post(new Runnable(){
	        					@Override
	        					public void run() {
	        						listener.onSucess(resposta);
	        					}
	        				});
	        				// Returning here skips the trailing error post, keeping the count at
	        				// one callback for each call.
	        				return;
	        			}
	        			
	        			// A message is also passed to onSucess and not reported as an error, so
	        			// the listener must inspect its error flag.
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
						// Only printed; control goes on to the error callback below.
						e.printStackTrace();
					}
         		}
         	
         		// Reached when the reply was null, neither type parsed, or decoding or parsing
         		// threw.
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
