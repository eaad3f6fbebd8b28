/*
 * Serializable title and body pair, created either empty or from both values at once; the
 * no-argument constructor leaves both fields null.
 */
package app.beldeno.notificacoespush;

import java.io.Serializable;

public class Alert implements Serializable {

    private String title;
    private String body;

    public Alert() {
    }

    public Alert(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
