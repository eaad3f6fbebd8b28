/*
 * A text view drawn in the Poppins Light asset font. Each of the three constructors calls
 * FontManager after super has run, so XML-inflated and code-created instances both get it, and it
 * overrides any typeface chosen by style attributes.
 */
package app.beldeno.util.font.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.beldeno.util.font.FontManager;

public class TextViewPoppinsLight extends AppCompatTextView {

    public TextViewPoppinsLight(Context context) {
        super(context);
        FontManager.customFont(context, this, FontManager.PoppinsLight);
    }

    public TextViewPoppinsLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.customFont(context, this, FontManager.PoppinsLight);
    }

    public TextViewPoppinsLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager.customFont(context, this, FontManager.PoppinsLight);
    }
}
