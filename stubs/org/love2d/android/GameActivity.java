// Stand-in for the LÖVE engine's GameActivity: hosts the game's layout and Lua state, and runs the
// game's main script as LÖVE runs main.lua (love.load, then love.update each frame until
// love.event.quit). No renderer: the game draws nothing.
package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity {
	protected RelativeLayout mLayout;
	protected ImageView customSplash;
	private LuaState luaState;
	private boolean paused;
	private boolean quitRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new RelativeLayout(this);
		setContentView(mLayout);
		luaState = createLuaState();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		handlePause();
	}

	/** A new Lua state with the love table: love.event.quit and love.thread.flushCallbacks. */
	public LuaState createLuaState() {
		LuaState L = new LuaState();
		L.newTable();
		L.newTable();
		L.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				quitRequested = true;
				return 0;
			}
		});
		L.setField(-2, "quit");
		L.setField(-2, "event");
		L.newTable();
		L.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				L.getGlobal("_flushNativeCallbacks");
				if (L.isFunction(-1)) {
					L.call(0, 0);
				}
				return 0;
			}
		});
		L.setField(-2, "flushCallbacks");
		L.setField(-2, "thread");
		L.setGlobal("love");
		return L;
	}

	public LuaState getLuaState() {
		return luaState;
	}

	public ViewGroup getContentView() {
		return mLayout;
	}

	/** Adds a view over the game; position is its android.view.Gravity. */
	public void addView(View view, int position) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (position & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP: params.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
			case Gravity.BOTTOM: params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
			default: params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		switch (position & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT: params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
			case Gravity.RIGHT: params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
			default: params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		mLayout.addView(view, params);
	}

	public void removeView(View view) {
		mLayout.removeView(view);
	}

	public void enterImmersiveMode() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	protected void handleIntent(Intent intent) {
	}

	/** Pauses the game loop until the activity resumes. */
	protected void handlePause() {
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	/** Called when the engine's native library can't be loaded. */
	protected void logException(UnsatisfiedLinkError e) {
	}

	/** Runs the main script, then love.load() when the script defines it. */
	public void startGame(InputStream script, String name) throws IOException {
		luaState.load(script, "=" + name);
		luaState.call(0, 0);
		callLove("load");
	}

	/** One frame: love.update(dt) unless paused. False once the game asked to quit. */
	public boolean step(double dt) {
		if (!paused && !quitRequested) {
			callLove("update", dt);
		}
		return !quitRequested;
	}

	private void callLove(String name, Object... args) {
		luaState.getGlobal("love");
		luaState.getField(-1, name);
		if (luaState.isFunction(-1)) {
			for (Object arg : args) {
				luaState.pushJavaObject(arg);
			}
			luaState.call(args.length, 0);
			luaState.pop(1);
		} else {
			luaState.pop(2);
		}
	}
}
