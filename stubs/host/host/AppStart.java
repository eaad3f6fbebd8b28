// The host's part, not a test: what Android does when the user taps the app's icon. The launcher activity is
// resolved from the manifest and started on an emulated device (a camera, a location fix, permissions granted);
// each activity that it starts in turn is followed, and what each shows once its looper settles is drawn by
// Robolectric's native graphics into target/<Activity>.png. Start: mvn test -Dtest=host.AppStart
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/** The emulated device, and the stand-in backend reachable. */
	public static void dispositivo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		Location local = new Location(LocationManager.NETWORK_PROVIDER);
		local.setLatitude(-23.5505);
		local.setLongitude(-46.6333);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(local);
		// A phone's location is system-wide: each activity's own LocationManager, tabs' included, gets its state.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle estado) {
				LocationManager seu = (LocationManager) activity.getSystemService(Application.LOCATION_SERVICE);
				for (String provedor : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
					shadowOf(seu).setProviderEnabled(provedor, lm.isProviderEnabled(provedor));
					Location ultima = lm.getLastKnownLocation(provedor);
					if (ultima != null) shadowOf(seu).simulateLocation(ultima);
				}
			}
			public void onActivityCreated(Activity activity, Bundle estado) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle estado) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("backend.example", 443)) {
				return;
			} catch (Exception e) {
				if (i == 300) throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Runs the main looper, with its clock, while the app's background work comes back to it. */
	public static void assentar() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void iniciar() throws Exception {
		dispositivo();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 0; intent != null && n < 10; n++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			assentar();
			View tela = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
			tela.draw(new Canvas(bitmap));
			try (FileOutputStream png = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("shown: " + activity.getClass().getName() + " -> target/" + activity.getClass().getSimpleName() + ".png");
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}
