/*
 * Shows a non-cancelable custom dialog with a title and a description, in one of two layouts
 * chosen by tipo: a single OK button for TIPO_COMUM, or a yes/no pair for any other value. The
 * constructor builds the dialog, picks the layout and looks up the views. show fills in the texts
 * and displays the dialog. The setters attach listeners or images to the buttons that layout has,
 * and log an error instead when a button is absent. Buttons of the other layout stay null, so
 * callers must match the setters to the tipo they passed.
 */
package app.beldeno.util.alert;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;
import app.beldeno.util.Util;

public class Alerta {

    private Activity activity;
    private String titulo, descricao;

    private Dialog dialog;

    private TextView txtTitulo, txtDescricao;
    private ImageButton btnOk;
    private ImageButton btnSim, btnNao;
    private ConstraintLayout frameAlert, frameLoading;

    /**
     * Fixed at construction; it decides both the layout and which button fields initComponents
     * fills.
     */
    private int tipo;

    public static final int TIPO_COMUM = 0;
    public static final int TIPO_ACTION = 1;

    public Alerta(Activity activity, String titulo, String descricao, int tipo) {
        this.activity = activity;
        this.titulo = titulo;
        this.descricao = descricao;
        this.tipo = tipo;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable false, the back key and taps outside do not close the dialog, so only
        // the buttons or hide do.
        dialog.setCancelable(false);

        // Only 0 selects the plain layout; 1 or any other number gets the action layout.
        if (tipo == TIPO_COMUM) {
            dialog.setContentView(R.layout.custon_alert);
        } else {
            dialog.setContentView(R.layout.custon_alert_action);
        }
        initComponents();
    }


    public void show() {
        // The texts are written on every show, using the values captured by the constructor.
        preencheCampos();
        dialog.show();

    }

    public void hide() {
        dialog.dismiss();
    }

    private void preencheCampos() {
        txtTitulo.setText(titulo);
        txtDescricao.setText(descricao);
    }

    private void initComponents() {
        txtTitulo = dialog.findViewById(R.id.tituloCustonAlert);
        txtDescricao = dialog.findViewById(R.id.descricaoCustonAlert);
        if (tipo == TIPO_COMUM) {
            btnOk = dialog.findViewById(R.id.btnOkCustonAlert);
            btnOk.setOnTouchListener(Util.imgPressEscuro());
            // By default OK closes the dialog. setBtnOkClickListener replaces this listener, since
            // a view keeps a single click listener, so a custom listener must close the dialog
            // itself if that is still wanted.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hide();
                }
            });
        } else {
            // Sim gets no default click listener, so pressing it does nothing until
            // setBtnSimClickListener is called.
            btnSim = dialog.findViewById(R.id.btnSimAlertAction);
            btnSim.setOnTouchListener(Util.imgPressEscuro());
            btnNao = dialog.findViewById(R.id.btnNaoAlertAction);
            btnNao.setOnTouchListener(Util.imgPressEscuro());
            btnNao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hide();
                }
            });
        }
    }

    public void setBtnOkClickListener(View.OnClickListener onClickListener) {
        // Null here means the dialog was built with a non-zero tipo; the call then only logs and
        // changes nothing.
        if (btnOk != null) {
            btnOk.setOnClickListener(onClickListener);
        } else {
            Log.e("Custom Dialog", "'Botão OK' nulo, verifique o tipo que foi passado no construtor do dialog");
        }
    }

    public void setBtnSimClickListener(View.OnClickListener onClickListener) {
        if (btnSim != null) {
            btnSim.setOnClickListener(onClickListener);
        } else {
            Log.e("Custom Dialog", "'Botão Sim' nulo, verifique o tipo que foi passado no construtor do dialog");
        }
    }

    public void setBtnNaoClickListener(View.OnClickListener onClickListener) {
        if (btnNao != null) {
            btnNao.setOnClickListener(onClickListener);
        } else {
            Log.e("Custom Dialog", "'Botão Não' nulo, verifique o tipo que foi passado no construtor do dialog");
        }
    }

    public void setBtnSimImageResource(int rid) {
        if (btnSim != null) {
            btnSim.setImageResource(rid);
        } else {
            Log.e("Custom Dialog", "'Botão Sim' nulo, verifique o tipo que foi passado no construtor do dialog");
        }
    }

    public void setBtnNaoImageResource(int rid) {
        if (btnNao != null) {
            btnNao.setImageResource(rid);
        } else {
            Log.e("Custom Dialog", "'Botão Não' nulo, verifique o tipo que foi passado no construtor do dialog");
        }
    }

}
