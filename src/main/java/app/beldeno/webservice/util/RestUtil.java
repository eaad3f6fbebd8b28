package app.beldeno.webservice.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import java.util.Iterator;
import java.util.List;

public class RestUtil {

	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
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
	 * Returns null when the JSON does not fit the class: unreadable, not an object, or an object
	 * none of whose keys is a property of the class (a MensagemResposta read as a typed reply), so
	 * that the services can fall back to MensagemResposta.
	 */
	public static Object jsonParaObjeto(String json, Class<?> classe) {
		try {
			JsonNode no = mapper.readTree(json);
			if (no == null || !no.isObject()) {
				return null;
			}
			if (no.size() > 0 && !temPropriedade(no, classe)) {
				return null;
			}
			return mapper.treeToValue(no, classe);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean temPropriedade(JsonNode no, Class<?> classe) {
		List<BeanPropertyDefinition> propriedades = mapper.getDeserializationConfig()
				.introspect(mapper.constructType(classe)).findProperties();
		for (Iterator<String> nomes = no.fieldNames(); nomes.hasNext();) {
			String nome = nomes.next();
			for (BeanPropertyDefinition propriedade : propriedades) {
				if (propriedade.getName().equals(nome)) {
					return true;
				}
			}
		}
		return false;
	}
}
