/*
 * Checks that SplashActivity refuses to go on when the app's recorded signature differs from the
 * one it expects: create fails and no next activity is started.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void aWrongSignatureNeverReachesTheGame() {
		Application application = RuntimeEnvironment.getApplication();
		// Replaces the signatures that the shadow package manager reports for this package, so the
		// check reads this one.
		PackageInfo info = shadowOf(application.getPackageManager())
				.getInternalMutablePackageInfo(application.getPackageName());
		info.signatures = new Signature[]{new Signature("0123456789abcdef")};
		try {
			Robolectric.buildActivity(SplashActivity.class).create();
			fail("SplashActivity went on with a wrong signature");
		} catch (ArithmeticException expected) {
			// verifySignature kills the process; under Robolectric it is still alive, so it crashes.
		}
		// No activity was launched, so the game was never reached.
		assertNull(shadowOf(application).getNextStartedActivity());
	}
}
