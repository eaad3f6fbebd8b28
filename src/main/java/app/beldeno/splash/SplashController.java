/*
 * Launch screen that runs a one-time database import and then routes to the next screen based on
 * the saved login state. onCreate does the import first, then posts the routing step to the
 * current thread's queue with no delay, so routing runs after onCreate returns. A missing user
 * goes to the initial screen. A user without interests goes to the interests screen in
 * complete-registration mode. Anyone else goes to the main tabs, and every branch finishes the
 * splash.
 */
package app.beldeno.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.bd.SQLiteHelper;
import app.beldeno.cadastro.AberturaInteressesController;
import app.beldeno.login.InicialController;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;


public class SplashController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_controller);
        importDatabase();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mostrarProximaPagina();
            }
        }, 0);
    }

    private void mostrarProximaPagina(){

        Usuario usuarioLogado = UsuarioManager.recuperarUsuarioLogado(this);

        UsuarioManager.setUsuario(usuarioLogado);

        if (usuarioLogado != null) {

            if ((usuarioLogado.getInteresses()==null)
                    || (usuarioLogado.getInteresses().isEmpty())){

                UsuarioManager.setUsuario(usuarioLogado);

                Intent intent = new Intent(this , AberturaInteressesController.class);

                UsuarioManager.setCompletarCadastro(true);

                startActivity(intent);

                finish();

            }else{
                Intent intent = new Intent(this , MainTabBarHome.class);
                // A "com.parse.Data" extra that came with the launch intent is passed on to the
                // main tabs unchanged; the other two destinations never receive it.
                if(this.getIntent().hasExtra("com.parse.Data")) {
                    intent.putExtra("com.parse.Data", this.getIntent().getSerializableExtra("com.parse.Data"));
                }
                startActivity(intent);
                finish();
            }

        }else{
            Intent intent = new Intent(this , InicialController.class);
            startActivity(intent);
            finish();
        }

    }

    private void importDatabase() {
        // The "database" flag is written only when importDB reports success, so a failed import is
        // tried again on the next launch.
        if (!Util.getBooleanFromPreferences(this, "database")) {
            boolean importou = SQLiteHelper.importDB(this);
            if (importou) {
                Util.putBooleanInPreferences(this, true, "database");
            }
        }
    }

}
