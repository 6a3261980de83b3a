/*
 * Declares the application subclass, which adds no behaviour of its own beyond holding one shared
 * string constant.
 */
package andro.chal.easyclockwidgetlite;

import android.app.Application;

/**
 * The application object named by the manifest. It holds the reference of the offer feature that
 * switches the app to its full version.
 */
public class ClockApplication extends Application {
	public static final String FEATURE_REF_APP_GRATIS = "APP_GRATIS";
}
