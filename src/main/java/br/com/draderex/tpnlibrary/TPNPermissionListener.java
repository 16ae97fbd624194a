package br.com.draderex.tpnlibrary;

/**
 * Hears permission results, once registered with TPNEnvironment under its own request code.
 */
public interface TPNPermissionListener {
	/**
	 * Called for every result; ignore those whose requestCode is not yours.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
