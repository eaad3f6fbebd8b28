/*
 * Reports a Problema to a remote API on a worker thread. The JSON reply is URL-decoded and mapped
 * to MensagemResposta. A non-null message goes to listener.onSucess, and anything else goes to
 * listener.onConnectionError, both posted through the Handler.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.menu.conta.ajuda.model.Problema;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class ProblemaService {

	private RequestService requestService;
    private Handler handler;
	
	public ProblemaService(Handler handler) {
        this.handler = handler;
        this.requestService = new RequestService();
    }
	
	/***** DECLARACAO DAS PATHS DOS SERVICOS ******/

	String PATH_RELATAR = "/problema/relatar";
	
	/***** FIM DECLARACAO DAS PATHS DOS SERVICOS ******/
	
	public void relatar(final Problema entity, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		// Serialization and the blocking POST run here, outside the try, so an exception
         		// from either ends the thread with no callback.
         		String retorno = requestService.post("https://backend.example/api"+PATH_RELATAR,RestUtil.objetoParaJson(entity));
         		
         		if(retorno != null){
         			try {
						// The only reply type expected; a message that maps to null is treated as
						// a connection failure.
						final MensagemResposta msg = (MensagemResposta) 
								RestUtil.jsonParaObjeto(URLDecoder.decode(retorno, "UTF-8"), MensagemResposta.class);
						if(msg != null){						
        					handler.post(new Runnable(){
        						 @Override
        				 		   public void run() {
        							 	listener.onSucess(msg);
        				 		}
        				 	});
        					// Stops here so the fallback error callback below is not also posted.
        					return;
         				}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
         		}
         	
         		// Also reached after a decode or mapping exception, which the catch above only
         		// prints.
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
