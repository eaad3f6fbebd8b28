/*
 * Input masks for EditText fields, returned as TextWatcher objects for the caller to attach.
 * insertMascaraMonetaria reads every change as an amount in cents. insert lays typed characters
 * over a pattern where '#' is a character slot and anything else is a separator. Both rewrite the
 * field inside onTextChanged and skip the change that their own setText causes.
 */
package app.beldeno.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;

public class MaskEditText {

    /**
     * Every watcher this instance returned reads this on each change, so the latest insert call
     * sets the mask for all of them.
     */
    private String mask;

    /**
     * Strips only '.', '-', '/', '(' and ')': for example "(11) 9.8-7" becomes "11 987".
     */
    public String unmask(String s) {
        return s.replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "");
    }

    public static TextWatcher insertMascaraMonetaria(final EditText ediTxt) {
        return new TextWatcher() {

            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals(current)) {
                    // Detaching during setText prevents re-entry, and the comparison with current
                    // skips any pass that sees already formatted text.
                    ediTxt.removeTextChangedListener(this);
                    // Only digits remain after this, whatever symbol, separators or spaces the
                    // locale's currency format used.
                    String cleanString = s.toString().replaceAll("[^0-9]", "");
                    // an emptied field counts as zero
                    double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
                    // Typing 1234 gives 12.34 in the default locale's currency format, after which
                    // every 'R' and '$' character is removed.
                    String formatted = NumberFormat.getCurrencyInstance().format((parsed / 100));
                    formatted = formatted.replaceAll("[R$]", "");
                    current = formatted;
                    ediTxt.setText(formatted);
                    ediTxt.setSelection(formatted.length());
                    ediTxt.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    public TextWatcher insert(String mask, final EditText ediTxt) {
        this.mask = mask;
        return new TextWatcher() {

            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";
                // setText below fires this method again; the flag skips that pass and records the
                // unmasked text as old.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : MaskEditText.this.mask.toCharArray()) {
                    // Separators are added only when the text grew, even ahead of the next digit.
                    // With "##/##", typing a second digit yields "12/". Deleting the 3 from "12/3"
                    // yields "12", because the '/' slot then reads a missing index and stops the
                    // loop.
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
