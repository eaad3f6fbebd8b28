/*
 * Holds one establishment id, with a getter and no setter. SolicitacaoPontuacao embeds it as
 * qrCodeToken.
 */
package app.beldeno.webservice.model;

public class QRCode {

    private long idEstabelecimento;

    public long getIdEstabelecimento() {
        return idEstabelecimento;
    }
}
