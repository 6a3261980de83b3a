/*
 * Launches the package's launcher activity with the intent the package manager resolves for it. It
 * then lets the main looper run three simulated seconds and prints the id and text of each visible
 * TextView inside the clock view. Finally it renders the whole decor view into an ARGB bitmap and
 * saves that bitmap as a PNG.
 */
package andro.chal.easyclockwidgetlite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the app's host, launches the manifest's launcher activity as the launcher
 * does, lets the clock run, prints what it shows and writes a picture of the window to target/.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Intent l_Launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("andro.chal.easyclockwidgetlite");
		String l_strLauncher = l_Launch.getComponent().getClassName();
		// The class name comes from the launch intent, so the test follows whichever activity the
		// manifest marks as launcher. visible() attaches the window, which gives the decor view
		// the size the bitmap below needs.
		ActivityController<?> l_Controller = Robolectric.buildActivity(Class.forName(l_strLauncher).asSubclass(android.app.Activity.class), l_Launch)
				.setup().visible();
		// Three one-second steps let callbacks that are delayed by up to three seconds run.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		View l_Root = l_Controller.get().getWindow().getDecorView();
		System.out.println("Launched " + l_strLauncher);
		Print(l_Root.findViewById(R.id.persoDigitalClock), "");

		Bitmap l_Bitmap = Bitmap.createBitmap(l_Root.getWidth(), l_Root.getHeight(), Bitmap.Config.ARGB_8888);
		l_Root.draw(new Canvas(l_Bitmap));
		File l_File = new File("target/start.png");
		try (FileOutputStream l_Out = new FileOutputStream(l_File)) {
			l_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, l_Out);
		}
		System.out.println("Picture of the window: " + l_File.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first and prints only visible TextViews, but it still descends into
	 * hidden groups. The indent is passed on unchanged, and each printed view must have an id with
	 * a resource entry name.
	 */
	private static void Print(View _View, String _strIndent) {
		if (_View instanceof TextView && _View.getVisibility() == View.VISIBLE) {
			System.out.println(_strIndent + _View.getResources().getResourceEntryName(_View.getId()) + ": "
					+ ((TextView) _View).getText());
		}
		if (_View instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _View).getChildCount(); i++) {
				Print(((ViewGroup) _View).getChildAt(i), _strIndent);
			}
		}
	}
}
