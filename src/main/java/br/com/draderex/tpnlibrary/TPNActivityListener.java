package br.com.draderex.tpnlibrary;

import android.content.Intent;

/**
 * Hears the game activity's lifecycle and activity results, once registered with TPNEnvironment.
 */
public interface TPNActivityListener {
	void onCreate();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	/**
	 * Every listener gets every result and must check requestCode against its own.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
