/*
 * Shows the title and message of the notification passed in through the intent extra notificacao,
 * and closes at once when that extra is absent.
 */
package app.beldeno.notificacoespush;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.beldeno.R;
import app.beldeno.util.Util;

public class DetalhesNotificacaoController extends Activity {

    private Notificacao notificacao;

    // Componentes
    private TextView textMensagemDetalhesNotificacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), this, R.color.preto, false);
        setContentView(R.layout.detalhes_notificacao_controller);

        // The layout is set first because findViewById needs it, and binding comes before filling
        // so that the TextView exists.
        if (getIntent().hasExtra("notificacao")) {
            notificacao = (Notificacao) getIntent().getSerializableExtra("notificacao");

            initComponentes();
            preencheCampos();
        } else {
            finish();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void fecharDetalhesNotificacao(View view) {
        finish();
    }

    private void preencheCampos() {
        if (notificacao != null) {
            // A null or empty message shows "--" even when the title is set.
            if (notificacao.getMensagem() != null && notificacao.getMensagem().length() > 0) {
                textMensagemDetalhesNotificacao.setText(notificacao.getTitle() + "\n\n" + notificacao.getMensagem());
            } else {
                textMensagemDetalhesNotificacao.setText("--");
            }
        }
    }

    private void initComponentes() {
        textMensagemDetalhesNotificacao = (TextView) findViewById(R.id.textMensagemDetalhesNotificacao);
    }
}
