/*
 * Serializable publication record: title, description, image and publication date, plus three
 * optional parts. The optional parts are an external link, a linked Premio and HTML text, and each
 * has its own habilitar flag. It also holds the viewing user's like and dislike state. Identity is
 * the id alone, as in Posto.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Publicacao implements Serializable {

    private Long id;
    private String titulo;
    private String descricao;
    private String imagem;
    /**
     * Util.formataDataPublicacao formats this as dd/MM/yyyy and returns an empty string when it is
     * null.
     */
    private Date dataPublicacao;
    private String link;
    /**
     * The habilitar flags are boxed Booleans that may be null. The link, premio and textoHtml
     * values are stored whether or not their flag is set.
     */
    private Boolean habilitarLink;
    private Boolean habilitarAberturaProduto;
    private Premio premio;
    private Boolean habilitarTextoHtml;
    private String textoHtml;
    /**
     * Primitive booleans default to false, unlike Premio's boxed like states, which start as null.
     */
    private boolean usuarioCurtiu;
    private boolean usuarioDescurtiu;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public Date getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(Date dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getHabilitarLink() {
        return habilitarLink;
    }

    public void setHabilitarLink(Boolean habilitarLink) {
        this.habilitarLink = habilitarLink;
    }

    public Boolean getHabilitarAberturaProduto() {
        return habilitarAberturaProduto;
    }

    public void setHabilitarAberturaProduto(Boolean habilitarAberturaProduto) {
        this.habilitarAberturaProduto = habilitarAberturaProduto;
    }

    public Premio getPremio() {
        return premio;
    }

    public void setPremio(Premio premio) {
        this.premio = premio;
    }

    public Boolean getHabilitarTextoHtml() {
        return habilitarTextoHtml;
    }

    public void setHabilitarTextoHtml(Boolean habilitarTextoHtml) {
        this.habilitarTextoHtml = habilitarTextoHtml;
    }

    public String getTextoHtml() {
        return textoHtml;
    }

    public void setTextoHtml(String textoHtml) {
        this.textoHtml = textoHtml;
    }

    public boolean isUsuarioCurtiu() {
        return usuarioCurtiu;
    }

    public void setUsuarioCurtiu(boolean usuarioCurtiu) {
        this.usuarioCurtiu = usuarioCurtiu;
    }

    public boolean isUsuarioDescurtiu() {
        return usuarioDescurtiu;
    }

    public void setUsuarioDescurtiu(boolean usuarioDescurtiu) {
        this.usuarioDescurtiu = usuarioDescurtiu;
    }

    @Override
    public boolean equals(Object o) {
        // Only id takes part in equality, so a copy with changed like flags still matches the old
        // entry in a list or set. Two posts with null ids count as equal.
        return o instanceof Publicacao && Objects.equals(id, ((Publicacao) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes id alone to match equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
