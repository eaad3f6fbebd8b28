/*
 * A text view set in the Poppins Regular asset font. All three constructors apply it after super,
 * so both inflated and code-built instances get it, and a typeface from XML style attributes is
 * overridden by it.
 */
package app.beldeno.util.font.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.beldeno.util.font.FontManager;

public class TextViewPoppinsRegular extends AppCompatTextView {

    public TextViewPoppinsRegular(Context context) {
        super(context);
        FontManager.customFont(context, this, FontManager.PoppinsRegular);
    }

    public TextViewPoppinsRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.customFont(context, this, FontManager.PoppinsRegular);
    }

    public TextViewPoppinsRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager.customFont(context, this, FontManager.PoppinsRegular);
    }
}
