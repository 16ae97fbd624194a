// Stand-in for the start-up initializer that SplashActivity calls first.
package unnamed;

import android.content.Context;

public final class Initializer {
	public static void init(Context context) {
	}
}
