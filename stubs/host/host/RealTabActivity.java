// Host (Robolectric) shadow: the real TabActivity, so the tab activities run as on a phone.
package host;
import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {}
