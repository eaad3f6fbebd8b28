package app.beldeno.webservice.model;

import app.beldeno.model.Posto;
import java.util.List;

/**
 * Unpaged response holding one list of participating Posto entries, with no total count unlike
 * RespostaPostos.
 */
public class RespostaPostosParticipantes {

    private List<Posto> postosParticipantes;

    public List<Posto> getPostosParticipantes() {
        return postosParticipantes;
    }

    public void setPostosParticipantes(List<Posto> postosParticipantes) {
        this.postosParticipantes = postosParticipantes;
    }
}
