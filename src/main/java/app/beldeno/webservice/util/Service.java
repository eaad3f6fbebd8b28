/*
 * Callback a service call uses to report a result or a connection failure.
 */
package app.beldeno.webservice.util;

public class Service {

	public interface ServiceListener {

		void onSucess(Object objeto);

		void onConnectionError();
	}
}
