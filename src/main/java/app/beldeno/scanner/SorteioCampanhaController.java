/*
 * Plays a roulette spin for a points result that includes a campaign draw, then lets the user
 * continue. onCreate reads the RespostaPontuacao extra and a fromPush flag. iniciarSorteio fills
 * the texts and picks the final angle from isGanhouPromocao. animaRoleta spins the wheel and fades
 * in the result frame when the spin ends. acaoResultado records the outcome in UsuarioManager and
 * closes the screen. Back presses are ignored, so the result button is the only exit.
 */
package app.beldeno.scanner;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.RespostaPontuacao;

public class SorteioCampanhaController extends AppCompatActivity {
    /**
     * True only when the intent carries the extra. It adds a points reload on exit.
     */
    private boolean fromPush = false;
    /**
     * degree is the end angle of the last spin and degreeOld the start angle of the next one. Both
     * begin at 0, so the first spin starts from the image's resting orientation.
     */
    private int degree = 0, degreeOld = 0;
    /**
     * 1080 is exactly three full turns, so a lost draw ends at the same orientation it started
     * from.
     */
    private final int PERDE_SORTEIO = 1080;
    /**
     * 1125 is three full turns plus 45 degrees, so a win ends 45 degrees past the starting
     * orientation.
     */
    private final int GANHA_SORTEIO = 1125;
    private RespostaPontuacao respostaPontuacao;
    private TextView textPontos;
    private TextView textAtencao;
    private TextView textEspera;

    private TextView textResultado;
    private ImageButton btnResultado;
    private ConstraintLayout frameResultado;
    private ImageView imgRoleta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(this.getWindow(), this, R.color.preto, false);
        setContentView(R.layout.sorteio_campanha_controller);

        initComponentes();
        // Defaults to false when the extra is absent.
        fromPush = this.getIntent().getBooleanExtra("fromPush", false);

        if (this.getIntent().hasExtra("respostaPontuacao")) {
            respostaPontuacao = (RespostaPontuacao) this.getIntent().getSerializableExtra("respostaPontuacao");
            iniciarSorteio();
        }
    }

    public void acaoResultado(View view) {
        // Points and the wallet reload are recorded whether or not the draw was won.
        UsuarioManager.setPontuacaoRecebida(respostaPontuacao.getPontos());
        UsuarioManager.setRecarregarCarteira(true);
        if (fromPush) {
            UsuarioManager.setRecarregarPontuacao(true);
        }

        // Only a win also flags the redemptions screen to open and reload.
        if (respostaPontuacao.isGanhouPromocao()) {
            // Quando ganha, abre e recarrega os resgates
            UsuarioManager.setAbrirResgates(true);
            UsuarioManager.setRecarregarResgates(true);
        }

        this.finish();
    }

    private void iniciarSorteio() {
        if (respostaPontuacao != null) {
            textPontos.setText(Util.formatLongToDecimal(respostaPontuacao.getPontos()));

            // The warning and waiting texts show only during the spin; onAnimationEnd hides both.
            textAtencao.setVisibility(View.VISIBLE);

            textEspera.setText("Aguarde a roleta, você poderá ganhar um prêmio");

            if (respostaPontuacao.isGanhouPromocao()) {
                // Ganhou promoção
                textResultado.setText("Parabéns,\nvocê ganhou!!!");
                btnResultado.setImageResource(R.drawable.btn_resgatar_premio_azul);
                animaRoleta(GANHA_SORTEIO);
            } else {
                // Não ganhou promoção
                textResultado.setText("Infelizmente você não ganhou desta vez :/");
                btnResultado.setImageResource(R.drawable.btn_continuar_azul);
                animaRoleta(PERDE_SORTEIO);
            }
        }
    }

    private void animaRoleta(int resultado) {
        // The next spin starts from the resting angle reduced to one turn. For example, after a
        // 1125 spin it starts at 45. Here animaRoleta runs once per onCreate, so degreeOld is 0.
        degreeOld = degree % 360;

        degree = resultado;

        // Both pivots are 0.5 relative to the view, so the image turns about its own center.
        RotateAnimation rotate = new RotateAnimation(degreeOld, degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // The wheel turns for 8.6 seconds and slows toward the end. fillAfter keeps the final
        // angle once the animation ends instead of snapping back to 0.
        rotate.setDuration(8600);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textAtencao.setVisibility(View.INVISIBLE);
                textEspera.setVisibility(View.INVISIBLE);

                Animation animCompFadeIn = AnimationUtils.loadAnimation(SorteioCampanhaController.this, R.anim.fade_in_componentes);
                // setAnimation only attaches the fade-in; making the frame visible on the next
                // line lets it run when the frame is drawn.
                frameResultado.setAnimation(animCompFadeIn);
                frameResultado.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        
        imgRoleta.startAnimation(rotate);
    }

    private void initComponentes() {
        textPontos = (TextView) findViewById(R.id.textPontos);

        textAtencao = (TextView) findViewById(R.id.textAtencao);

        textEspera = (TextView) findViewById(R.id.textEspera);

        frameResultado = (ConstraintLayout) findViewById(R.id.frameResultado);
        // Hidden until the spin ends, so the result and its button cannot be seen early.
        frameResultado.setVisibility(View.INVISIBLE);

        textResultado = (TextView) findViewById(R.id.textResultado);
        btnResultado = (ImageButton) findViewById(R.id.btnResultado);
        btnResultado.setOnTouchListener(Util.imgPressEscuro());

        imgRoleta = (ImageView) findViewById(R.id.imgRoleta);
    }

    /**
     * super is not called, so Back does nothing and the screen closes only through acaoResultado.
     */
    @Override
    public void onBackPressed() {

    }
}
