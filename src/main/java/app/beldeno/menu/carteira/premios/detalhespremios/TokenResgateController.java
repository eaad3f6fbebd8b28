/*
 * Shows the token returned for a redemption. On OK or back, it sets UsuarioManager flags so the
 * redemptions list is opened and reloaded. It then calls ResgateActivityManager.finishAll, with
 * which it registered itself on creation.
 */
package app.beldeno.menu.carteira.premios.detalhespremios;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.ResgateActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.util.Util;

public class TokenResgateController extends AppCompatActivity {
    private String token = "";

    private TextView txtTokenRestgatePremio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResgateActivityManager.setTokenResgateController(this);
        Util.setStatusBarColor(getWindow(), this, R.color.preto,false);
        setContentView(R.layout.token_resgate_controller);

        // getStringExtra returns null when the extra is absent, overwriting the empty default.
        // preencheCampos handles that case.
        token = getIntent().getStringExtra("token");

        initComponentes();
        preencheCampos();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the OK button, so the user cannot leave this screen without the
        // flags being set.
        okTokenResgate(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager does not keep a destroyed activity.
        ResgateActivityManager.setTokenResgateController(null);
    }

    private void initComponentes() {
        txtTokenRestgatePremio = findViewById(R.id.txtTokenRestgatePremio);
        ImageButton imgBtnEscurecido = findViewById(R.id.btnOkTokenResgate);
        imgBtnEscurecido.setOnTouchListener(Util.imgPressEscuro());
    }

    private void preencheCampos() {
        // A null or empty token shows an empty field.
        if(token != null && token.length() > 0)
            txtTokenRestgatePremio.setText(token);
        else
            txtTokenRestgatePremio.setText("");
    }

    public void okTokenResgate(View v){
        UsuarioManager.setAbrirResgates(true);
        UsuarioManager.setRecarregarResgates(true);
        ResgateActivityManager.finishAll();
    }
}
