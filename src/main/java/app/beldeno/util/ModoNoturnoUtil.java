/*
 * Picks night-mode artwork from the device's current hour of day, 0–23, in local time. Both
 * methods use the same bands: before 6 and from 19 on get variant 2, hours 6 and 18 get variant 1,
 * and 7 through 17 get the daytime look.
 */
package app.beldeno.util;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.beldeno.R;

import java.util.Calendar;
import java.util.Date;

public class ModoNoturnoUtil {

    public static void atualizaBackground(ImageView ivFundo) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int hora = calendar.get(Calendar.HOUR_OF_DAY);

        // In daytime the image is set INVISIBLE, so it keeps its space in the layout. At 18:30 the
        // hour is 18, so variant 1 is shown.
        if (hora < 6) {
            ivFundo.setVisibility(View.VISIBLE);
            ivFundo.setImageResource(R.drawable.bg_modo_noturno2);
        } else if (hora >= 6 && hora < 7) {
            ivFundo.setVisibility(View.VISIBLE);
            ivFundo.setImageResource(R.drawable.bg_modo_noturno1);
        } else if (hora >=7 && hora < 18) {
            ivFundo.setVisibility(View.INVISIBLE);
        } else if (hora >= 18 && hora < 19) {
            ivFundo.setVisibility(View.VISIBLE);
            ivFundo.setImageResource(R.drawable.bg_modo_noturno1);
        } else if (hora >= 19) {
            ivFundo.setVisibility(View.VISIBLE);
            ivFundo.setImageResource(R.drawable.bg_modo_noturno2);
        }
    }

    public static void atualizaBackgroundTelaPostos(ConstraintLayout constraintLayout) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int hora = calendar.get(Calendar.HOUR_OF_DAY);

        // Daytime here sets the bg_laranja_arredondado drawable without any noturno suffix rather
        // than hiding a view.
        if (hora < 6) {
            constraintLayout.setBackgroundResource(R.drawable.bg_laranja_arredondado_noturno_2);
        } else if (hora >= 6 && hora < 7) {
            constraintLayout.setBackgroundResource(R.drawable.bg_laranja_arredondado_noturno_1);
        } else if (hora >=7 && hora < 18) {
            constraintLayout.setBackgroundResource(R.drawable.bg_laranja_arredondado);
        } else if (hora >= 18 && hora < 19) {
            constraintLayout.setBackgroundResource(R.drawable.bg_laranja_arredondado_noturno_1);
        } else if (hora >= 19) {
            constraintLayout.setBackgroundResource(R.drawable.bg_laranja_arredondado_noturno_2);
        }
    }

}
