/*
 * Static helpers that keep no state apart from one private preferences file. They cover typed
 * access to that file, checks of CPF, date and e-mail text, and date and number formatting in the
 * pt-BR locale. They also build address and distance text and provide touch, status-bar and
 * settings-dialog helpers for views. Each date method creates its own SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package app.beldeno.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.beldeno.model.Endereco;
import app.beldeno.webservice.configuracoes.Configuracoes;

public final class Util {

    private static final Locale BR = new Locale("pt", "BR");
    /**
     * Every preference helper opens this same file, so all keys share one namespace.
     */
    private static final String PREFERENCIAS = "beldeno";

    public static String getStringFromPreferences(Context ctx, String chave) {
        // A missing key reads as the empty string rather than null.
        return ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getString(chave, "");
    }

    public static void putStringInPreferences(Context ctx, String valor, String chave) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped
        // here; putBooleanInPreferences returns it.
        ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit().putString(chave, valor).commit();
    }

    public static boolean getBooleanFromPreferences(Context ctx, String chave) {
        // A missing key reads as false.
        return ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getBoolean(chave, false);
    }

    public static boolean putBooleanInPreferences(Context ctx, boolean valor, String chave) {
        return ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit().putBoolean(chave, valor).commit();
    }

    /** Takes the masked text "000.000.000-00"; repeated digits are invalid. */
    public static boolean validarCpf(String cpf) {
        // Every non-digit is removed, so the masked and bare forms of the same number give the
        // same eleven digits.
        String n = cpf.replaceAll("\\D", "");
        // Eleven equal digits pass the check-digit arithmetic, so this backreference pattern
        // rejects them first.
        if (n.length() != 11 || n.matches("(\\d)\\1{10}")) {
            return false;
        }
        // dv is the index of the check digit being verified. Index 9 uses the first nine digits
        // with weights 10 down to 2, and index 10 uses the first ten with weights 11 down to 2.
        for (int dv = 9; dv < 11; dv++) {
            int soma = 0;
            for (int i = 0; i < dv; i++) {
                soma += (n.charAt(i) - '0') * (dv + 1 - i);
            }
            // soma times 10 mod 11 gives the expected digit, and the final mod 10 turns 10 into 0.
            // Example: for 529.982.247-25 the first sum is 295, and 2950 % 11 = 2, matching the
            // digit 2. The second sum is 347, and 3470 % 11 = 5, matching the digit 5.
            int digito = soma * 10 % 11 % 10;
            if (digito != n.charAt(dv) - '0') {
                return false;
            }
        }
        return true;
    }

    /** "dd/MM/yyyy", a real day not after today. */
    public static boolean validaData(String data) {
        // strToDate is non-lenient, so an impossible day such as the 31st of February yields null
        // here.
        Date d = strToDate(data);
        // The regex demands exactly two, two and four digits, which the parser alone does not,
        // because it accepts one-digit fields and ignores trailing text. The parsed day is
        // midnight, so today passes the check against the current instant.
        return data.matches("\\d{2}/\\d{2}/\\d{4}") && d != null && !d.after(new Date());
    }

    public static boolean validaEmail(String email) {
        // matches requires the whole string to fit the pattern, including at least one dot after
        // the domain label, so an address whose domain has no dot fails.
        return email.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static Date strToDate(String data) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", BR);
        // Non-lenient, so out-of-range fields fail instead of rolling over into the next month.
        f.setLenient(false);
        try {
            return f.parse(data);
        } catch (Exception e) {
            // Any parse failure, including null input, returns null instead of throwing, and
            // callers test for null.
            return null;
        }
    }

    public static String dateToStrNoTime(Date data) {
        // Expects a non-null date; the next two methods map null to an empty string.
        return new SimpleDateFormat("dd/MM/yyyy", BR).format(data);
    }

    public static String formataDataPublicacao(Date data) {
        return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy", BR).format(data);
    }

    public static String formataDataNotificacaoLida(Date data) {
        return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", BR).format(data);
    }

    /** Recent unread notifications show how long ago they arrived. */
    public static String formataDataNotificacaoNaoLida(Date data) {
        // The difference is cut to whole minutes. A null date or a future time gives zero or less
        // and shows "agora". Example: 150 minutes ago gives "há 2 h", and from 1440 minutes on the
        // full date and time are shown.
        long minutos = data == null ? 0 : (new Date().getTime() - data.getTime()) / 60000;
        if (minutos < 1) {
            return "agora";
        } else if (minutos < 60) {
            return "há " + minutos + " min";
        } else if (minutos < 24 * 60) {
            return "há " + minutos / 60 + " h";
        }
        return formataDataNotificacaoLida(data);
    }

    public static Date incrementaHorasData(Date data, int horas) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        // Negative horas move the date back, and Calendar carries overflow into the day, so 23:00
        // plus 2 hours lands at 01:00 the next day.
        c.add(Calendar.HOUR_OF_DAY, horas);
        return c.getTime();
    }

    /** First name, capitalised: "MARIA DA SILVA" gives "Maria". */
    public static String formatNome(String nome) {
        // Trimming first stops a leading space from making split return an empty first element,
        // and an all-blank name gives an empty string. Lowercasing before capitalising turns
        // "mARIA" into "Maria".
        String primeiro = nome.trim().split("\\s+")[0].toLowerCase(BR);
        return primeiro.isEmpty() ? "" : primeiro.substring(0, 1).toUpperCase(BR) + primeiro.substring(1);
    }

    /** Thousands grouped with dots: 12500 gives "12.500". */
    public static String formatLongToDecimal(long valor) {
        // The pattern groups every three digits and the pt-BR symbols make the separator a dot;
        // negatives keep their sign, so -1500 gives "-1.500".
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(BR)).format(valor);
    }

    public static String formataPontos(long pontos) {
        return formatLongToDecimal(pontos);
    }

    public static String formataEnderecoComComplemento(Endereco e) {
        String s = e.getLogradouro() + ", " + e.getNumero();
        // The complemento goes right after the number, and only when it is non-null and non-empty.
        if (e.getComplemento() != null && e.getComplemento().length() > 0) {
            s += " - " + e.getComplemento();
        }
        s += ", " + e.getBairro();
        // Municipio is skipped when null and otherwise prints its name; any other null part prints
        // as "null".
        if (e.getMunicipio() != null) {
            s += ", " + e.getMunicipio();
        }
        return s;
    }

    /** Kilometres with one decimal and a comma, no unit ("3,4"); "--" while the location is unknown. */
    public static String calculaDistancia(double latitude, double longitude, Location origem) {
        // A null origin means no location fix yet.
        if (origem == null) {
            return "--";
        }
        float[] metros = new float[1];
        // distanceBetween writes the result, in metres, into metros[0].
        Location.distanceBetween(origem.getLatitude(), origem.getLongitude(), latitude, longitude, metros);
        // Divided by 1000 to get kilometres and rounded half-up to one decimal, so 1250 m prints
        // "1,3".
        return String.format(BR, "%.1f", metros[0] / 1000);
    }

    /** Keeps the first two characters of the name: "joao@x.com" gives "jo**@x.com". */
    public static String ocultaCaracteresEmail(String email) {
        StringBuilder s = new StringBuilder(email);
        // Characters from index 2 up to just before '@' become asterisks. A name of two characters
        // or fewer is unchanged, and with no '@' indexOf returns -1, so nothing is masked.
        for (int i = 2; i < email.indexOf('@'); i++) {
            s.setCharAt(i, '*');
        }
        return s.toString();
    }

    public static String stripAccents(String s) {
        // NFD splits accented letters into a base letter plus combining marks, and \p{M} removes
        // the marks, so "ação" becomes "acao".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static float convertDpToPixel(float dp, Context ctx) {
        // density is the scale from dp to pixels, so at a density of 2.0, 16 dp becomes 32 px.
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public static void abreSite(String url, Context ctx) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows this to be started from a non-Activity Context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /** claro = light bar with dark icons. */
    public static void setStatusBarColor(Window window, Activity activity, int cor, boolean claro) {
        // cor is a color resource id resolved through ContextCompat, not a color value.
        window.setStatusBarColor(ContextCompat.getColor(activity, cor));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes, and every other flag already on the decor view is
        // kept.
        decor.setSystemUiVisibility(claro ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Explains a denied permission and offers the app's settings page. */
    public static void showSettingsDialog(String titulo, String mensagem, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI opens this app's own details screen in system settings,
                        // where permissions can be granted.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /** Fades a text button while pressed. */
    public static View.OnTouchListener criarEfeitoClique() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        };
    }

    public static View.OnTouchListener imgPressClaro() {
        return imgPress(0x66FFFFFF);
    }

    public static View.OnTouchListener imgPressEscuro() {
        return imgPress(Configuracoes.COR_EFEITO_CLIQUE);
    }

    /** Tints the image (ImageView) or else the background of any view with cor while pressed. */
    public static View.OnTouchListener imgPress(final int cor) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Uses the ImageView's image if there is one, otherwise the background; a view
                // with neither is left untouched.
                Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null
                        ? ((ImageView) v).getDrawable() : v.getBackground();
                if (d != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // mutate gives this view its own drawable state, so the tint does not
                        // spread to other views that share the drawable. SRC_ATOP tints only the
                        // drawn pixels and keeps transparent areas clear.
                        d.mutate().setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // CANCEL also clears the tint, so a press taken over by a scrolling parent
                        // does not leave the view tinted.
                        d.clearColorFilter();
                    }
                    // Forces a redraw so the tint change shows at once.
                    v.invalidate();
                }
                return false;
            }
        };
    }
}
