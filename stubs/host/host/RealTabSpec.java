// Host (Robolectric) shadow: the real TabHost.TabSpec, so MainTabBarHome's tabs are built as on a phone.
package host;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}
