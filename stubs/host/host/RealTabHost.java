// Host (Robolectric) shadow: the real TabHost, whose tabs Robolectric's own shadow never lays out.
package host;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {}
