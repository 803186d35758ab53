/*
 * Starts StandInServer, launches the app's launcher activity in Robolectric with native graphics,
 * and writes the drawn main screen to target/main-screen.png. The launcher activity is found from
 * the package manager's launch intent rather than named in code, so it follows whatever the
 * manifest declares.
 */
package com.mitano.traintime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app in Robolectric as the launcher does, with the stand-in server, and saves the main
 * screen as target/main-screen.png. Run by the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The size comes from the decor view after setup() has made the activity visible. A zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("started " + main.getName() + ", screen saved as target/main-screen.png");
	}
}
