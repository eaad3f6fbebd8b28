/*
 * Generic reply holding a text and an error flag. The services parse it when the expected type
 * yields null and pass it to onSucess, so listeners must check isError.
 */
package app.beldeno.webservice.model;

public class MensagemResposta {

    private String mensagem;
    private boolean error;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
