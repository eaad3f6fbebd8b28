/*
 * Models an aps block for Jackson: an alert plus defaults of 1 for content-available, "default"
 * for sound and 0 for badge, kept unless a setter changes them.
 */
package app.beldeno.notificacoespush;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Aps implements Serializable {

    /**
     * Maps the Java field, whose name cannot contain a hyphen, to the JSON key content-available.
     */
    @JsonProperty("content-available")
    private int content_available = 1;

    private Alert alert;

    private String sound = "default";

    private int badge = 0;

    /**
     * The no-argument form leaves alert null.
     */
    public Aps() {

    }

    public Aps(String title, String body) {
        this.alert = new Alert(title, body);
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public int getContent_available() {
        return content_available;
    }

    public void setContent_available(int content_available) {
        this.content_available = content_available;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
