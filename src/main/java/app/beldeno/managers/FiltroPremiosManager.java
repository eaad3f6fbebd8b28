package app.beldeno.managers;

import app.beldeno.webservice.model.FiltroPremios;

/**
 * Keeps one prize filter shared by the whole app. It is null until something sets it, and this
 * class never resets it.
 */
public class FiltroPremiosManager {
	
	private static FiltroPremios filtroPremios;

	/**
	 * @return the filtroPremios
	 */
	public static FiltroPremios getFiltroPremios() {
		return filtroPremios;
	}

	/**
	 * @param filtroPremios the filtroPremios to set
	 */
	public static void setFiltroPremios(FiltroPremios filtroPremios) {
		FiltroPremiosManager.filtroPremios = filtroPremios;
	}

}
