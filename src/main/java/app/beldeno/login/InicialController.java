/*
 * Shows the entry screen, whose two buttons lead to login or to sign-up. abreLogin and
 * abreCadastro take a View parameter, the signature of a click handler, and each starts its
 * activity while leaving this one on the back stack.
 */
package app.beldeno.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.cadastro.CadastroUsuarioController;
import app.beldeno.util.Util;

public class InicialController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.preto , false);
        setContentView(R.layout.inicial_controller);

        initComponentes();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void abreLogin(View v){
        Intent i= new Intent(InicialController.this, LoginController.class);
        startActivity(i);
    }

    public void abreCadastro(View v){
        Intent i= new Intent(InicialController.this, CadastroUsuarioController.class);
        startActivity(i);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The two
     * buttons get different touch-feedback listeners from Util.
     */
    private void initComponentes(){

        ImageButton btnEntrar = findViewById(R.id.btnEntrar);
        btnEntrar.setOnTouchListener(Util.imgPressEscuro());

        ImageButton btnCadastro = findViewById(R.id.btnFazerCadastro);
        btnCadastro.setOnTouchListener(Util.criarEfeitoClique());

    }

}
