/*
 * A text view using the Poppins Medium asset font. The font is applied in every constructor after
 * super finishes, so it covers inflation from XML as well as creation in code, and it overrides
 * any typeface coming from style attributes.
 */
package app.beldeno.util.font.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.beldeno.util.font.FontManager;

public class TextViewPoppinsMedium extends AppCompatTextView {

    public TextViewPoppinsMedium(Context context) {
        super(context);
        FontManager.customFont(context, this, FontManager.PoppinsMedium);
    }

    public TextViewPoppinsMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.customFont(context, this, FontManager.PoppinsMedium);
    }

    public TextViewPoppinsMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager.customFont(context, this, FontManager.PoppinsMedium);
    }
}
