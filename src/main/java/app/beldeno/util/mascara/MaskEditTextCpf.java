/*
 * Returns a text watcher from MaskEditText that formats the given EditText with the fixed pattern
 * ###.###.###-##.
 */
package app.beldeno.util.mascara;

import android.text.TextWatcher;
import android.widget.EditText;

import app.beldeno.util.MaskEditText;

public class MaskEditTextCpf {

    public static TextWatcher insert(EditText editText) {
        return new MaskEditText().insert("###.###.###-##", editText);
    }
}
