package app.beldeno.managers;

import android.app.Activity;
import android.content.Context;

import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.webservice.util.RestUtil;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

/**
 * These fields live only in memory and are lost with the process. The logged-in user survives only
 * as the JSON stored under KEY_USUARIO.
 */
public class UsuarioManager {
	
	private static Usuario usuario;
	private static boolean completarCadastro;
	private static long saldo;
	private static long pontuacaoRecebida;
	private static long pontuacaoDebitada;
	private static boolean abrirResgates;
	private static boolean recarregarCarteira;
	private static boolean recarregarResgates;
	private static boolean recarregarCuponsAtivos;
	private static boolean fecharPostosParticipantes;
	private static boolean recarregarPontuacao;
	
	
	/**
	 * Chave que define os objetos do usuário.
	 */
	private static String KEY_USUARIO = "usuario";
	
	
	
	/**
	 * Vincula o aparelho a uma conta de usuário no Ganhe Mais para poder
	 * receber notificações com base na mesma.
	 * 
	 * @param vincular
	 */
	public static void vinculaPush(boolean vincular, Usuario usuario){
		
		// An empty idperfil leaves the installation tied to no profile. That happens when
		// unlinking, and also when linking with a null user or an id that is missing or not
		// positive.
		String valor = "";
		
		if(vincular){
			if(usuario != null && usuario.getId() != null && usuario.getId() > 0){
				valor = usuario.getId().toString();
			}
		}
		
		ParseInstallation install = ParseInstallation.getCurrentInstallation();
		if(install != null){
			install.put("idperfil", valor);
			
			//salva a instalação em background.
			install.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if(e != null){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * Salva o usuário recém cadastrado/autenticado na base local para uso posterior
	 * @param user
	 * @param context
	 */
	public static void salvarUsuarioBaseLocal(Usuario user, Context context){

		// A null user is ignored: nothing is stored and the push link is left unchanged.
		if(user != null){
			Util.putStringInPreferences(context, RestUtil.objetoParaJson(user), KEY_USUARIO);	
			
			//Após salvar o usuário no preferences, a aplicação tentará vincular a instalação desse  
			//aparelho ao usuário para que ele possa receber notificações push
			//utilizando o código do usuário.
			vinculaPush(true, user);
		}
	}
	
	
	/**
	 * Efetua o logout do usuário.
	 * @param context
	 */
	public static void fazerLogout(Context context){
		
		//Limpa as variáveis em memória.
		UsuarioManager.usuario = null;
		// Only the user and saldo are reset. The pontuacao values and the reload and open flags
		// keep their values across a logout.
		saldo = 0l;
		
		// The stored user is overwritten with an empty string instead of being removed.
		Util.putStringInPreferences(context, "", KEY_USUARIO);
		
		//Desvincula a instalação de qualquer usuário até o momento
		//que a pessoa efetue o login com o App novamente.
		vinculaPush(false, null);
	}
	
	
	/**
	 * Recupera o usuario logado no aparelho ou retorna null, caso não haja um determinado.
	 * @param context
	 */
	public static Usuario recuperarUsuarioLogado(Context context){
		
		try {
			String val = Util.getStringFromPreferences(context, KEY_USUARIO);
			// Any failure while reading or parsing is printed and returns null, the same as having
			// no logged-in user.
			return (Usuario) RestUtil.jsonParaObjeto(val, Usuario.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Retorna verdadeiro se for o primeiro acesso do aparelho.
	 * @param context
	 * @return
	 */
	public static boolean isPrimeiroAcesso(Context context){

		// The context must be an Activity, or the cast throws ClassCastException. The same holds
		// for both tour methods.
		Activity act = (Activity)context;

		//Recupera o valor no banco
		boolean acessou = Util.getBooleanFromPreferences(act, "acessouApp");

		//Se não é a primeira vez que acessa, retorna false. caso contrário, 
		//marca no preferences que o aparelho já acessou o App.
		if(acessou == false){
			Util.putBooleanInPreferences(act, true, "acessouApp");
				
			return true;
		}
		
		return false;
	}


	/**
	 * Se exibiu o tour ou não.
	 * @param context
	 * @return
	 */
	public static boolean exibiuTour(Context context){
		
		Activity act = (Activity)context;

		//Recupera o valor no banco
		return Util.getBooleanFromPreferences(act, "exibiuTour");
	}

	/**
	 * Define se visualizou a tela do tour.
	 * @param context
	 * @param value
	 * @return
	 */
	public static boolean setExibiuTour(Context context, boolean value){
		
		Activity act = (Activity)context;

		//Grava o valor no banco
		return Util.putBooleanInPreferences(act, value, "exibiuTour");
	}
	
	
	
	/**
	 * @return the usuario
	 */
	public static Usuario getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public static void setUsuario(Usuario usuario) {
		UsuarioManager.usuario = usuario;
	}

	/**
	 * @return the completarCadastro
	 */
	public static boolean isCompletarCadastro() {
		return completarCadastro;
	}

	/**
	 * @param completarCadastro the completarCadastro to set
	 */
	public static void setCompletarCadastro(boolean completarCadastro) {
		UsuarioManager.completarCadastro = completarCadastro;
	}
	
	
	/**
	 * @return the saldo
	 */
	public static long getSaldo() {
		return saldo;
	}

	/**
	 * @param saldo the saldo to set
	 */
	public static void setSaldo(long saldo) {
		UsuarioManager.saldo = saldo;
	}
	

	/**
	 * @return the pontuacaoRecebida
	 */
	public static long getPontuacaoRecebida() {
		return pontuacaoRecebida;
	}


	/**
	 * @param pontuacaoRecebida the pontuacaoRecebida to set
	 */
	public static void setPontuacaoRecebida(long pontuacaoRecebida) {
		UsuarioManager.pontuacaoRecebida = pontuacaoRecebida;
	}
	
	

	/**
	 * @return the abrirResgates
	 */
	public static boolean isAbrirResgates() {
		return abrirResgates;
	}


	/**
	 * @param abrirResgates the abrirResgates to set
	 */
	public static void setAbrirResgates(boolean abrirResgates) {
		UsuarioManager.abrirResgates = abrirResgates;
	}
	

	/**
	 * @return the pontuacaoDebitada
	 */
	public static long getPontuacaoDebitada() {
		return pontuacaoDebitada;
	}


	/**
	 * @param pontuacaoDebitada the pontuacaoDebitada to set
	 */
	public static void setPontuacaoDebitada(long pontuacaoDebitada) {
		UsuarioManager.pontuacaoDebitada = pontuacaoDebitada;
	}
	

	/**
	 * @return the recarregarCarteira
	 */
	public static boolean isRecarregarCarteira() {
		return recarregarCarteira;
	}


	/**
	 * @param recarregarCarteira the recarregarCarteira to set
	 */
	public static void setRecarregarCarteira(boolean recarregarCarteira) {
		UsuarioManager.recarregarCarteira = recarregarCarteira;
	}
	
	

	/**
	 * @return the recarregarResgates
	 */
	public static boolean isRecarregarResgates() {
		return recarregarResgates;
	}


	/**
	 * @param recarregarResgates the recarregarResgates to set
	 */
	public static void setRecarregarResgates(boolean recarregarResgates) {
		UsuarioManager.recarregarResgates = recarregarResgates;
	}
	
	

	/**
	 * @return the recarregarCuponsAtivos
	 */
	public static boolean isRecarregarCuponsAtivos() {
		return recarregarCuponsAtivos;
	}


	/**
	 * @param recarregarCuponsAtivos the recarregarCuponsAtivos to set
	 */
	public static void setRecarregarCuponsAtivos(boolean recarregarCuponsAtivos) {
		UsuarioManager.recarregarCuponsAtivos = recarregarCuponsAtivos;
	}
	

	/**
	 * @return the fecharPostosParticipantes
	 */
	public static boolean isFecharPostosParticipantes() {
		return fecharPostosParticipantes;
	}


	/**
	 * @param fecharPostosParticipantes the fecharPostosParticipantes to set
	 */
	public static void setFecharPostosParticipantes(
			boolean fecharPostosParticipantes) {
		UsuarioManager.fecharPostosParticipantes = fecharPostosParticipantes;
	}
	

	/**
	 * @return the recarregarPontuacao
	 */
	public static boolean isRecarregarPontuacao() {
		return recarregarPontuacao;
	}


	/**
	 * @param recarregarPontuacao the recarregarPontuacao to set
	 */
	public static void setRecarregarPontuacao(boolean recarregarPontuacao) {
		UsuarioManager.recarregarPontuacao = recarregarPontuacao;
	}


}
