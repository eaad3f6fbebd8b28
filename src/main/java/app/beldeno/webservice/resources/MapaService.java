/*
 * Looks up a CEP on the public ViaCEP service in a background Thread and delivers an Endereco
 * built from the reply to the listener on the Handler's thread. The postal code, street and
 * district are copied from the JSON. The ibge code is resolved to a Municipio through MunicipioDAO
 * using the given Context. The address arrives only through onSucess.
 */
package app.beldeno.webservice.resources;

import android.content.Context;
import android.os.Handler;

import app.beldeno.dao.MunicipioDAO;
import app.beldeno.model.Endereco;
import app.beldeno.model.Municipio;
import app.beldeno.webservice.util.RequestService;
import app.beldeno.webservice.util.Service;

import org.json.JSONException;
import org.json.JSONObject;

public class MapaService {

	private Handler handler;

	private RequestService requestService;

	public MapaService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	public Endereco obterEnderecoPorCep(final String cep, final Context context,
			final Service.ServiceListener listener) {
		final Endereco endereco = null;

		Thread thread = new Thread(new Runnable() {

			public void run() {
				// For cep 12345678 this requests /ws/12345678/json/ on ViaCEP.
				String url = String.format("https://viacep.com.br/ws/%s/json/", cep);
				String json = requestService.get(url);
				if (json != null) {
					try {
						JSONObject objetoEndereco = new JSONObject(json);
						// A reply with erro set to true is reported as an error before any address
						// field is read.
						if (objetoEndereco.has("erro")
								&& objetoEndereco.getBoolean("erro")) {
							handler.post(new Runnable() {

								public void run() {
									listener.onConnectionError();
								}
							});
							return;
						}

						Endereco endereco = new Endereco();
						endereco.setCep(objetoEndereco.getString("cep"));
						endereco.setLogradouro(objetoEndereco
								.getString("logradouro"));
						endereco.setBairro(objetoEndereco.getString("bairro"));

						String ibge = objetoEndereco.getString("ibge");

						MunicipioDAO municipioDao = new MunicipioDAO();
						Municipio municipio = municipioDao.findByCodIbge(ibge,
								context);
						// An unknown IBGE code leaves the municipality unset instead of failing
						// the lookup.
						if (municipio != null) {
							endereco.setMunicipio(municipio);
						}

						// The address is copied to a final local so the posted Runnable can
						// capture it.
						final Endereco finalEndereco = endereco;
						handler.post(new Runnable() {

							public void run() {
								listener.onSucess(finalEndereco);
							}
						});
					} catch (JSONException e) {
						// getString throws when a key is absent, so a reply missing cep,
						// logradouro, bairro or ibge ends here.
						handler.post(new Runnable() {

							public void run() {
								listener.onConnectionError();
							}
						});
					}
				} else {
					handler.post(new Runnable() {

						public void run() {
							listener.onConnectionError();
						}
					});
				}
			}
		});

		thread.start();

		return endereco;
	}
}
