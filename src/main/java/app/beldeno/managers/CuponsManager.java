package app.beldeno.managers;

import android.app.Activity;

/**
 * Holds the coupon screens so they can all be closed together.
 */
public class CuponsManager {

	
	private static Activity postosParticipantesController;
	private static Activity detalhesCupomController;
	private static Activity loadingCuponsController;
	
	
	
	/**
	 * Fecha todas as telas de cupons
	 */
	public static void finishAll(){
		
		if(postosParticipantesController != null){
			postosParticipantesController.finish();
		}
		
		if(detalhesCupomController != null){
			detalhesCupomController.finish();
		}
		
		if(loadingCuponsController != null){
			loadingCuponsController.finish();
		}

	}
	

	
	/**
	 * Reseta as variáveis.
	 */
	public static void limpar(){
		loadingCuponsController = null;
		detalhesCupomController = null;
		postosParticipantesController = null;
		
	}
	
	
	
	//Gets e Setters


	/**
	 * @return the postosParticipantesController
	 */
	public static Activity getPostosParticipantesController() {
		return postosParticipantesController;
	}


	/**
	 * @param postosParticipantesController the postosParticipantesController to set
	 */
	public static void setPostosParticipantesController(
			Activity postosParticipantesController) {
		CuponsManager.postosParticipantesController = postosParticipantesController;
	}


	/**
	 * @return the detalhesCupomController
	 */
	public static Activity getDetalhesCupomController() {
		return detalhesCupomController;
	}


	/**
	 * @param detalhesCupomController the detalhesCupomController to set
	 */
	public static void setDetalhesCupomController(
			Activity detalhesCupomController) {
		CuponsManager.detalhesCupomController = detalhesCupomController;
	}


	/**
	 * @return the loadingCuponsController
	 */
	public static Activity getLoadingCuponsController() {
		return loadingCuponsController;
	}


	/**
	 * @param loadingCuponsController the loadingCuponsController to set
	 */
	public static void setLoadingCuponsController(
			Activity loadingCuponsController) {
		CuponsManager.loadingCuponsController = loadingCuponsController;
	}



}
