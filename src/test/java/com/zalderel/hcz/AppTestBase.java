/*
 * Base of every UI test: Robolectric runs the app with native graphics on a 360×640 dp xhdpi
 * screen. The server is touched once per class, and before each test Phone.reset() runs and a new
 * Phone is built.
 */
package com.zalderel.hcz;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Every test runs the app on a phone against a freshly seeded stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
	protected Phone phone;

	@BeforeClass
	public static void startServer() {
		Phone.server();
	}

	@Before
	public void resetPhone() {
		Phone.reset();
		phone = new Phone();
	}
}
