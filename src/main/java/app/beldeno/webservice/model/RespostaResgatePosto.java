package app.beldeno.webservice.model;

/**
 * Response holding a single token string, null if the reply has none.
 */
public class RespostaResgatePosto {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
