/*
 * Keeps static references to the three sign-up screens so that any code can close them all at once
 * through finishAll. Each setter stores an Activity in a shared static field. finishAll calls
 * finish() on whichever of the three are non-null, in a fixed order. Nothing here clears the
 * fields, so after finishAll they still point at the finished Activities until a setter replaces
 * them.
 */
package app.beldeno.managers;

import android.app.Activity;

public class CadastroActivityManager {
	
	private static Activity cadastroUsuarioController;
	private static Activity aberturaInteressesController;
	private static Activity interessesController;
	
	/**
	 * A null field is skipped, so a screen that was never registered is simply left out. The one
	 * local variable is reassigned for each of the three screens in turn.
	 */
	public static void finishAll(){
		Activity controller = null;
		
		controller = cadastroUsuarioController;
		if(controller != null){
			controller.finish();
		}
		
		controller = aberturaInteressesController;
		if(controller != null){
			controller.finish();
		}
		
		controller = interessesController;
		if(controller != null){
			controller.finish();
		}
	}
	
	
	//Gets and Setters the Controllers
	
	/**
	 * @return the cadastroUsuarioController
	 */
	public static Activity getCadastroUsuarioController() {
		return cadastroUsuarioController;
	}
	/**
	 * @param cadastroUsuarioController the cadastroUsuarioController to set
	 */
	public static void setCadastroUsuarioController(Activity cadastroUsuarioController) {
		// Passing null removes this screen from what finishAll closes.
		CadastroActivityManager.cadastroUsuarioController = cadastroUsuarioController;
	}
	/**
	 * @return the aberturaInteressesController
	 */
	public static Activity getAberturaInteressesController() {
		return aberturaInteressesController;
	}
	/**
	 * @param aberturaInteressesController the aberturaInteressesController to set
	 */
	public static void setAberturaInteressesController(Activity aberturaInteressesController) {
		CadastroActivityManager.aberturaInteressesController = aberturaInteressesController;
	}
	/**
	 * @return the interessesController
	 */
	public static Activity getInteressesController() {
		return interessesController;
	}
	/**
	 * @param interessesController the interessesController to set
	 */
	public static void setInteressesController(Activity interessesController) {
		CadastroActivityManager.interessesController = interessesController;
	}
	
	
	

}
