/*
 * Exposes device queries, a share sheet and saving PNG bytes to the gallery to Lua as one module
 * table. When Lua loads the module, invoke wraps each helper in an anonymous JavaFunction and
 * pushes a table mapping names to those wrappers. Each helper reads its arguments from the Lua
 * stack and returns how many values it pushed. All Android access goes through the activity from
 * TPNEnvironment.getActivity(). A gallery save either writes at once or, on API 23 and up without
 * storage permission, defers the write to a permission listener registered with TPNEnvironment.
 */
package plugin.nativemisc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNPermissionListener;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {

	/**
	 * Inserts a MediaStore image row marked as PNG, with the current time as the date taken, then
	 * streams the bytes into the URI the insert returned. The optional callback gets true on
	 * success, or false plus a message naming the URI when opening or writing fails.
	 */
	private void commitSaveToGallery(byte[] image, LuaCallback callback) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		ContentResolver cr = TPNEnvironment.getActivity().getContentResolver();
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try (OutputStream out = cr.openOutputStream(uri)) {
			out.write(image);
			if (callback != null) {
				callback.invokeWith(true);
			}
		} catch (FileNotFoundException e) {
			if (callback != null) {
				callback.invokeWith(false, "Unable to open output file '" + uri + "': " + e);
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.invokeWith(false, "Unable to write output file '" + uri + "': " + e);
			}
		}
	}

	/**
	 * The try-with-resources closes both streams even when a read or write throws, and any
	 * IOException propagates to the caller.
	 */
	private void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the len
			// bytes actually read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	private int getAndroidApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	private String getAndroidModel() {
		return Build.MODEL;
	}

	/**
	 * Picks a banner size in dp by screen-height tier, then converts it to pixels. For example,
	 * 1920 px at density 3.0 is 640 dp, which selects 50 dp, so 150 is pushed.
	 */
	private int getBannerHeight(LuaState L) {
		Resources resources = TPNEnvironment.getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dpHeight = metrics.heightPixels / metrics.density;

		float bannerHeight;
		if (dpHeight <= 400) {
			bannerHeight = 32;
		} else if (dpHeight <= 720) {
			bannerHeight = 50;
		} else {
			bannerHeight = 90;
		}

		bannerHeight = bannerHeight * metrics.density;
		L.pushNumber(bannerHeight);
		return 1;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private int getDeviceMemoryTotal(LuaState L) {
		// Below API 16 nothing is pushed and 0 is returned, so the Lua caller receives no value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager am = (ActivityManager) TPNEnvironment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(outInfo);
			L.pushNumber(outInfo.totalMem);
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * checkString raises a Lua error if argument 1 is not a string. A missing package surfaces as
	 * NameNotFoundException, which becomes false.
	 */
	private int hasAppInstalled(LuaState L) {
		String packageName = L.checkString(1);
		PackageManager pm = TPNEnvironment.getActivity().getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			L.pushBoolean(true);
		} catch (PackageManager.NameNotFoundException e) {
			L.pushBoolean(false);
		}

		return 1;
	}

	/**
	 * Argument 1 is the image bytes and the optional argument 2 is a callback. Nothing is returned
	 * to Lua directly, because the outcome arrives through the callback, possibly only after the
	 * permission dialog closes.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private int saveToGallery(LuaState L) {
		byte[] image = L.checkBytes(1);
		LuaCallback callback = null;
		// A nil or absent argument 2 means no callback; any other value must be a function, or
		// checkType raises a Lua error.
		if (!L.isNoneOrNil(2)) {
			L.checkType(2, LuaType.FUNCTION);
			callback = LuaCallback.fromLua(L, 2);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			GameActivity activity = TPNEnvironment.getActivity();
			if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				commitSaveToGallery(image, callback);
			} else {
				// Captures the pending bytes and callback so that the write can run later, when
				// the permission result is delivered.
				class WriteStorageListener implements TPNPermissionListener {

					private int writePermissionCode;
					private byte[] bytes;
					private LuaCallback callback;

					WriteStorageListener(byte[] bytes, LuaCallback callback) {
						this.bytes = bytes;
						this.callback = callback;
					}

					private void setWritePermissionCode(int code) {
						writePermissionCode = code;
					}

					@Override
					public void onRequestPermissionsResult(int requestCode, String[] permissions,
														   int[] grantResults) {
						// Ignores results for other requests. The code is set right after
						// registration and before requestPermissions, so it is in place before any
						// result can arrive.
						if (requestCode == writePermissionCode) {
							int i = 0;
							// i follows the position in permissions so that grantResults[i] refers
							// to the same permission.
							for (String value : permissions) {
								if (value.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
										commitSaveToGallery(bytes, callback);
									} else if (callback != null) {
										callback.invokeWith(false, "Permission denied.");
									}
								}
								i++;
							}
							// Removes itself once its own request is answered, so each listener
							// handles one result.
							TPNEnvironment.unregisterPermissionListeners(this);
						}
					}
				}

				WriteStorageListener listener = new WriteStorageListener(image, callback);
				// Registration supplies the request code, so it must come before
				// requestPermissions, which needs that code.
				int writePermissionCode = TPNEnvironment.registerPermissionListeners(listener);
				listener.setWritePermissionCode(writePermissionCode);
				activity.requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						writePermissionCode);
			}
		} else {
			commitSaveToGallery(image, callback);
		}
		return 0;
	}

	/**
	 * Pushes the default locale's language code, such as "pt".
	 */
	public int getDeviceLanguage(LuaState L) {
		L.pushString(Locale.getDefault().getLanguage());
		return 1;
	}

	/**
	 * Runs when Lua loads the module. The wrappers call the private helpers, and the module table
	 * built from them is what pushModuleTable leaves for Lua.
	 */
	@Keep
	@Override 
	public int invoke(LuaState L) {
		JavaFunction getDeviceModel = new JavaFunction() {
			@Override 
			public int invoke(LuaState L) { 
				L.pushString(getAndroidModel());
				return 1;
			}
		};
		JavaFunction getAndroidApiLevel = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				L.pushInteger(getAndroidApiLevel());
				return 1;
			}

		};
		JavaFunction saveToGallery = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				return saveToGallery(L);
			}
		};
		JavaFunction getDeviceLanguage = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				return getDeviceLanguage(L);
			}
		};
		JavaFunction showActivityPopup = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				return showActivityPopup(L);
			}
		};
		JavaFunction hasAppInstalled = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				return hasAppInstalled(L);
			}
		};
		JavaFunction getDeviceMemoryTotal = new JavaFunction() {
			@SuppressLint("NewApi")
			@Override
			public int invoke(LuaState L) {
				return getDeviceMemoryTotal(L);
			}
		};
		JavaFunction getBannerHeight = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				return getBannerHeight(L);
			}
		};
		
		return L.pushModuleTable(
				new ModuleFunction("getDeviceModel", getDeviceModel),
				new ModuleFunction("getAndroidApiLevel", getAndroidApiLevel),
				new ModuleFunction("saveToGallery", saveToGallery),
				new ModuleFunction("getDeviceLanguage", getDeviceLanguage),
				new ModuleFunction("showActivityPopup", showActivityPopup),
				new ModuleFunction("hasAppInstalled", hasAppInstalled),
				new ModuleFunction("getDeviceMemoryTotal", getDeviceMemoryTotal),
				new ModuleFunction("getBannerHeight", getBannerHeight)
		);
	}

	/**
	 * Argument 1 is read as a Bundle: "message" becomes the subject, "url" becomes the text and
	 * "imagePath" names a PNG to attach. The intent is shown through a chooser titled "Share".
	 */
	public int showActivityPopup(LuaState L) {
		Bundle params = L.checkBundle(1);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		String title = params.getString("message");
		if (title != null) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		}

		String text = params.getString("url");
		if (text != null) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}

		String image = params.getString("imagePath");

		if (image != null) {
			try {
				// Shares a copy in the app cache under a fixed name, so each image share
				// overwrites the previous copy.
				File tempFile = new File(TPNEnvironment.getActivity().getCacheDir(), "sharedImage.png");

				copyFile(new File(image), tempFile);

				// The authority is the package name plus ".fileprovider".
				Uri photoURI = FileProvider.getUriForFile(TPNEnvironment.getActivity(),
						TPNEnvironment.getActivity().getPackageName() + ".fileprovider", tempFile);

				// The read grant lets the receiving app open the content URI.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

				shareIntent.setType("image/png");
			} catch (IOException exception) {
				// A failed copy becomes a Lua error, so no chooser is shown.
				throw new LuaRuntimeException("Unable to execute copy file: " + exception);
			}
		} else {
			shareIntent.setType("text/plain");
		}

		TPNEnvironment.getActivity().startActivity(Intent.createChooser(shareIntent, "Share"));

		return 1;
	}
}
