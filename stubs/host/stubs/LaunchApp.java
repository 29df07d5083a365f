// Stand-in for Android's launcher, with Robolectric as the device: starts the stand-in server,
// launches Splash_Screen, follows it to MainActivity, prints what the main screen shows and saves
// a picture of it to target/main-screen.png. Run by the README's start command.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelravex.tubevideodownloader.R;
import com.pelravex.tubevideodownloader.Splash_Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		MediaStandIn.register();
		Activity splash = Robolectric.setupActivity(Splash_Screen.class);
		for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
			run(25);
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash_Screen started " + next.getComponent().getShortClassName());
		// On a device Android itself starts the screen the splash asked for; here it is built from
		// that intent.
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		run(1500);
		System.out.println("Main screen (" + main.getClass().getSimpleName() + "), page "
				+ (((ViewPager) main.findViewById(R.id.pager_live)).getCurrentItem() + 1) + " of "
				+ ((ViewPager) main.findViewById(R.id.pager_live)).getAdapter().getCount() + ":");
		print(main.getWindow().getDecorView(), "  ");
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/main-screen.png");
	}

	/** Lets the app's threads work while the main looper runs what they post. */
	private static void run(long millis) throws InterruptedException {
		// Time here is Robolectric's clock, moved only by idleFor at 25 ms a round, not wall time
		// as on a device.
		for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end;) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
			return;
		}
		String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView) {
			System.out.println(indent + "ImageView " + id + ": " + (((ImageView) view).getDrawable() == null ? "empty" : "showing an image"));
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), view instanceof ViewPager ? indent + "| " : indent);
			}
		}
	}
}
