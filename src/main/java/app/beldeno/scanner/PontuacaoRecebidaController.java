/*
 * Shows the points result passed in the "respostaPontuacao" intent extra and, when the user
 * confirms it, records it in the user's session state. onCreate loads the layout, looks up the
 * views, then reads the serialized RespostaPontuacao and fills the fields. okPontuacaoRecebida
 * closes the screen and stores the points and a wallet reload flag through UsuarioManager only for
 * a non-pending result.
 */
package app.beldeno.scanner;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.RespostaPontuacao;

public class PontuacaoRecebidaController extends AppCompatActivity {
    private RespostaPontuacao respostaPontuacao;
    private TextView textPontos;
    private TextView textPontuacaoPendente;
    private ConstraintLayout clPontosRecebidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(this.getWindow(), this, R.color.preto, false);
        setContentView(R.layout.pontuacao_recebida_controller);

        // Must run before preencheCampos, which writes to the view fields that initComponentes
        // looks up.
        initComponentes();

        // Without the extra, respostaPontuacao stays null, no field is filled and the pending text
        // stays GONE.
        if (this.getIntent().hasExtra("respostaPontuacao")) {
            respostaPontuacao = (RespostaPontuacao) this.getIntent().getSerializableExtra("respostaPontuacao");

            preencheCampos();
        }

    }

    private void preencheCampos() {
        if (respostaPontuacao != null) {
            // A pending result, or one with zero or negative points, shows the pending message
            // instead of the points block. For example, pontos 0 with isPendente false still takes
            // this branch. INVISIBLE keeps the hidden view's layout space, unlike the GONE set at
            // start.
            if (respostaPontuacao.isPendente() || respostaPontuacao.getPontos() <= 0) {
                textPontuacaoPendente.setVisibility(View.VISIBLE);
                clPontosRecebidos.setVisibility(View.INVISIBLE);
            } else {
                textPontuacaoPendente.setVisibility(View.INVISIBLE);
                clPontosRecebidos.setVisibility(View.VISIBLE);
            }

            // The points text is written in both branches, even when its container is hidden.
            textPontos.setText(Util.formatLongToDecimal(respostaPontuacao.getPontos()));
        }
    }

    public void okPontuacaoRecebida(View view) {
        // A pending or missing result only closes the screen. Only a confirmed result records the
        // points and flags the wallet for reload.
        if (respostaPontuacao != null && !respostaPontuacao.isPendente()) {
            // Atualiza pontuação e carteira do usuário quando não for pontuação pendente
            UsuarioManager.setPontuacaoRecebida(respostaPontuacao.getPontos());
            UsuarioManager.setRecarregarCarteira(true);
        }
        this.finish();
    }

    private void initComponentes() {
        textPontos = (TextView) findViewById(R.id.textPontos);

        textPontuacaoPendente = (TextView) findViewById(R.id.textPontuacaoPendente);
        // Starts as GONE so nothing shows until preencheCampos picks one of the two states.
        textPontuacaoPendente.setVisibility(View.GONE);

        clPontosRecebidos = (ConstraintLayout) findViewById(R.id.clPontosRecebidos);
        ImageButton btnOkPontuacao = (ImageButton) findViewById(R.id.btnOKPontuacaoRecebida);
        btnOkPontuacao.setOnTouchListener(Util.imgPressEscuro());
    }
}
