package app.beldeno.managers;

import android.content.Context;

import app.beldeno.notificacoespush.Notificacao;
import app.beldeno.util.NotificacaoStorage;
import app.beldeno.util.Util;
import app.beldeno.webservice.util.RestUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gerencia as notificações recebidas
 *
 */
public class NotificacaoManager {

	/**
	 * Chaves usadas no preferences.
	 */
	private static String KEY_NOTIFICACAO_CUPOM = "notificacaoCupom";
	/**
	 * The whole notification list is stored as one JSON string under this key and rewritten in
	 * full on every change.
	 */
	private static String KEY_NOTIFICACOES = "notificacoes";
	
	/**
	 * Inclui a notificação à lista de notificações.
	 * @param notificacao
	 */
	public static void salvarNotificacao(Notificacao notificacao, Context context){
		
		if(notificacao != null){
			// The receive date is set before the lookup, so a repeated notification replaces the
			// stored one with a new date.
			notificacao.setDataRecebimento(new Date());
			NotificacaoStorage storage = recuperarNotificacoes(context);
			if(storage == null){
				storage = new NotificacaoStorage();
			}
			
			//Antes de realizar a inclusão, verifica se essa notificação já existe na lista.
			//Se houver, atualiza, caso contrário, adiciona no início da lista.
			if (storage.getNotificacoes().contains(notificacao)){
				int index = storage.getNotificacoes().indexOf(notificacao);
				storage.getNotificacoes().set(index, notificacao);
			}else{
				List<Notificacao> lista = new ArrayList<Notificacao>();
				lista.add(notificacao);
				lista.addAll(storage.getNotificacoes());
				storage.setNotificacoes(lista);
			}

			Util.putStringInPreferences(context, RestUtil.objetoParaJson(storage), KEY_NOTIFICACOES);	
		}

	}
	
	
	/**
	 * Remove a notificação da lista de notificações.
	 * @param notificacao
	 */
	public static void removerNotificacao(Notificacao notificacao, Context context){

		if(notificacao != null){
			NotificacaoStorage storage = recuperarNotificacoes(context);
			if(storage == null){
				// If the stored list cannot be read, nothing is written. Otherwise it is saved
				// again even when the notification was not in it.
				return;
			}
			
			if(storage.getNotificacoes().contains(notificacao)){
				storage.getNotificacoes().remove(notificacao);
			}
			
			Util.putStringInPreferences(context, RestUtil.objetoParaJson(storage), KEY_NOTIFICACOES);	
		}

	}
	
	
	/**
	 * Recupera as notificações do storage.
	 * @return
	 */
	public static NotificacaoStorage recuperarNotificacoes(Context context){
		
		// Any read or parse failure is printed and turned into null, so callers must treat null as
		// "no notifications".
		try {
			String val = Util.getStringFromPreferences(context, KEY_NOTIFICACOES);
			return (NotificacaoStorage) RestUtil.jsonParaObjeto(val, NotificacaoStorage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return null;
	}
	
	
	/**
	 * Retorna verdadeiro se o usuário permitiu receber notificações de recebimento de cupons
	 * @return
	 */
	public static boolean isNotificacaoCupom(Context context){
		return Util.getBooleanFromPreferences(context, NotificacaoManager.KEY_NOTIFICACAO_CUPOM);
	}
	
	
	/**
	 * Define nas configurações do aparelho se o usuário aceita receber notificações de cupons.
	 * @param aceitouNotificacaoCupom
	 */
	public static boolean setNotificacaoCupom(Context context, boolean aceitouNotificacaoCupom){
		return Util.putBooleanInPreferences(context, aceitouNotificacaoCupom, NotificacaoManager.KEY_NOTIFICACAO_CUPOM);
	}
	
	
	/**
	 * Retorna verdadeiro se existem notificações não lidas.
	 * @param context
	 * @return
	 */
	public static boolean possuiNaoLidas(Context context){
		
		NotificacaoStorage notificacaoStorage = recuperarNotificacoes(context);
		// An unreadable or missing list counts as having nothing unread.
		if(notificacaoStorage == null){
			return false;
		}
		
		
		for (Notificacao notificacao : notificacaoStorage.getNotificacoes()) {
			
			if(!notificacao.isLida()){
				return true;
			}
		}
		
		return false;
	}

}
