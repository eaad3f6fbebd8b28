/*
 * Serializable wallet entry for one posto within a rede. It holds both ids, display names, an
 * image reference, the user's point total and a prize count. Carteira carries a list of these
 * entries.
 */
package app.beldeno.webservice.model;

import java.io.Serializable;

public class ItemCarteira implements Serializable {

    /**
     * Ids and counts are primitives, so values the JSON leaves out read as 0; the String fields
     * stay null instead.
     */
    private long idPosto;
    private long idRede;
    private String nomePosto;
    private String nomeRede;
    private String imagem;
    /**
     * Stored as a long, the same type as pontos in RespostaPontuacao and saldoGeral in
     * RespostaSaldo.
     */
    private long pontosUsuario;
    /**
     * An int count, unlike the long point total above.
     */
    private int qtdPremios;

    public long getIdPosto() {
        return idPosto;
    }

    public void setIdPosto(long idPosto) {
        this.idPosto = idPosto;
    }

    public long getIdRede() {
        return idRede;
    }

    public void setIdRede(long idRede) {
        this.idRede = idRede;
    }

    public String getNomePosto() {
        return nomePosto;
    }

    public void setNomePosto(String nomePosto) {
        this.nomePosto = nomePosto;
    }

    public String getNomeRede() {
        return nomeRede;
    }

    public void setNomeRede(String nomeRede) {
        this.nomeRede = nomeRede;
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
}
