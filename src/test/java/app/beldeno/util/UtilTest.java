/*
 * Robolectric tests of the Util validators and formatters and of the MaskEditText currency mask,
 * each pinning a concrete input to its expected result.
 */
package app.beldeno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void cpfValido() {
        assertTrue(Util.validarCpf("529.982.247-25"));
    }

    @Test
    public void cpfComDigitoVerificadorErrado() {
        assertFalse(Util.validarCpf("529.982.247-26"));
    }

    @Test
    public void cpfComDigitosRepetidos() {
        // The check digits of 111.111.111-11 pass the arithmetic (both come out as 1), so the
        // rejection has to come from a rule against repeated digits.
        assertFalse(Util.validarCpf("111.111.111-11"));
    }

    @Test
    public void data() {
        // 2000 is a leap year, so 29/02 is valid; 31/02 never exists; and a year as far ahead as
        // 2999 is also expected to be rejected.
        assertTrue(Util.validaData("29/02/2000"));
        assertFalse(Util.validaData("31/02/2000"));
        assertFalse(Util.validaData("01/01/2999"));
    }

    @Test
    public void email() {
        assertTrue(Util.validaEmail("maria.silva@exemplo.com.br"));
        assertFalse(Util.validaEmail("maria@exemplo"));
        assertFalse(Util.validaEmail("maria.exemplo.com"));
    }

    @Test
    public void distanciaEmKmComVirgula() {
        Location origem = new Location("");
        // A new Location has latitude and longitude 0, and a tenth of a degree from (0,0) at the
        // equator is about 11.1 km, printed with a comma and one decimal; with no origin the
        // result is "--".
        assertEquals("11,1", Util.calculaDistancia(0.1, 0, origem));
        assertEquals("--", Util.calculaDistancia(0.1, 0, null));
    }

    @Test
    public void pontosComSeparadorDeMilhar() {
        // Dots separate thousands (1250000 becomes 1.250.000), and below a thousand no separator
        // appears.
        assertEquals("1.250.000", Util.formataPontos(1250000L));
        assertEquals("999", Util.formataPontos(999));
    }

    // Typing 1 then 2 gives 0,12 whatever the locale's currency symbol and spacing.
    @Test
    public void valorMonetarioEmOutrasLocalidades() {
        // The default locale is saved here and restored in finally, so the locales set in the loop
        // do not leak into other tests in the same JVM.
        Locale padrao = Locale.getDefault();
        try {
            for (Locale local : new Locale[] {new Locale("pt", "BR"), Locale.GERMANY}) {
                Locale.setDefault(local);
                EditText campo = new EditText(RuntimeEnvironment.getApplication());
                campo.addTextChangedListener(MaskEditText.insertMascaraMonetaria(campo));
                campo.setText("1");
                campo.append("2");
                assertTrue(local + ": " + campo.getText(), campo.getText().toString().contains("0,12"));
            }
        } finally {
            Locale.setDefault(padrao);
        }
    }
}
