/*
 * Serializable Posto record: name, image, the user's point balance there, prize count, Endereco
 * and Rede. Its identity is the id alone, because equals and hashCode ignore every other field. As
 * a result, a Posto built with only an id matches a fully loaded one in lists and sets.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Objects;

public class Posto implements Serializable {

    private Long id;
    private String nomeFantasia;
    private String imagem;
    /**
     * Primitive, so it reads 0 when never set; Util.formataPontos takes a long and formats it
     * directly, for example 12500 as "12.500".
     */
    private long pontosUsuario;
    private int qtdPremios;
    private Endereco endereco;
    private Rede rede;

    public Posto() {
    }

    /**
     * Builds a reference that carries only an id, which is enough for equals and hashCode to match
     * a loaded Posto with the same id.
     */
    public Posto(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public long getPontosUsuario() {
        return pontosUsuario;
    }

    public void setPontosUsuario(long pontosUsuario) {
        this.pontosUsuario = pontosUsuario;
    }

    public int getQtdPremios() {
        return qtdPremios;
    }

    public void setQtdPremios(int qtdPremios) {
        this.qtdPremios = qtdPremios;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public Rede getRede() {
        return rede;
    }

    public void setRede(Rede rede) {
        this.rede = rede;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and accepts subclasses. Two Postos that both have a null id
        // count as equal, because Objects.equals(null, null) is true.
        return o instanceof Posto && Objects.equals(id, ((Posto) o).id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which stays consistent with equals.
        return Objects.hashCode(id);
    }
}
