/*
 * Shows a modal dialog where the user picks one of three sort orders for a prize list, then hands
 * the chosen FiltroPremios back through a listener. The constructor builds the window and wires
 * the views. show() copies the filter's flags into the radio buttons before the dialog appears.
 * Each radio click writes straight into the filtro object the caller passed in and unchecks the
 * other two radios, so after a click one order is set. The apply button passes that same object to
 * the registered listener and closes the dialog; the cancel button only closes it.
 */
package app.beldeno.menu.carteira.premios.listapremios;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;

import app.beldeno.R;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.FiltroPremios;

public class DialogFiltroPremios {
    private Activity activity;
    private Dialog dialog;

    private RadioButton rbMenorPontuacao;
    private RadioButton rbMaiorPontuacao;
    private RadioButton rbMaisRecentes;

    private ImageButton btnAplicarFiltro;
    private OnAplicarFiltroListener aplicarFiltroListener;
    /**
     * The same object the caller passed to the constructor; the click handlers change its flags in
     * place rather than working on a copy.
     */
    private FiltroPremios filtro;

    public DialogFiltroPremios(Activity activity, FiltroPremios filtro) {
        this.activity = activity;
        this.filtro = filtro;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and touches outside the window do not close the dialog, so it closes only
        // through the apply button (when a listener is set) or the cancel button.
        dialog.setCancelable(false);
        // Must come before initComponentes, because the findViewById calls there search this
        // layout and would find nothing before it is set.
        dialog.setContentView(R.layout.dialog_filtro_premios);

        initComponentes();
    }

    public void show() {
        // Runs on every show, so a dialog shown more than once reflects the filter's flags as they
        // are at that moment.
        preencheCampos();
        dialog.show();
    }

    private void preencheCampos() {
        rbMaisRecentes.setChecked(filtro.isOrdenarMaisRecentes());
        rbMaiorPontuacao.setChecked(filtro.isOrdenarMaiorPontuacao());
        rbMenorPontuacao.setChecked(filtro.isOrdenarMenorPontuacao());
    }

    public void clickMaisRecentes(View v) {
        // Only the clicked option stays set in filtro, as only its radio stays checked; a second
        // click on the selected option keeps it set.
        filtro.setOrdenarMaisRecentes(true);
        filtro.setOrdenarMenorPontuacao(false);
        filtro.setOrdenarMaiorPontuacao(false);
        rbMenorPontuacao.setChecked(false);
        rbMaiorPontuacao.setChecked(false);
    }

    /**
     * Same pattern as clickMaisRecentes: set the lowest-score order, clear the other two flags and
     * uncheck their radios.
     */
    public void clickMenorPontuacao(View v) {
        filtro.setOrdenarMenorPontuacao(true);
        filtro.setOrdenarMaiorPontuacao(false);
        filtro.setOrdenarMaisRecentes(false);
        rbMaiorPontuacao.setChecked(false);
        rbMaisRecentes.setChecked(false);
    }

    public void clickMaiorPontuacao(View v) {
        filtro.setOrdenarMaiorPontuacao(true);
        filtro.setOrdenarMenorPontuacao(false);
        filtro.setOrdenarMaisRecentes(false);
        rbMenorPontuacao.setChecked(false);
        rbMaisRecentes.setChecked(false);
    }

    private void initComponentes() {
        rbMenorPontuacao = dialog.findViewById(R.id.rbMenorPontuacao);
        rbMenorPontuacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenorPontuacao(v);
            }
        });

        rbMaiorPontuacao = dialog.findViewById(R.id.rbMaiorPontuacao);
        rbMaiorPontuacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMaiorPontuacao(v);
            }
        });

        rbMaisRecentes = dialog.findViewById(R.id.rbMaisRecentes);
        rbMaisRecentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMaisRecentes(v);
            }
        });

        btnAplicarFiltro = dialog.findViewById(R.id.btnOkFiltro);
        btnAplicarFiltro.setOnTouchListener(Util.imgPressEscuro());
        btnAplicarFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aplicarFiltro(v);
            }
        });

        ImageButton btnCancelarFiltro = dialog.findViewById(R.id.btnCancelarFiltro);
        btnCancelarFiltro.setOnTouchListener(Util.imgPressEscuro());
        btnCancelarFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarFiltro(v);
            }
        });
    }

    public void setBtnAplicarClickListener(OnAplicarFiltroListener aplicarFiltroListener) {
        this.aplicarFiltroListener = aplicarFiltroListener;
    }

    public void aplicarFiltro(View v) {
        // With no listener registered, the button does nothing and the dialog stays open;
        // setBtnAplicarClickListener has to be called for apply to work.
        if (aplicarFiltroListener != null) {
            aplicarFiltroListener.onAplicarFiltro(filtro);
            dialog.dismiss();
        }
    }

    public void cancelarFiltro(View v) {
        // Closes without restoring anything, so flags set by radio clicks stay in filtro and are
        // already visible to the caller.
        dialog.dismiss();
    }

    public void fazNada(View v) {}

    // Interface implementada para retorno do clique
    public interface OnAplicarFiltroListener {
        /**
         * Receives the same FiltroPremios instance given to the constructor, with the flags the
         * radio clicks left in it.
         */
        void onAplicarFiltro(FiltroPremios filtro);
    }

}
