/*
 * A text view shown in the Poppins SemiBold asset font. Every constructor applies it after the
 * super call, so it takes effect for XML inflation and for creation in code, and it overrides any
 * typeface set through style attributes.
 */
package app.beldeno.util.font.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.beldeno.util.font.FontManager;

public class TextViewPoppinsSemiBold extends AppCompatTextView {

    public TextViewPoppinsSemiBold(Context context) {
        super(context);
        FontManager.customFont(context, this, FontManager.PoppinsSemiBold);
    }

    public TextViewPoppinsSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.customFont(context, this, FontManager.PoppinsSemiBold);
    }

    public TextViewPoppinsSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager.customFont(context, this, FontManager.PoppinsSemiBold);
    }
}
