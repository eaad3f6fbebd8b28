/*
 * Sends one blocking request per call, GET with no body or POST with a JSON body, and reads the
 * whole reply as UTF-8 text; both public methods go through enviar.
 */
package app.beldeno.webservice.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for the services' worker threads. Returns the response body (also of an
 * error status), or null on any failure.
 */
public class RequestService {

	public String get(String url) {
		return enviar(url, "GET", null);
	}

	public String post(String url, String json) {
		return enviar(url, "POST", json);
	}

	private String enviar(String url, String metodo, String json) {
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
			conexao.setRequestMethod(metodo);
			conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (json != null) {
				conexao.setDoOutput(true);
				OutputStream saida = conexao.getOutputStream();
				saida.write(json.getBytes("UTF-8"));
				saida.close();
			}
			// A status of 400 or more is read from the error stream, so the caller gets the
			// server's error body and not null.
			InputStream entrada = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();
			BufferedReader leitor = new BufferedReader(new InputStreamReader(entrada, "UTF-8"));
			StringBuilder corpo = new StringBuilder();
			String linha;
			// readLine drops line breaks, so a multi-line body comes back joined on one line.
			while ((linha = leitor.readLine()) != null) {
				corpo.append(linha);
			}
			leitor.close();
			conexao.disconnect();
			return corpo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
