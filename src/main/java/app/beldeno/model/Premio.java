/*
 * Serializable prize record: title, description, image list, two point costs with a promocao flag,
 * several Boolean flags, the owning Posto, Rede or Parceiro, like and dislike states, redemption
 * text, and an action name and link. Every member is a plain accessor. Nothing here chooses
 * between pontuacaoResgate and pontuacaoPromocao, or checks how many owners are set, so code that
 * reads a Premio has to make those choices.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.List;

public class Premio implements Serializable {

    private Long id;
    private String titulo;
    private String descricao;
    /**
     * Stored and returned by reference and null until set, so readers must handle a null list as
     * well as an empty one.
     */
    private List<Imagem> imagens;
    private Integer pontuacaoResgate;
    /**
     * The flags are boxed Boolean with three states: true, false and null. Unboxing a null one in
     * a condition throws NullPointerException, whereas Boolean.TRUE.equals treats null as false.
     */
    private Boolean promocao;
    private Integer pontuacaoPromocao;
    private Boolean destaque;
    private Boolean premioExclusivoParceiro;
    private Boolean premioDesconto;
    /**
     * posto, rede and parceiro are independent fields; this class allows any of them, several at
     * once, or none to be set.
     */
    private Posto posto;
    private Rede rede;
    private Parceiro parceiro;
    /**
     * curtiu and descurtiu are separate fields, so this class does not stop both from being true
     * at the same time.
     */
    private Boolean curtiu;
    private Boolean descurtiu;
    private String comoResgatar;
    private String nomeAcao;
    /**
     * Any string is accepted; no URL check is made here. Util.abreSite passes its argument to
     * Uri.parse, and startActivity throws ActivityNotFoundException when no app handles the link.
     */
    private String linkAcao;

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

    public List<Imagem> getImagens() {
        return imagens;
    }

    public void setImagens(List<Imagem> imagens) {
        this.imagens = imagens;
    }

    public Integer getPontuacaoResgate() {
        return pontuacaoResgate;
    }

    public void setPontuacaoResgate(Integer pontuacaoResgate) {
        this.pontuacaoResgate = pontuacaoResgate;
    }

    public Boolean getPromocao() {
        return promocao;
    }

    public void setPromocao(Boolean promocao) {
        this.promocao = promocao;
    }

    public Integer getPontuacaoPromocao() {
        return pontuacaoPromocao;
    }

    public void setPontuacaoPromocao(Integer pontuacaoPromocao) {
        this.pontuacaoPromocao = pontuacaoPromocao;
    }

    public Boolean getDestaque() {
        return destaque;
    }

    public void setDestaque(Boolean destaque) {
        this.destaque = destaque;
    }

    public Boolean getPremioExclusivoParceiro() {
        return premioExclusivoParceiro;
    }

    public void setPremioExclusivoParceiro(Boolean premioExclusivoParceiro) {
        this.premioExclusivoParceiro = premioExclusivoParceiro;
    }

    public Boolean getPremioDesconto() {
        return premioDesconto;
    }

    public void setPremioDesconto(Boolean premioDesconto) {
        this.premioDesconto = premioDesconto;
    }

    public Posto getPosto() {
        return posto;
    }

    public void setPosto(Posto posto) {
        this.posto = posto;
    }

    public Rede getRede() {
        return rede;
    }

    public void setRede(Rede rede) {
        this.rede = rede;
    }

    public Parceiro getParceiro() {
        return parceiro;
    }

    public void setParceiro(Parceiro parceiro) {
        this.parceiro = parceiro;
    }

    public Boolean getCurtiu() {
        return curtiu;
    }

    public void setCurtiu(Boolean curtiu) {
        this.curtiu = curtiu;
    }

    public Boolean getDescurtiu() {
        return descurtiu;
    }

    public void setDescurtiu(Boolean descurtiu) {
        this.descurtiu = descurtiu;
    }

    public String getComoResgatar() {
        return comoResgatar;
    }

    public void setComoResgatar(String comoResgatar) {
        this.comoResgatar = comoResgatar;
    }

    public String getNomeAcao() {
        return nomeAcao;
    }

    public void setNomeAcao(String nomeAcao) {
        this.nomeAcao = nomeAcao;
    }

    public String getLinkAcao() {
        return linkAcao;
    }

    public void setLinkAcao(String linkAcao) {
        this.linkAcao = linkAcao;
    }
}
