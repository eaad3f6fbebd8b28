package app.beldeno.managers;

import android.app.Activity;

/**
 * Holds the prize redeem screens so they can all be closed together.
 */
public class ResgateActivityManager {

	
	private static Activity premiosController;
	private static Activity detalhesPremioController;
	private static Activity tokenResgateController;
	
	
	
	/**
	 * Fecha todas as telas de resgate de prêmio
	 */
	public static void finishAll(){
		
		if(premiosController != null){
			premiosController.finish();
		}
		
		if(detalhesPremioController != null){
			detalhesPremioController.finish();
		}
		
		if(tokenResgateController != null){
			tokenResgateController.finish();
		}

	}
	

	
	/**
	 * Reseta as variáveis.
	 */
	public static void limpar(){
		
		premiosController = null;
		detalhesPremioController = null;
		tokenResgateController = null;
		
	}
	
	
	
	//Gets e Setters


	/**
	 * @return the premiosController
	 */
	public static Activity getPremiosController() {
		return premiosController;
	}


	/**
	 * @param premiosController the premiosController to set
	 */
	public static void setPremiosController(Activity premiosController) {
		ResgateActivityManager.premiosController = premiosController;
	}


	/**
	 * @return the detalhesPremioController
	 */
	public static Activity getDetalhesPremioController() {
		return detalhesPremioController;
	}


	/**
	 * @param detalhesPremioController the detalhesPremioController to set
	 */
	public static void setDetalhesPremioController(
			Activity detalhesPremioController) {
		ResgateActivityManager.detalhesPremioController = detalhesPremioController;
	}


	/**
	 * @return the tokenResgateController
	 */
	public static Activity getTokenResgateController() {
		return tokenResgateController;
	}


	/**
	 * @param tokenResgateController the tokenResgateController to set
	 */
	public static void setTokenResgateController(
			Activity tokenResgateController) {
		ResgateActivityManager.tokenResgateController = tokenResgateController;
	}
	
	
	
}
