/*
 * Shows a non-cancelable loading dialog with an optional title. The dialog is built anew inside
 * each show, so hide only works after show has run. The title text is shown when one was given to
 * the constructor and hidden otherwise.
 */
package app.beldeno.util.alert;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.beldeno.R;

public class Loading {

    private Activity activity;
    private String titulo;

    private Dialog dialog;

    private TextView txtTitulo;

    public Loading(Activity activity) {
        this.activity = activity;
    }
    public Loading(Activity activity, String titulo) {
        this.activity = activity;
        this.titulo = titulo;
    }


    public void show(){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading);
        initComponents();
        preencheCampos();
        dialog.show();
    }
    public void hide(){
        dialog.dismiss();
    }

    private void preencheCampos(){
        if (titulo != null){
            txtTitulo.setText(titulo);
            txtTitulo.setVisibility(View.VISIBLE);
        } else {
            txtTitulo.setVisibility(View.GONE);
        }
    }

    private void initComponents(){
        txtTitulo = dialog.findViewById(R.id.tituloLoading);
        // The title starts hidden; preencheCampos then shows it only when titulo is non-null, so
        // an empty string still shows an empty line.
        txtTitulo.setVisibility(View.GONE);
    }

}
