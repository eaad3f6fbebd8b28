/*
 * Holds a list of notifications whose getter never returns null: an unset or null list is replaced
 * with a new empty one on the next read.
 */
package app.beldeno.util;

import app.beldeno.notificacoespush.Notificacao;

import java.util.ArrayList;
import java.util.List;

public class NotificacaoStorage {
    private List<Notificacao> notificacoes;

    public List<Notificacao> getNotificacoes() {
        if (notificacoes == null) notificacoes = new ArrayList<>();
        return notificacoes;
    }

    public void setNotificacoes(List<Notificacao> notificacoes) {
        this.notificacoes = notificacoes;
    }
}
