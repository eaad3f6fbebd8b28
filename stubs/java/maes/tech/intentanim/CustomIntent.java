// Stand-in for maes.tech.intentanim.CustomIntent (library not available here): only the
// "fadein-to-fadeout" transition, with the framework's fade animations.
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public class CustomIntent {
    public static void customType(Context context, String animType) {
        if ("fadein-to-fadeout".equals(animType))
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
