/*
 * Stand-in for the app's backend, for running and testing the app on this machine (not app code).
 * One HTTPS server answers what the app sends to https://backend.example/api/..., https://painel.example/api/...
 * and https://viacep.com.br/ws/{cep}/json/, working from seed.json (its "data*" numbers are days from start; keys
 * starting with "_" are the server's own and never sent) and keeping what the app changes in memory.
 * Replies but the CEP lookup are URL-encoded JSON (the app URL-decodes them); errors are MensagemResposta.
 * Start: java -cp <jackson databind, core, annotations> -Djavax.net.ssl.keyStore=<p12> -Djavax.net.ssl.keyStorePassword=<pw>
 *        stubs/backend/Backend.java [host [port [seed]]]   (or -Dbackend.host/-Dbackend.port/-Dbackend.seed;
 *        defaults 127.0.0.1, 443, stubs/backend/seed.json)
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import javax.net.ssl.SSLContext;

public class Backend {

	static final ObjectMapper M = new ObjectMapper();
	static final long DIA = 86400000L;
	static final Random RND = new Random();
	static ObjectNode db;

	static class Erro extends RuntimeException {
		Erro(String mensagem) {
			super(mensagem);
		}
	}

	public static void main(String[] a) throws Exception {
		String host = a.length > 0 ? a[0] : System.getProperty("backend.host", "127.0.0.1");
		int porta = a.length > 1 ? Integer.parseInt(a[1]) : Integer.getInteger("backend.port", 443);
		db = (ObjectNode) M.readTree(new File(a.length > 2 ? a[2] : System.getProperty("backend.seed", "stubs/backend/seed.json")));
		datas(db, System.currentTimeMillis());
		HttpsServer servidor = HttpsServer.create(new InetSocketAddress(host, porta), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getInstance("Default", "SunJSSE")));
		servidor.createContext("/", Backend::atender);
		servidor.start();
		System.out.println("Backend stand-in: https://" + host + ":" + porta);
	}

	static void datas(JsonNode n, long agora) {
		if (n.isObject()) {
			n.fields().forEachRemaining(e -> {
				if (e.getKey().startsWith("data") && e.getValue().isNumber()) {
					((ObjectNode) n).put(e.getKey(), agora + (long) (e.getValue().asDouble() * DIA));
				} else {
					datas(e.getValue(), agora);
				}
			});
		} else {
			n.forEach(c -> datas(c, agora));
		}
	}

	static void atender(HttpExchange ex) {
		String p = ex.getRequestURI().getPath(), r;
		int status = 200;
		try {
			byte[] corpo = ex.getRequestBody().readAllBytes();
			JsonNode c = corpo.length == 0 ? M.createObjectNode() : M.readTree(corpo);
			if (p.startsWith("/ws/")) {
				r = M.writeValueAsString(cep(p.split("/")[2]));
			} else if (p.startsWith("/uploads/")) {
				status = 404;
				r = "";
			} else {
				r = URLEncoder.encode(M.writeValueAsString(rota(p.replaceFirst("^/api/", "").split("/"), c)), "UTF-8");
			}
		} catch (Exception e) {
			if (!(e instanceof Erro)) {
				e.printStackTrace();
			}
			// An invalid CEP gets status 400 here, and its body is the app's URL-encoded
			// error-message JSON, which ViaCEP does not send.
			status = p.startsWith("/ws/") ? 400 : 200;
			r = URLEncoder.encode(mensagem(true, e instanceof Erro ? e.getMessage() : "Não foi possível atender a requisição.").toString(), StandardCharsets.UTF_8);
		}
		try (OutputStream saida = ex.getResponseBody()) {
			byte[] b = r.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, b.length);
			saida.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static JsonNode rota(String[] s, JsonNode c) {
		long id = s.length > 2 ? Long.parseLong(s[2]) : 0;
		switch (s[0] + "/" + (s.length > 1 ? s[1] : "")) {
		case "usuarios/login":
			return login(c);
		case "usuarios/recuperar-senha":
			ObjectNode u = porCpf(c.path("cpf").asText());
			if (u == null) {
				throw new Erro("CPF não cadastrado.");
			}
			return ok(u.path("email").asText());
		case "usuarios/criar-ou-atualizar":
			return salvarUsuario(c);
		case "usuarios/registrar-acesso":
			u = usuario(c.path("id").asLong());
			u.put("_acessos", u.path("_acessos").asInt() + 1).put("_ultimoAcesso", System.currentTimeMillis());
			return ok("Acesso registrado.");
		case "interesses/recuperar":
			return M.createObjectNode().set("interesses", db.get("interesses"));
		case "postos/recuperar":
			return postos(c);
		case "postos/detalhes":
			return posto(obter("postos", c.path("idPosto").asLong(), "Posto não encontrado."), usuario(c));
		case "postosfavoritos/favoritar":
			return favoritar(c);
		case "premios/porId":
			return premio(obter("premios", id, "Prêmio não encontrado."), null);
		case "premios/recuperar":
			return premios(c);
		case "premios/registrarVisualizacao":
		case "publicacoes/registrarVisualizacao":
			ObjectNode v = obter(s[0], id, "Item não encontrado.");
			v.put("_visualizacoes", v.path("_visualizacoes").asInt() + 1);
			return ok("Visualização registrada.");
		case "premios/reagir":
		case "publicacoes/reagir":
			String item = s[0].equals("premios") ? "premio" : "publicacao";
			long alvo = obter(s[0], c.path(s[0].equals("premios") ? "idPremio" : "idPublicacao").asLong(), "Item não encontrado.").path("id").asLong();
			usuario(c).with("_reacoes").put(item + alvo, c.path("positivo").asBoolean());
			return ok("Reação registrada.");
		case "premios/resgatar":
			return resgatar(c);
		case "premios/calcularFrete":
			return frete(c.path("cepDestino").asText(), c.path("itensPedido"));
		case "publicacoes/recuperar":
			ObjectNode leitor = achar("usuarios", c.path("idUsuario").asLong());
			ObjectNode r = pagina(c, lista("publicacoes").stream().sorted(Comparator.comparingLong(x -> -x.path("dataPublicacao").asLong()))
					.map(x -> publicacao(x, leitor)).toList(), "publicacoes");
			r.withArray("publicacoes").forEach(x -> ((ObjectNode) x).remove("textoHtml"));
			return r;
		case "publicacoes/porId":
			return publicacao(obter("publicacoes", id, "Publicação não encontrada."), null);
		case "pushs/recebido":
		case "pushs/aberto":
			novo("pushs", usuario(c)).put("idPush", c.path("idPush").asLong()).put("evento", s[1]).put("data", System.currentTimeMillis());
			return ok("Push registrado.");
		case "problema/relatar":
			db.withArray("problemas").add(c);
			return ok("Problema relatado. Obrigado!");
		case "indicacao/posto":
		case "indicacao/estabelecimento":
			db.withArray("indicacoes").add(((ObjectNode) c).put("tipo", s[1]));
			return ok("Indicação enviada com sucesso. Obrigado!");
		case "cupons/ativos":
			u = usuario(c);
			r = M.createObjectNode();
			r.putArray("ativados").addAll(ativos(u).stream().map(Backend::out).toList());
			r.putArray("disponiveis").addAll(disponiveis(u).stream().map(Backend::out).toList());
			return r;
		case "cupons/usados":
			return pagina(c, doUsuario("cupons", usuario(c), k -> k.has("dataUtilizacao")).stream().map(Backend::out).toList(), "cupons");
		case "cupons/ativar":
			u = usuario(c);
			JsonNode promocao = disponivel(u, c.path("idPromocaoCupom").asLong());
			cupom(u, promocao, participante(promocao, c.path("idPosto").asLong()));
			return ok("Cupom ativado com sucesso!");
		case "cupons/postos-participantes":
			JsonNode participantes = obter("promocoesCupom", id, "Promoção não encontrada.").path("_postos");
			r = M.createObjectNode();
			r.putArray("postosParticipantes").addAll(lista("postos").stream().filter(x -> contem(participantes, x.path("id").asLong()))
					.map(x -> posto(x, null)).toList());
			return r;
		case "cupons/promocoes-por-usuario":
			return M.createObjectNode().put("totalRegistros", disponiveis(usuario(id)).size());
		case "pontuacao/pontuar":
			return pontuar(c);
		case "pontuacao/saldo":
			return M.createObjectNode().put("saldoGeral", saldo(usuario(id), null));
		case "pontuacao/historico":
			return pagina(c, doUsuario("pontuacoes", usuario(c), k -> true).stream().map(k -> out(k).put("pendente", k.path("_confirma").asLong() > System.currentTimeMillis())).toList(), "pontuacoes");
		case "pontuacao/carteira":
			return carteira(c);
		case "resgates/recuperar":
			long agora = System.currentTimeMillis();
			return pagina(c, doUsuario("resgates", usuario(c), k -> c.path(concluido(k, agora) ? "concluidos" : "pendentes").asBoolean()).stream().map(k -> {
						ObjectNode o = out(k);
						if (o.has("pedido")) {
							((ObjectNode) o.get("pedido")).putObject("statusPedido").put("nome", concluido(k, agora) ? "Entregue" : "Em separação").put("statusFinal", concluido(k, agora));
						}
						return o;
					}).toList(), "resgates");
		}
		throw new Erro("Recurso não encontrado.");
	}

	static ObjectNode cep(String cep) {
		if (!cep.matches("\\d{8}")) {
			throw new Erro("CEP inválido.");
		}
		// Only the CEPs listed under ceps in the seed are found, and any other well-formed CEP
		// gets the erro reply, whereas ViaCEP looks up real Brazilian CEPs.
		JsonNode e = db.path("ceps").get(cep);
		if (e == null) {
			return M.createObjectNode().put("erro", true);
		}
		return M.createObjectNode().put("cep", cep.substring(0, 5) + "-" + cep.substring(5)).put("complemento", "").setAll((ObjectNode) e);
	}

	// Users

	static ObjectNode login(JsonNode c) {
		ObjectNode u = porCpf(c.path("cpf").asText());
		if (u == null || !u.path("_senha").asText().equals(c.path("senha").asText())) {
			throw new Erro("CPF ou senha inválidos.");
		}
		return out(u);
	}

	static ObjectNode salvarUsuario(JsonNode c) {
		boolean novo = !c.hasNonNull("id");
		ObjectNode outro = porCpf(c.path("cpf").asText());
		ObjectNode u = novo ? null : usuario(c.path("id").asLong());
		if (outro != null && outro != u) {
			throw new Erro("Já existe um cadastro com este CPF.");
		}
		if (novo) {
			u = novo("usuarios", null).put("id", db.withArray("usuarios").size()).put("_senha", c.path("senha").asText());
		}
		for (String k : new String[] { "nome", "dataNascimento", "cpf", "email", "tipoUsuario", "interesses" }) {
			if (c.hasNonNull(k)) {
				u.set(k, c.get(k));
			}
		}
		ObjectNode r = out(u);
		JsonNode presente = achar("premios", cfg().path("premioCadastro").asLong());
		if (novo && presente != null) {
			resgate(u, presente, 0, "");
			r.put("ganhouPremioPrimeiroCadastro", true);
		}
		return r;
	}

	static ObjectNode porCpf(String cpf) {
		return (ObjectNode) lista("usuarios").stream().filter(u -> u.path("cpf").asText().replaceAll("\\D", "").equals(cpf.replaceAll("\\D", ""))).findFirst().orElse(null);
	}

	static ObjectNode usuario(JsonNode c) {
		return usuario(c.path("idUsuario").asLong());
	}

	static ObjectNode usuario(long id) {
		return obter("usuarios", id, "Usuário não encontrado.");
	}

	// Stations, prizes, publications

	static String escopo(JsonNode x) {
		return x.has("_posto") ? "p" + x.path("_posto").asLong() : x.has("rede") ? "r" + x.path("rede").path("id").asLong() : x.has("endereco") ? "p" + x.path("id").asLong() : "";
	}

	static List<JsonNode> premiosDo(String escopo) {
		return lista("premios").stream().filter(p -> escopo(p).equals(escopo)).toList();
	}

	static ObjectNode posto(JsonNode p, ObjectNode u) {
		ObjectNode o = out(p).put("qtdPremios", premiosDo(escopo(p)).size());
		return u == null ? o : o.put("pontosUsuario", saldo(u, escopo(p)));
	}

	static ObjectNode postos(JsonNode c) {
		ObjectNode u = usuario(c);
		double la = c.path("latitude").asDouble(), lo = c.path("longitude").asDouble();
		List<JsonNode> l = lista("postos").stream().sorted(la == 0 && lo == 0 ? Comparator.comparing(p -> p.path("nomeFantasia").asText())
				: Comparator.comparingDouble(p -> distancia(la, lo, p.path("endereco")))).toList();
		ObjectNode r = pagina(c, l.stream().map(p -> posto(p, u)).toList(), "postos");
		if (c.path("pagina").asInt() <= 1) {
			r.putArray("postosFavoritos").addAll(l.stream().filter(p -> contem(u.path("_favoritos"), p.path("id").asLong())).map(p -> posto(p, u)).toList());
		}
		return r;
	}

	static double distancia(double la, double lo, JsonNode e) {
		double laPosto = e.path("latitude").asDouble(), loPosto = e.path("longitude").asDouble();
		if (laPosto == 0 && loPosto == 0) {
			return Double.MAX_VALUE;
		}
		double x = Math.toRadians(loPosto - lo) * Math.cos(Math.toRadians((la + laPosto) / 2)), y = Math.toRadians(laPosto - la);
		return Math.sqrt(x * x + y * y) * 6371;
	}

	static ObjectNode favoritar(JsonNode c) {
		ObjectNode u = usuario(c.path("usuario").path("id").asLong());
		long id = obter("postos", c.path("posto").path("id").asLong(), "Posto não encontrado.").path("id").asLong();
		ArrayNode f = u.withArray("_favoritos");
		for (int i = f.size() - 1; i >= 0; i--) {
			if (f.get(i).asLong() == id) {
				f.remove(i);
			}
		}
		if (c.path("favoritou").asBoolean()) {
			f.add(id);
			return ok("Posto adicionado aos favoritos.");
		}
		return ok("Posto removido dos favoritos.");
	}

	static int preco(JsonNode p) {
		return p.path("promocao").asBoolean() && p.path("pontuacaoPromocao").asInt() > 0 ? p.path("pontuacaoPromocao").asInt() : p.path("pontuacaoResgate").asInt();
	}

	static ObjectNode premio(JsonNode p, ObjectNode u) {
		ObjectNode o = out(p);
		if (p.has("_posto")) {
			o.set("posto", posto(obter("postos", p.path("_posto").asLong(), ""), null));
		}
		JsonNode reacao = u == null ? null : u.path("_reacoes").get("premio" + p.path("id").asLong());
		return reacao == null ? o : o.put("curtiu", reacao.asBoolean()).put("descurtiu", !reacao.asBoolean());
	}

	static ObjectNode premios(JsonNode c) {
		ObjectNode u = usuario(c);
		String e = c.path("idRede").asLong() > 0 ? "r" + c.path("idRede").asLong() : c.path("idPosto").asLong() > 0 ? "p" + c.path("idPosto").asLong() : "";
		List<JsonNode> doEscopo = premiosDo(e);
		List<JsonNode> categorias = lista("categorias").stream()
				.filter(k -> doEscopo.stream().anyMatch(p -> p.path("_categoria").asLong() == k.path("id").asLong())).toList();
		long categoria = c.path("idCategoria").asLong() > 0 || categorias.isEmpty() ? c.path("idCategoria").asLong() : categorias.get(0).path("id").asLong();
		String busca = normal(c.path("busca").asText());
		Comparator<JsonNode> ordem = Comparator.comparingLong(p -> (c.path("ordenarMaisRecentes").asBoolean() ? -1 : 1) * p.path("id").asLong());
		if (c.path("ordenarMenorPontuacao").asBoolean()) {
			ordem = Comparator.comparingInt(Backend::preco).thenComparing(ordem);
		} else if (c.path("ordenarMaiorPontuacao").asBoolean()) {
			ordem = Comparator.<JsonNode>comparingInt(p -> -preco(p)).thenComparing(ordem);
		}
		ObjectNode r = pagina(c, doEscopo.stream().filter(p -> p.path("_categoria").asLong() == categoria
				&& normal(p.path("titulo").asText() + " " + p.path("descricao").asText()).contains(busca)).sorted(ordem).map(p -> premio(p, u)).toList(), "premios");
		if (c.path("carregarCategorias").asBoolean()) {
			r.putArray("categorias").addAll(categorias);
		}
		return r;
	}

	static String normal(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	static ObjectNode publicacao(JsonNode p, ObjectNode u) {
		ObjectNode o = out(p);
		if (p.has("_premio")) {
			o.set("premio", premio(obter("premios", p.path("_premio").asLong(), ""), null));
		}
		JsonNode reacao = u == null ? null : u.path("_reacoes").get("publicacao" + p.path("id").asLong());
		return reacao == null ? o : o.put("usuarioCurtiu", reacao.asBoolean()).put("usuarioDescurtiu", !reacao.asBoolean());
	}

	// Redemptions and freight

	static ObjectNode resgatar(JsonNode c) {
		ObjectNode u = usuario(c), r;
		JsonNode pedido = c.path("pedido");
		if (!pedido.isObject()) {
			JsonNode p = obter("premios", c.path("idPremio").asLong(), "Prêmio não encontrado.");
			r = resgate(u, p, debitar(u, escopo(p), preco(p)), escopo(p));
		} else {
			ArrayNode itens = M.createArrayNode();
			int total = 0;
			for (JsonNode i : pedido.path("itensPedido")) {
				JsonNode p = obter("premios", i.path("premio").path("id").asLong(), "Prêmio não encontrado.");
				double q = i.path("quantidade").asDouble(1);
				int pontos = (int) Math.round(preco(p) * q);
				total += pontos;
				itens.addObject().put("quantidade", q).put("pontos", pontos).set("premio", premio(p, null));
			}
			if (itens.isEmpty()) {
				throw new Erro("O pedido não tem itens.");
			}
			ObjectNode frete = frete(pedido.path("endereco").path("cep").asText(), itens);
			int pedidoTotal = total + frete.path("pontosFrete").asInt();
			r = resgate(u, null, debitar(u, "", pedidoTotal), "");
			ObjectNode novoPedido = r.putObject("pedido").put("id", r.path("id").asLong()).put("totalPontosPremio", total).put("totalPontosPedido", pedidoTotal)
					.put("dataPrevisaoEntrega", System.currentTimeMillis() + cfg().path("prazoEntregaDias").asLong() * DIA);
			novoPedido.setAll(frete);
			novoPedido.set("itensPedido", itens);
			novoPedido.set("endereco", pedido.path("endereco"));
		}
		return M.createObjectNode().put("token", r.path("token").asText());
	}

	static int debitar(ObjectNode u, String escopo, int pontos) {
		if (saldo(u, null) < pontos || !escopo.isEmpty() && saldo(u, escopo) < pontos) {
			throw new Erro("Saldo insuficiente para este resgate.");
		}
		return pontos;
	}

	static ObjectNode resgate(ObjectNode u, JsonNode p, int pontos, String escopo) {
		long agora = System.currentTimeMillis();
		ObjectNode r = novo("resgates", u).put("id", db.withArray("resgates").size()).put("dataResgate", agora).put("dataExpiracao", agora + cfg().path("validadeResgateDias").asLong() * DIA)
				.put("pontos", pontos).put("token", token()).put("_escopo", escopo);
		if (p != null) {
			ObjectNode o = premio(p, null);
			r.set("premio", o);
			if (o.has("posto")) {
				r.set("posto", o.get("posto"));
			}
		}
		return r;
	}

	static boolean concluido(JsonNode r, long agora) {
		return agora > (r.has("pedido") ? r.path("pedido").path("dataPrevisaoEntrega") : r.path("dataExpiracao")).asLong();
	}

	static ObjectNode frete(String cep, JsonNode itens) {
		cep = cep.replace("-", "");
		if (!cep.matches("\\d{8}")) {
			throw new Erro("CEP inválido.");
		}
		JsonNode f = cfg().path("frete");
		double quantidade = 0, pontos = 0;
		for (JsonNode i : itens) {
			double q = i.path("quantidade").asDouble(1);
			quantidade += q;
			pontos += q * preco(obter("premios", i.path("premio").path("id").asLong(), "Prêmio não encontrado."));
		}
		int faixa = 1 + Math.abs(cep.charAt(0) - f.path("cepOrigem").asText().charAt(0));
		boolean gratis = pontos >= f.path("gratisAcimaDe").asInt();
		return M.createObjectNode().put("pontosFrete", gratis ? 0 : (int) Math.round(faixa * quantidade * f.path("pontosPorFaixa").asInt()))
				.put("valorFrete", gratis ? 0 : faixa * quantidade * f.path("valorPorFaixa").asDouble());
	}

	// Points and coupons

	static long saldo(ObjectNode u, String escopo) {
		long agora = System.currentTimeMillis(), t = 0;
		for (JsonNode k : doUsuario("pontuacoes", u, k -> escopo == null || escopo.equals(k.path("_escopo").asText()))) {
			t += k.path("_confirma").asLong() <= agora ? k.path("pontos").asLong() : 0;
		}
		for (JsonNode r : doUsuario("resgates", u, k -> escopo == null || escopo.equals(k.path("_escopo").asText()))) {
			t -= r.path("pontos").asLong();
		}
		return escopo == null ? t : Math.min(t, saldo(u, null));
	}

	static ObjectNode pontuar(JsonNode c) {
		ObjectNode u = usuario(c);
		long agora = System.currentTimeMillis();
		JsonNode p;
		String chave = null;
		if (c.path("qrCodeToken").path("idEstabelecimento").asLong() != 0) {
			p = obter("postos", c.path("qrCodeToken").path("idEstabelecimento").asLong(), "Este QR Code não é de um estabelecimento participante.");
		} else {
			Matcher m = Pattern.compile("\\d{44}").matcher(c.path("linkNfce").asText());
			if (!m.find()) {
				throw new Erro("Não foi possível ler a nota fiscal deste QR Code.");
			}
			String k = chave = m.group();
			if (!doUsuario("pontuacoes", null, x -> k.equals(x.path("_chave").asText())).isEmpty()) {
				throw new Erro("Esta nota fiscal já foi pontuada.");
			}
			p = lista("postos").stream().filter(x -> k.substring(6, 20).equals(x.path("_cnpj").asText())).findFirst()
					.orElseThrow(() -> new Erro("Esta nota fiscal não é de um posto participante."));
		}
		long pontos = p.path("_pontos").asLong(), id = p.path("id").asLong();
		if (c.path("ativacaoCupom").has("idPromocaoCupom")) {
			JsonNode promocao = disponivel(u, c.path("ativacaoCupom").path("idPromocaoCupom").asLong());
			participante(promocao, id);
			pontos = Math.round(pontos * promocao.path("multiplicadorPontos").asDouble(1));
			cupom(u, promocao, p).put("dataUtilizacao", agora);
		}
		for (JsonNode k : ativos(u)) {
			if (k.path("posto").path("id").asLong() == id) {
				((ObjectNode) k).put("dataUtilizacao", agora);
			}
		}
		long pendente = p.path("_pendenteMin").asLong() * 60000;
		novo("pontuacoes", u).put("pontos", pontos).put("dataPontuacao", agora).put("dataExpiracao", agora + cfg().path("validadePontosDias").asLong() * DIA)
				.put("_confirma", agora + pendente).put("_escopo", escopo(p)).put("_chave", chave).set("posto", posto(p, null));
		ObjectNode r = M.createObjectNode().put("pontos", pontos).put("pendente", pendente > 0);
		for (JsonNode k : lista("campanhas")) {
			if (contem(k.path("postos"), id) && pontos >= k.path("pontosMinimos").asLong() && k.path("dataInicio").asLong() <= agora && agora <= k.path("dataFim").asLong()) {
				ArrayNode ganhadores = ((ObjectNode) k).withArray("_ganhadores");
				boolean ganhou = ganhadores.size() < k.path("maximoGanhadores").asInt() && !contem(ganhadores, u.path("id").asLong());
				if (ganhou) {
					ganhadores.add(u.path("id").asLong());
					resgate(u, obter("premios", k.path("premio").asLong(), ""), 0, "");
				}
				return r.put("exibirPromocao", true).put("ganhouPromocao", ganhou);
			}
		}
		return r;
	}

	static ObjectNode carteira(JsonNode c) {
		ObjectNode u = usuario(c);
		List<JsonNode> itens = new ArrayList<>();
		itens.add(M.createObjectNode().put("idPosto", 0).put("idRede", 0).put("nomePosto", cfg().path("nomeClube").asText())
				.put("pontosUsuario", saldo(u, null)).put("qtdPremios", premiosDo("").size()));
		LinkedHashSet<String> escopos = new LinkedHashSet<>();
		doUsuario("pontuacoes", u, k -> true).forEach(k -> escopos.add(k.path("_escopo").asText()));
		for (String e : escopos) {
			JsonNode p = lista("postos").stream().filter(x -> escopo(x).equals(e)).findFirst().get();
			ObjectNode i = M.createObjectNode();
			if (p.has("rede")) {
				i.put("idRede", p.path("rede").path("id").asLong()).put("nomeRede", p.path("rede").path("nome").asText()).put("imagem", p.path("rede").path("imagem").asText());
			} else {
				i.put("idPosto", p.path("id").asLong()).put("nomePosto", p.path("nomeFantasia").asText()).put("imagem", p.path("imagem").asText());
			}
			itens.add(i.put("pontosUsuario", saldo(u, e)).put("qtdPremios", premiosDo(e).size()));
		}
		return pagina(c, itens, "itens");
	}

	static List<JsonNode> disponiveis(ObjectNode u) {
		long agora = System.currentTimeMillis();
		List<JsonNode> ativos = ativos(u);
		return lista("promocoesCupom").stream().filter(p -> p.path("ativa").asBoolean(true) && p.path("dataInicio").asLong() <= agora && agora <= p.path("dataFim").asLong()
				&& ativos.stream().noneMatch(k -> k.path("promocaoCupom").path("id").asLong() == p.path("id").asLong())).toList();
	}

	static JsonNode disponivel(ObjectNode u, long id) {
		return disponiveis(u).stream().filter(p -> p.path("id").asLong() == id).findFirst().orElseThrow(() -> new Erro("Esta promoção não está disponível."));
	}

	static JsonNode participante(JsonNode promocao, long idPosto) {
		if (!contem(promocao.path("_postos"), idPosto)) {
			throw new Erro("Este posto não participa da promoção.");
		}
		return obter("postos", idPosto, "Posto não encontrado.");
	}

	static ObjectNode cupom(ObjectNode u, JsonNode promocao, JsonNode p) {
		ObjectNode k = novo("cupons", u).put("token", token()).put("horaAtivacaoUsuario", System.currentTimeMillis());
		k.set("promocaoCupom", out(promocao));
		k.set("posto", posto(p, null));
		return k;
	}

	static List<JsonNode> ativos(ObjectNode u) {
		long agora = System.currentTimeMillis();
		return doUsuario("cupons", u, k -> !k.has("dataUtilizacao")
				&& agora < k.path("horaAtivacaoUsuario").asLong() + k.path("promocaoCupom").path("validadeHorasAposAtivacao").asLong() * 3600000);
	}

	// Generic helpers

	static List<JsonNode> lista(String nome) {
		return StreamSupport.stream(db.withArray(nome).spliterator(), false).toList();
	}

	/** The user's records (all users' when u is null) that pass the filter, newest first. */
	static List<JsonNode> doUsuario(String nome, ObjectNode u, Predicate<JsonNode> filtro) {
		LinkedList<JsonNode> l = new LinkedList<>();
		lista(nome).stream().filter(k -> (u == null || k.path("_usuario").asLong() == u.path("id").asLong()) && filtro.test(k)).forEach(l::addFirst);
		return l;
	}

	static ObjectNode achar(String nome, long id) {
		return (ObjectNode) lista(nome).stream().filter(x -> x.path("id").asLong() == id).findFirst().orElse(null);
	}

	static ObjectNode obter(String nome, long id, String erro) {
		ObjectNode o = achar(nome, id);
		if (o == null) {
			throw new Erro(erro);
		}
		return o;
	}

	static ObjectNode novo(String nome, ObjectNode u) {
		ObjectNode o = db.withArray(nome).addObject();
		return u == null ? o : o.put("_usuario", u.path("id").asLong());
	}

	static boolean contem(JsonNode ids, long id) {
		return StreamSupport.stream(ids.spliterator(), false).anyMatch(x -> x.asLong() == id);
	}

	/** One page of the list as the filter's pagina (from 1) and limite (0: all) ask, with totalRegistros. */
	static ObjectNode pagina(JsonNode filtro, List<? extends JsonNode> l, String chave) {
		int limite = filtro.path("limite").asInt(), de = Math.max(0, filtro.path("pagina").asInt(1) - 1) * limite;
		ObjectNode r = M.createObjectNode().put("totalRegistros", l.size());
		r.putArray(chave).addAll(limite > 0 ? l.subList(Math.min(de, l.size()), Math.min(de + limite, l.size())) : l);
		return r;
	}

	/** A copy without the server's own "_" keys. */
	static ObjectNode out(JsonNode n) {
		ObjectNode o = n.deepCopy();
		o.remove(StreamSupport.stream(((Iterable<String>) n::fieldNames).spliterator(), false).filter(k -> k.startsWith("_")).toList());
		return o;
	}

	static JsonNode cfg() {
		return db.path("config");
	}

	static String token() {
		return String.format("%08X", RND.nextInt());
	}

	static ObjectNode ok(String mensagem) {
		return mensagem(false, mensagem);
	}

	static ObjectNode mensagem(boolean erro, String mensagem) {
		return M.createObjectNode().put("error", erro).put("mensagem", mensagem);
	}
}
