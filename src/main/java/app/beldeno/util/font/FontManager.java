/*
 * Applies typefaces loaded from the app's assets to text views, edit texts and TextInputLayout
 * fields. The constants are asset file names to pass as the font argument. Each call creates a
 * fresh Typeface from the assets with no caching, so every widget gets its own instance.
 */
package app.beldeno.util.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

public class FontManager {

    /**
     * These are file names relative to the assets root, as createFromAsset expects; any of them
     * can be passed as font.
     */
    public static final String PoppinsThin = "Poppins_Thin.ttf";
    public static final String PoppinsThinItalic = "Poppins_ThinItalic.ttf";
    public static final String PoppinsExtraLight = "Poppins_ExtraLight.ttf";
    public static final String PoppinsExtraLightItalic = "Poppins_ExtraLightItalic.ttf";
    public static final String PoppinsLight = "Poppins_Light.ttf";
    public static final String PoppinsLightItalic = "Poppins_LightItalic.ttf";
    public static final String PoppinsRegular = "Poppins_Regular.ttf";
    public static final String PoppinsItalic = "Poppins_Italic.ttf";
    public static final String PoppinsMedium = "Poppins_Medium.ttf";
    public static final String PoppinsMediumItalic = "Poppins_MediumItalic.ttf";
    public static final String PoppinsSemiBold = "Poppins_SemiBold.ttf";
    public static final String PoppinsSemiBoldItalic = "Poppins_SemiBoldItalic.ttf";
    public static final String PoppinsBold = "Poppins_Bold.ttf";
    public static final String PoppinsBoldItalic = "Poppins_BoldItalic.ttf";
    public static final String PoppinsExtraBold = "Poppins_ExtraBold.ttf";
    public static final String PoppinsExtraBoldItalic = "Poppins_ExtraBoldItalic.ttf";
    public static final String PoppinsBlack = "Poppins_Black.ttf";
    public static final String PoppinsBlackItalic = "Poppins_BlackItalic.ttf";

    public static void customFont(Context context, TextView textView, String font) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
        textView.setTypeface(tf);
    }

    public static void customFont(Context context, EditText editText, String font) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
        editText.setTypeface(tf);
    }

    public static void customFont(Context context, TextInputLayout textInputLayout, String font) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
        // The text field's font is set first, so it still changes even if the hint step below
        // fails.
        textInputLayout.getEditText().setTypeface(tf);
        // The floating hint is drawn by a private helper, so its paint is reached through reflection
        try {
            // getDeclaredField looks only at the runtime class itself. On a subclass of
            // TextInputLayout, or if the field is renamed, it throws and the hint keeps its old
            // font.
            Field mCollapsingTextHelper = textInputLayout.getClass().getDeclaredField("mCollapsingTextHelper");
            mCollapsingTextHelper.setAccessible(true);
            Object mCollapsingTextHelperObj = mCollapsingTextHelper.get(textInputLayout);
            Field mCollapsingTextPaint = mCollapsingTextHelperObj.getClass().getDeclaredField("mTextPaint");
            mCollapsingTextPaint.setAccessible(true);
            TextPaint textPaint = (TextPaint) mCollapsingTextPaint.get(mCollapsingTextHelperObj);
            // Any failure in these lookups is swallowed by the empty catch, which leaves the hint
            // typeface unchanged and logs nothing.
            textPaint.setTypeface(tf);
        } catch (Exception e) {

        }
    }
}
