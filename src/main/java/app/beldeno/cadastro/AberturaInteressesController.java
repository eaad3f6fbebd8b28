/*
 * Intro screen shown before interest selection. It sets a white status bar and a fade transition,
 * registers itself with CadastroActivityManager, and gives the continue button a darkening press
 * effect. abreInteresses, which takes the clicked view, opens InteressesController.
 */
package app.beldeno.cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.CadastroActivityManager;
import app.beldeno.util.Util;

import maes.tech.intentanim.CustomIntent;

public class AberturaInteressesController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.abertura_interesses_controller);
        CustomIntent.customType(this, "fadein-to-fadeout");

        CadastroActivityManager.setAberturaInteressesController(this);

        initComponentes();
    }

    public void abreInteresses(View v) {
        startActivity(new Intent(AberturaInteressesController.this, InteressesController.class));
    }

    private void initComponentes() {
        ImageButton btnContinuar= (ImageButton) findViewById(R.id.btnContinuarAberturaInteresses);
        btnContinuar.setOnTouchListener(Util.imgPressEscuro());
    }
}
