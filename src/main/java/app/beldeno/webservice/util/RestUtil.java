package app.beldeno.webservice.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RestUtil {

	private static final ObjectMapper mapper = new ObjectMapper()
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);

	public static String objetoParaJson(Object objeto) {
		try {
			return mapper.writeValueAsString(objeto);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when the JSON does not fit the class (a key the class does not have, as a
	 * MensagemResposta read as a typed reply), so that the services can fall back to MensagemResposta.
	 */
	public static Object jsonParaObjeto(String json, Class<?> classe) {
		try {
			return mapper.readValue(json, classe);
		} catch (Exception e) {
			return null;
		}
	}
}
