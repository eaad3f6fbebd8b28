package app.beldeno.webservice.model;

/**
 * Holds one overall balance as a primitive long, so a missing value reads as 0.
 */
public class RespostaSaldo {

    private long saldoGeral;

    public long getSaldoGeral() {
        return saldoGeral;
    }

    public void setSaldoGeral(long saldoGeral) {
        this.saldoGeral = saldoGeral;
    }
}
