/*
 * Holds static references to six order and redeem screens so they can be closed together. Screens
 * register through the setters. finishAll calls finish() on each non-null reference in this order:
 * posto details, prêmios, prize details, cart, conferência, loading. limpar then drops five of
 * those references, so a later finishAll skips the screens that were already finished.
 */
package app.beldeno.managers;

import android.app.Activity;

public class PedidoActivityManager {
	
	private static Activity premiosController;
	private static Activity carrinhoController;
	private static Activity conferenciaController;
	private static Activity detalhesPremioController;
	/**
	 * Set only through setPostoDetalhesController. finishAll finishes this screen before any of
	 * the others.
	 */
	private static Activity postoDetalhesController;
	private static Activity loadingResgatarController;
	
	
	
	/**
	 * Each field is checked for null, so screens that were never registered, or that limpar has
	 * reset, are skipped.
	 */
	public static void finishAll(){
		
		if(postoDetalhesController != null){
			postoDetalhesController.finish();
		}
		
		if(premiosController != null){
			premiosController.finish();
		}
		
		if(detalhesPremioController != null){
			detalhesPremioController.finish();
		}
		
		if(carrinhoController != null){
			carrinhoController.finish();
		}
		
		if(conferenciaController != null){
			conferenciaController.finish();
		}
		
		if(loadingResgatarController != null){
			loadingResgatarController.finish();
		}
		
		
	}
	
	
	/**
	 * Only drops references and finishes no Activity, so call finishAll first if the screens
	 * should close. postoDetalhesController is not touched here and keeps its value.
	 */
	public static void limpar(){
		premiosController = null;
		detalhesPremioController = null;
		carrinhoController = null;
		conferenciaController = null;
		loadingResgatarController = null;
	}

	
	
	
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
		// Passing null removes this screen from what finishAll closes.
		PedidoActivityManager.premiosController = premiosController;
	}


	/**
	 * @return the carrinhoController
	 */
	public static Activity getCarrinhoController() {
		return carrinhoController;
	}


	/**
	 * @param carrinhoController the carrinhoController to set
	 */
	public static void setCarrinhoController(Activity carrinhoController) {
		PedidoActivityManager.carrinhoController = carrinhoController;
	}


	/**
	 * @return the conferenciaController
	 */
	public static Activity getConferenciaController() {
		return conferenciaController;
	}


	/**
	 * @param conferenciaController the conferenciaController to set
	 */
	public static void setConferenciaController(Activity conferenciaController) {
		PedidoActivityManager.conferenciaController = conferenciaController;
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
		PedidoActivityManager.detalhesPremioController = detalhesPremioController;
	}


	/**
	 * @return the postoDetalhesController
	 */
	public static Activity getPostoDetalhesController() {
		return postoDetalhesController;
	}


	/**
	 * @param postoDetalhesController the postoDetalhesController to set
	 */
	public static void setPostoDetalhesController(
			Activity postoDetalhesController) {
		PedidoActivityManager.postoDetalhesController = postoDetalhesController;
	}


	/**
	 * @return the loadingResgatarController
	 */
	public static Activity getLoadingResgatarController() {
		return loadingResgatarController;
	}


	/**
	 * @param loadingResgatarController the loadingResgatarController to set
	 */
	public static void setLoadingResgatarController(
			Activity loadingResgatarController) {
		// Passing null means finishAll no longer closes the loading screen.
		PedidoActivityManager.loadingResgatarController = loadingResgatarController;
	}
	
	
	

}
