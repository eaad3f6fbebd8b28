/*
 * Sends station queries to a remote JSON API on a worker thread and hands the parsed reply back
 * through a Handler. Each method serializes its filter with RestUtil, posts it to the base URL
 * plus a path field, URL-decodes the reply, and tries to map it first to its specific response
 * type and then to MensagemResposta. The first non-null mapping goes to listener.onSucess.
 * Otherwise listener.onConnectionError is called. Listener calls run on the Handler's thread.
 */
package app.beldeno.webservice.resources;

import android.os.Handler;

import app.beldeno.model.Posto;
import app.beldeno.webservice.model.FiltroDetalhePosto;
import app.beldeno.webservice.model.FiltroPostos;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaPostos;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import java.net.URLDecoder;

public class PostosService {

	private RequestService requestService;
    /**
     * Every callback is posted here, so the Looper behind this Handler decides which thread the
     * listener runs on; a Handler on the main Looper lets listeners touch views.
     */
    private Handler handler;
	
	public PostosService(Handler handler) {
        this.handler = handler;
        this.requestService = new RequestService();
    }
	
	/***** DECLARACAO DAS PATHS DOS SERVICOS ******/

	String PATH_RESCUPERAR_POSTOS = "/postos/recuperar";
	/**
	 * Package-private, mutable instance fields appended to the base URL, so changing one on an
	 * instance redirects later calls from that instance.
	 */
	String PATH_DETALHES_POSTO = "/postos/detalhes";
	
	/***** FIM DECLARACAO DAS PATHS DOS SERVICOS ******/
	
	public void recuperar(final FiltroPostos entity, final Service.ServiceListener listener){
		 // A new Thread is started per call, so the blocking request never runs on the caller's
		 // thread; nothing here limits, reuses or cancels these threads.
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		// Serialization and the request run outside the try below, so an exception thrown
         		// here ends the thread without any listener call.
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_RESCUPERAR_POSTOS;
         		String retorno = requestService.post(url,json);
         		
         		// A null reply skips both parsing attempts and falls through to the
         		// connection-error callback.
         		if(retorno != null){
         			try {
						// URLDecoder turns every '+' into a space and each %xx escape into bytes
						// read as UTF-8; a malformed escape throws IllegalArgumentException, which
						// the catch turns into a connection error.
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						final RespostaPostos resposta = (RespostaPostos) RestUtil.jsonParaObjeto(retornoDecodificado, RespostaPostos.class);
	        			if(resposta != null){
	        				handler.post(new Runnable(){
	        					@Override
	        					public void run() {
	        						listener.onSucess(resposta);
	        					}
	        				});
	        				// Returning here is what keeps the error callback at the end from also
	        				// firing after a successful parse.
	        				return;
	        			}
	        			
	        			// Reached only when the specific type mapped to null; a server message is
	        			// still delivered through onSucess, so the listener must check the
	        			// object's type.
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
         	
         		// Shared fallback for a null reply, a caught exception, or both mappings returning
         		// null.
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
	 * Same flow as recuperar but against the details path, mapping the reply to a single Posto
	 * before trying MensagemResposta.
	 */
	public void detalhes(final FiltroDetalhePosto entity, final Service.ServiceListener listener){
		 new Thread(new Runnable(){
         	@Override
             public void run() {
         		String json = RestUtil.objetoParaJson(entity);
         		
         		String url = "https://backend.example/api"+PATH_DETALHES_POSTO;
         		String retorno = requestService.post(url,json);
         		
         		if(retorno != null){
         			try {
						final String retornoDecodificado = URLDecoder.decode(retorno, "UTF-8");
						
						final Posto resposta = (Posto) RestUtil.jsonParaObjeto(retornoDecodificado, Posto.class);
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
}
