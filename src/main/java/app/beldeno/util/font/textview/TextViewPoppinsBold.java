/*
 * A text view that renders in the Poppins Bold asset font. Every constructor applies the font
 * right after super, so this holds for views created in code and views inflated from XML, and it
 * overrides any typeface set by XML style attributes.
 */
package app.beldeno.util.font.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.beldeno.util.font.FontManager;

public class TextViewPoppinsBold extends AppCompatTextView {

    public TextViewPoppinsBold(Context context) {
        super(context);
        FontManager.customFont(context, this, FontManager.PoppinsBold);
    }

    public TextViewPoppinsBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.customFont(context, this, FontManager.PoppinsBold);
    }

    public TextViewPoppinsBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager.customFont(context, this, FontManager.PoppinsBold);
    }
}
