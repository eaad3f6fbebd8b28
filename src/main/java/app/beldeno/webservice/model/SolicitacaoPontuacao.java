/*
 * Scoring request from one user. It can carry a QRCode token, a linkNfce string and an
 * AtivacaoCupom. Each of these is a nullable reference set independently, so a request can fill
 * any subset of them, and nothing here demands that one be present.
 */
package app.beldeno.webservice.model;

public class SolicitacaoPontuacao {

    private Long idUsuario;
    private QRCode qrCodeToken;
    private String linkNfce;
    private AtivacaoCupom ativacaoCupom;

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public QRCode getQrCodeToken() {
        return qrCodeToken;
    }

    public void setQrCodeToken(QRCode qrCodeToken) {
        this.qrCodeToken = qrCodeToken;
    }

    public String getLinkNfce() {
        return linkNfce;
    }

    public void setLinkNfce(String linkNfce) {
        this.linkNfce = linkNfce;
    }

    public AtivacaoCupom getAtivacaoCupom() {
        return ativacaoCupom;
    }

    public void setAtivacaoCupom(AtivacaoCupom ativacaoCupom) {
        this.ativacaoCupom = ativacaoCupom;
    }
}
