/*
 * Lua module that manages one `WebView` laid over the game activity's content view, with an
 * optional close button. Each Lua function reads its arguments on the calling thread and posts the
 * view work to the UI thread. The `webView`, `imageButton` and `callback` fields hold the state
 * these functions share. `newWebView` must run before `webViewLoadRequest` or
 * `webViewSetBoundingBox`, because both use `webView` without checking it. `MyWebViewClient`
 * reports each page start to the Lua callback and handles `intent:` links itself.
 */
package plugin.tpnwebview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.net.URISyntaxException;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {

    /**
     * Created only when the button position options are both non-negative. Destruction does not
     * clear this field.
     */
    private ImageButton imageButton = null;

    private WebView webView = null;

    /**
     * Lua function that receives each page-start URL. Destruction sets it back to null.
     */
    private LuaCallback callback = null;

    /**
     * The null check means that after the first removal, later calls do nothing, because `webView`
     * is set to null here.
     */
    private void dispatchWebViewDestroy(){
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    TPNEnvironment.getActivity().getContentView().removeView(webView);
                    TPNEnvironment.getActivity().getContentView().removeView(imageButton);
                    webView.destroy();
                    webView = null;
                    callback = null;
                }
            }
        });
    }

    private int newWebView(final LuaState L) {
        // Arguments 1 to 4 give position and size, 5 is the page-start callback and 6 is an
        // options table read as a `Bundle`.
        final float x = (float) L.checkNumber(1);
        final float y = (float) L.checkNumber(2);
        final int width = L.checkInteger(3);
        final int height = L.checkInteger(4);
        // The callback is replaced at once on the calling thread, before the old view is destroyed
        // on the UI thread.
        callback = LuaCallback.fromLua(L, 5);

        final Bundle options = L.checkBundle(6);

        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GameActivity activity = TPNEnvironment.getActivity();
                // A view left from an earlier newWebView is removed and destroyed before it is replaced.
                if (null != webView) {
                    activity.getContentView().removeView(webView);
                    activity.getContentView().removeView(imageButton);
                    webView.destroy();
                }
                webView = new WebView(activity);
                RelativeLayout.LayoutParams params;
                // When both sizes are negative, the view fills the parent and `x`/`y` are ignored.
                // Otherwise the sizes pass straight to `LayoutParams`, where -1 means
                // `MATCH_PARENT`. For example, width -1 with height 300 gives full width and 300
                // px height at (x, y).
                if (width < 0 && height < 0) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                } else {
                    params = new RelativeLayout.LayoutParams(width, height);
                    webView.setX(x);
                    webView.setY(y);
                }
                webView.setLayoutParams(params);
                webView.getSettings().setJavaScriptEnabled(true);
                activity.getContentView().addView(webView);

                // `getDouble` returns 0.0 for a missing key. So an absent `x` or `y` takes the
                // default position below, while a negative value means no button.
                int buttonY = (int) Math.round(options.getDouble("y"));
                int buttonX = (int) Math.round(options.getDouble("x"));

                if ((buttonY >= 0) && (buttonX >= 0)) {
                    imageButton = new ImageButton(activity);
                    Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    // The button is 5% of the display height. For a 1080-pixel-high display that
                    // is 54, giving a default y of 54 - 27 = 27. The default x is 2% of the width:
                    // 1920 gives 38.
                    final int buttonSize = Math.round(point.y*0.05f);
                    if (buttonY == 0) {
                        buttonY = Math.round(point.y*0.05f-buttonSize*0.5f);
                    }
                    if (buttonX == 0) {
                        buttonX = Math.round(point.x*0.02f);
                    }
                    Bitmap myBitmap = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.btn_close);
                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap, Math.min(105, buttonSize), Math.min(105, buttonSize), false);
                    imageButton.setImageBitmap(myBitmap);
                    imageButton.setBackgroundColor(Color.TRANSPARENT);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // A tap removes both the web view and the button.
                            dispatchWebViewDestroy();
                        }
                    });

                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.leftMargin = buttonX;
                    buttonParams.topMargin = buttonY;
                    imageButton.setLayoutParams(buttonParams);
                    imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageButton.setAdjustViewBounds(true);
                    activity.getContentView().addView(imageButton);
                }

                // `MyWebViewClient` takes over page-start reporting and `intent:` URL handling.
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new MyWebViewClient());
            }
        });

        return 1;
    }

    private int webViewLoadRequest(LuaState L) {
        final String url = L.checkString(1);
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Uses a hardware layer on KitKat and newer and a software layer below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                webView.loadUrl(url);
            }
        });
        return 1;
    }

    private int webViewRemoveSelf(final LuaState L) {
        dispatchWebViewDestroy();
        return 1;
    }

    private int webViewSetBoundingBox(LuaState L) {
        final float x = (float) L.checkNumber(1);
        final float y = (float) L.checkNumber(2);
        final int width = L.checkInteger(3);
        final int height = L.checkInteger(4);

        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The new `LayoutParams` replace any full-screen ones. Negative sizes still act as
                // the `LayoutParams` constants.
                webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                webView.setX(x);
                webView.setY(y);
            }
        });
        return 1;
    }

    @Override
    public int invoke(final LuaState L)
    {
        // Each Lua-visible name delegates to the private method of the same name.
        return L.pushModuleTable( new ModuleFunction[] {
                new ModuleFunction( "newWebView", new JavaFunction() {
                    public int invoke(LuaState L) {
                        return newWebView(L);
                    }
                }),
                new ModuleFunction( "webViewLoadRequest", new JavaFunction() {
                    public int invoke(LuaState L) {
                        return webViewLoadRequest(L);
                    }
                }),
                new ModuleFunction( "webViewRemoveSelf", new JavaFunction() {
                    public int invoke(LuaState L) {
                        return webViewRemoveSelf(L);
                    }
                }),
                new ModuleFunction("webViewSetBoundingBox",new JavaFunction() {
                    public int invoke(LuaState L) {
                        return webViewSetBoundingBox(L);
                    }
                })
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reports every page start to Lua with its URL.
            callback.invokeWith(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only `intent:` URLs are handled here. For any other URL, returning false lets the
            // `WebView` load it.
            if (url.startsWith("intent:")) {
                try {
                    // The close button is removed before resolution starts, even if the link then
                    // fails to open. The web view stays in place.
                    TPNEnvironment.getActivity().getContentView().removeView(imageButton);
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding the browsable category and clearing the component and selector means
                    // resolution ignores any explicit target in the URL and matches only browsable
                    // activities.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    // Tries three targets in order: a matching activity, then the
                    // `browser_fallback_url` extra loaded in this view, then the store page for
                    // the intent's package.
                    if (intent.resolveActivity(TPNEnvironment.getActivity().getPackageManager()) != null) {
                        TPNEnvironment.getActivity().startActivity(intent);
                        return true;
                    }
                    else if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }
                    PackageManager manager = TPNEnvironment.getActivity().getPackageManager();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    if (marketIntent.resolveActivity(manager) != null) {
                        TPNEnvironment.getActivity().startActivity(marketIntent);
                        return true;
                    }
                    // False hands the original URL back to the `WebView`.
                    return false;
                } catch (URISyntaxException e) {
                    // A malformed intent URL is also handed back to the `WebView`.
                    return false;
                }
            }
            return false;
        }
    }
}
