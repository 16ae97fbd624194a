/*
 * Launch activity that runs startup hooks and a signing-certificate check and applies the
 * configured orientation. It then forwards its launching intent to LoveActivity and finishes
 * itself.
 */
package br.com.draderex.love;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.launcher.LaunchHelper;
import com.savegame.SavesRestoringPortable;

import unnamed.Initializer;

public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Initializer.init(this);
		verifySignature();

		SavesRestoringPortable.DoSmth(this);

		// Set before super.onCreate so the splash layout appears in the configured orientation.
		int screenOrientation = getResources().getInteger(R.integer.screen_orientation);
		if (getRequestedOrientation() != screenOrientation) {
			setRequestedOrientation(screenOrientation);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
        
		// Copying the launching intent keeps its action, data and extras, such as a deep link or
		// notification payload, which LoveActivity.handleIntent reads.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, LoveActivity.class);
		startActivity(intent);
		finish();
		LaunchHelper.afterLaunch(this);
	}

    // Kills the process when the first signing certificate doesn't have the expected hash.
    private void verifySignature() {
        try {
            // Compares the hashCode of the first signature with a fixed value. Any exception
            // thrown here, including a failed package lookup, is rethrown unchecked.
            if (1961694519 != getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode()) {
                android.os.Process.killProcess(android.os.Process.myPid());
                int crash = 0 / 0;
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows the given throwable unchanged, without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
