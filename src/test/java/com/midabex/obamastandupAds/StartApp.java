/*
 * The test finds the launcher activity through the package manager instead of naming it, so it
 * follows whatever the manifest declares. It idles the main looper after setup so posted work has
 * run before anything is read. The decor view is drawn into a bitmap of its laid-out size, which
 * NATIVE graphics mode turns into real pixels.
 */
package com.midabex.obamastandupAds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/*--------------------------------------------------------------------------------------------

 The app's start on its host, Robolectric: launches the activity of the manifest's
 MAIN/LAUNCHER intent, prints what its screen shows and writes the window to
 target/screenshot.png. Run it with: mvn -q test -Dtest=StartApp

-----------------------------------------------------------------------------------------------*/
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Throws if the manifest's launcher class is missing or is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		print_text(activity, R.id.textView1);
		print_text(activity, R.id.main_home_btn);
		print_text(activity, R.id.main_star_btn);
		print_text(activity, R.id.main_search_btn);
		// The cast throws ClassCastException if the launcher is any activity other than main.
		ListAdapter rows = ((main) activity).getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println("  " + rows.getItem(i));

		View window = activity.getWindow().getDecorView();
		// Uses the decor view's size after layout; a window that was never laid out would have
		// width 0 and make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The path is relative to the working directory, so target/ must already exist there, as
		// it does under the Maven run.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}

	private void print_text(Activity activity, int id) {
		System.out.println(((TextView) activity.findViewById(id)).getText());
	}
}
