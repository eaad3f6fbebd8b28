/*
 * Shows a fixed how-to-redeem screen with a white status bar, gives its close and OK image buttons
 * press-effect touch listeners, and finishes when fecharComoResgatar is invoked.
 */
package app.beldeno.menu.resgates;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.util.Util;
import app.beldeno.webservice.configuracoes.Configuracoes;

public class ComoResgatarController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.como_resgatar_controller);

        initComponentes();

    }

    /**
     * Public with a single View parameter, the form Android's layout onClick binding needs; it
     * only ends the activity.
     */
    public void fecharComoResgatar(View v) {
        this.finish();
    }

    private void initComponentes(){
        ((ImageButton)findViewById(R.id.btnFecharComoResgatar)).setOnTouchListener(Util.imgPress(Configuracoes.COR_EFEITO_CLIQUE));
        ((ImageButton)findViewById(R.id.btnOkComoResgatar)).setOnTouchListener(Util.imgPressEscuro());
    }

}
