/*
 * Wraps Loading with an activity and message; dismiss() only calls the inherited hide().
 */
package app.beldeno.webservice.util;

import android.app.Activity;

import app.beldeno.util.alert.Loading;

public class IndicadorProgresso extends Loading {

	public IndicadorProgresso(Activity activity, String mensagem) {
		super(activity, mensagem);
	}

	public void dismiss() {
		hide();
	}
}
