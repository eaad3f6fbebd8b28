/*
 * Point entry earned at a Posto, holding the amount, a pending flag, the date earned and the
 * expiry date. It has plain accessors only and is not Serializable.
 */
package app.beldeno.model;

import java.util.Date;

public class Pontuacao {

    private boolean pendente;
    /**
     * A boxed Long that can be null, while Posto.pontosUsuario is a primitive long that defaults
     * to 0.
     */
    private Long pontos;
    private Posto posto;
    private Date dataPontuacao;
    private Date dataExpiracao;

    /**
     * A boolean read through a get-prefixed method rather than an is-prefixed one.
     */
    public boolean getPendente() {
        return pendente;
    }

    public void setPendente(boolean pendente) {
        this.pendente = pendente;
    }

    public Long getPontos() {
        return pontos;
    }

    public void setPontos(Long pontos) {
        this.pontos = pontos;
    }

    public Posto getPosto() {
        return posto;
    }

    public void setPosto(Posto posto) {
        this.posto = posto;
    }

    public Date getDataPontuacao() {
        return dataPontuacao;
    }

    public void setDataPontuacao(Date dataPontuacao) {
        this.dataPontuacao = dataPontuacao;
    }

    public Date getDataExpiracao() {
        return dataExpiracao;
    }

    public void setDataExpiracao(Date dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }
}
