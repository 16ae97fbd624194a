/*
 * Bridges a Lua runtime to the Facebook Android SDK. invoke pushes a module table with functions
 * to log in and out, send Graph API requests, show share, game-request and app-invite dialogs, and
 * read the current access token. App-event calls are forwarded to a LuaAppEvents helper. Results
 * arrive later through SDK callbacks, which build "fbconnect" maps tagged with a type and hand
 * them to the one Lua listener set by setFBConnectListener. The CallbackManager made in the
 * constructor is shared by the login callback and all three dialogs, so activity results must
 * reach it through onActivityResult for any of them to report back.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.love2d.android.LuaCallback;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, TPNActivityListener
{
	/**
	 * Lua function that receives every event map. It is null until setFBConnectListener runs and
	 * again after onDestroy, and while null, dispatchEvent discards events.
	 */
	private LuaCallback moduleListener = null;

	/**
	 * Shared by the login manager and each dialog's callback. It only delivers outcomes when
	 * onActivityResult forwards activity results to it.
	 */
	private final CallbackManager callbackManager;
	/**
	 * Target of the app-event module functions, built once in the constructor with the application
	 * context.
	 */
	private LuaAppEvents appEvents;

	/**
	 * Turns each login outcome into a "session" event. Only the failure case fills in detail, with
	 * the exception message.
	 */
	private class FacebookLoginCallback implements FacebookCallback<LoginResult>
	{
		@Override
		public void onCancel ()
		{
			dispatchEvent(createLoginEvent("loginCancelled", null));
		}

		@Override
		public void onError (FacebookException e)
		{
			dispatchEvent(createLoginEvent("loginFailed", e.getMessage()));
		}

		@Override
		public void onSuccess (LoginResult loginResult)
		{
			dispatchEvent(createLoginEvent("login", null));
		}
	}

	/**
	 * The environment's activity must already exist here. Registering as an activity listener is
	 * what routes activity results to the callback manager. The login callback is registered once,
	 * so every later login call reports through it.
	 */
	public LuaLoader ()
	{
		Context context = TPNEnvironment.getActivity().getApplicationContext();
		TPNEnvironment.registerActivityListeners(this);

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());

		appEvents = new LuaAppEvents(context);
	}

	/**
	 * Base map shared by all events; callers add "type" and their own fields.
	 */
	private HashMap<Object, Object> createFbEvent ()
	{
		HashMap<Object, Object> event = new HashMap<Object, Object>();
		event.put("name", "fbconnect");
		return event;
	}

	/**
	 * The phases used are login, loginCancelled, loginFailed and logout. Detail is stored even
	 * when null, since HashMap accepts null values.
	 */
	private Map<Object, Object> createLoginEvent (String phase, String error)
	{
		HashMap<Object, Object> event = createFbEvent();
		event.put("type", "session");
		event.put("phase", phase);
		event.put("detail", error);
		return event;
	}

	/**
	 * With no listener set, the event is dropped, not queued, so events raised before
	 * setFBConnectListener are lost.
	 */
	private void dispatchEvent (Map<Object, Object> event)
	{
		if (moduleListener != null)
		{
			moduleListener.invokeWith(event);
		}
	}

	/**
	 * Returns one Lua value. When a token exists, it is a table with granted and declined
	 * permission sets, app id, token string and user id. Otherwise it is nil. Each push is
	 * followed by setField(-2), which stores the value in the table just below it and pops it,
	 * leaving only the table on the stack.
	 */
	private int getCurrentAccessToken (LuaState L)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null)
		{
			L.newTable();

			L.pushSetAsTable(accessToken.getPermissions());
			L.setField(-2, "grantedPermissions");

			L.pushSetAsTable(accessToken.getDeclinedPermissions());
			L.setField(-2, "declinedPermissions");

			L.pushString(accessToken.getApplicationId());
			L.setField(-2, "appId");

			L.pushString(accessToken.getToken());
			L.setField(-2, "token");

			L.pushString(accessToken.getUserId());
			L.setField(-2, "userId");
		}
		else
		{
			L.pushNil();
		}

		return 1;
	}

	/**
	 * Lets a missing link reach the share builder as a null URI instead of being passed to
	 * Uri.parse.
	 */
	@Nullable
	private Uri getUri (String string)
	{
		return string != null ? Uri.parse(string) : null;
	}

	/**
	 * Pushes one boolean, true whenever the SDK holds any current token object.
	 */
	private int hasAccessToken (LuaState L)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		L.pushBoolean(accessToken != null);

		return 1;
	}

	/**
	 * Matching is case-sensitive, so "get" throws just like an unlisted method.
	 */
	private HttpMethod httpMethodFromString (String httpType)
	{
		switch (httpType)
		{
			case "GET":
				return HttpMethod.GET;

			case "POST":
				return HttpMethod.POST;

			case "DELETE":
				return HttpMethod.DELETE;

			default:
				throw new RuntimeException("Unsupported HTTP Method: " + httpType);
		}
	}

	/**
	 * setTop(2) pads missing arguments with nil. toBoolean(nil) is false, so omitting the second
	 * argument asks for read permissions. The outcome comes later as a session event through
	 * FacebookLoginCallback, not as a return value.
	 */
	private int login (LuaState L)
	{
		L.setTop(2);

		ArrayList<String> scope = L.checkArray(1, String.class);
		boolean forPublishing = L.toBoolean(2);

		if (forPublishing)
		{
			LoginManager.getInstance().logInWithPublishPermissions(TPNEnvironment.getActivity(), scope);
		}
		else
		{
			LoginManager.getInstance().logInWithReadPermissions(TPNEnvironment.getActivity(), scope);
		}

		return 0;
	}

	private int logout (LuaState L)
	{
		LoginManager.getInstance().logOut();
		// The logout event is dispatched synchronously, before flushCallbacks runs.
		dispatchEvent(createLoginEvent("logout", null));

		// Call love.thread.flushCallbacks()
		L.getGlobal("love");
		L.getField(-1, "thread");
		L.getField(-1, "flushCallbacks");
		// call consumes the function and leaves the love and thread tables. pop(2) removes them,
		// so the stack ends at its starting height.
		L.call(0, 0);
		L.pop(2);

		return 0;
	}

	/**
	 * Expects a Graph path, a method name and a parameter table. Nothing is returned to Lua; the
	 * outcome arrives as a "request" event.
	 */
	private int request (LuaState L)
	{
		String graphPath = L.checkString(1);
		// Only GET, POST and DELETE are accepted, anything else throws.
		HttpMethod httpMethod = httpMethodFromString(L.checkString(2));
		Bundle params = L.checkBundle(3);

		GraphRequest.Callback requestCallback = new GraphRequest.Callback()
		{
			@Override
			public void onCompleted (GraphResponse response)
			{
				// On error, response holds the recovery message and the underscore-prefixed fields
				// carry the SDK codes. On success, response is the raw response string, passed
				// through unparsed.
				FacebookRequestError error = response.getError();
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "request");

				if (error != null)
				{
					event.put("isError", true);
					event.put("response", error.getErrorRecoveryMessage());
					event.put("_errorCode", error.getErrorCode());
					event.put("_subErrorCode", error.getSubErrorCode());
					event.put("_errorMessage", error.getErrorMessage());
				}
				else
				{
					event.put("response", response.getRawResponse());
				}

				dispatchEvent(event);
			}
		};

		// The token is read when the request is built, not when it completes.
		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, httpMethod, requestCallback, null);
		graphRequest.executeAsync();

		return 0;
	}

	/**
	 * setTop(1) drops extra arguments. Each call replaces the previous listener, so only one
	 * receives events.
	 */
	private int setFBConnectListener (LuaState L)
	{
		L.setTop(1);
		moduleListener = LuaCallback.fromLua(L, 1);

		return 0;
	}

	/**
	 * Reads the options table at argument 2. The key appLinkURL uses a different capitalization
	 * from previewImageUrl. When canShow is false, an error event is dispatched at once and no
	 * dialog is created.
	 */
	private void showAppInviteDialog (LuaState L)
	{
		Bundle settings = L.checkBundle(2);
		String appLinkUrl = settings.getString("appLinkURL");
		String previewImageUrl = settings.getString("previewImageUrl", null);

		if (AppInviteDialog.canShow())
		{
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl)
					.build();

			AppInviteDialog inviteDialog = new AppInviteDialog(TPNEnvironment.getActivity());
			inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>()
			{
				@Override
				public void onCancel ()
				{
					HashMap<Object, Object> event = createFbEvent();
					event.put("type", "dialog");
					event.put("userCancelled", true);
					dispatchEvent(event);
				}

				@Override
				public void onError (FacebookException exception)
				{
					HashMap<Object, Object> event = createFbEvent();
					event.put("type", "dialog");
					event.put("isError", true);
					event.put("response", exception.getMessage());
					dispatchEvent(event);
				}

				@Override
				public void onSuccess (AppInviteDialog.Result result)
				{
					HashMap<Object, Object> event = createFbEvent();
					event.put("type", "dialog");

					Bundle data = result.getData();
					HashMap<Object, Object> response = new HashMap<Object, Object>();
					// didComplete is copied from the result bundle as is, so it is null when the
					// bundle lacks that key.
					response.put("didComplete", data.get("didComplete"));
					event.put("response", response);

					dispatchEvent(event);
				}
			});
			inviteDialog.show(content);
		}
		else
		{
			HashMap<Object, Object> event = createFbEvent();
			event.put("type", "dialog");
			event.put("isError", true);
			event.put("response", "Can't show dialog.");
			dispatchEvent(event);
		}
	}

	/**
	 * setTop(3) fixes the argument count so index 2 exists for the helpers, which read their
	 * options from it. Any name other than "requests" or "app_invites", such as "feed", falls
	 * through to the share dialog.
	 */
	private int showDialog (LuaState L)
	{
		L.setTop(3);

		String dialog = L.checkString(1);
		switch (dialog)
		{
			case "requests":
				showGameRequestDialog(L);
				break;
			case "app_invites":
				showAppInviteDialog(L);
				break;
			default:
				showShareDialog(L);
				break;
		}

		return 0;
	}

	/**
	 * Each optional field follows the same pattern: fetch it from the table at index 2, skip it if
	 * nil, use it, then pop it. This returns the stack to its prior height after each block.
	 * Present fields must have the right type, or the check call raises a Lua error.
	 */
	private void showGameRequestDialog (LuaState L)
	{
		GameRequestContent.Builder gameRequest = new GameRequestContent.Builder();

		// Recipients
		L.getField(2, "to");
		if (!L.isNil(-1))
		{
			ArrayList<String> recipients = L.checkArray(-1, String.class);
			gameRequest.setRecipients(recipients);
		}
		L.pop(1);

		// Title
		L.getField(2, "title");
		if (!L.isNil(-1))
		{
			String title = L.checkString(-1);
			gameRequest.setTitle(title);
		}
		L.pop(1);

		// Message
		L.getField(2, "message");
		if (!L.isNil(-1))
		{
			String message = L.checkString(-1);
			gameRequest.setMessage(message);
		}
		L.pop(1);

		// Suggestions
		L.getField(2, "suggestions");
		if (!L.isNil(-1))
		{
			ArrayList<String> suggestions = L.checkArray(-1, String.class);
			gameRequest.setSuggestions(suggestions);
		}
		L.pop(1);

		// Data
		L.getField(2, "data");
		if (!L.isNil(-1))
		{
			String data = L.checkString(-1);
			gameRequest.setData(data);
		}
		L.pop(1);

		// ObjectId
		L.getField(2, "objectId");
		if (!L.isNil(-1))
		{
			String objectId = L.checkString(-1);
			gameRequest.setObjectId(objectId);
		}
		L.pop(1);

		// Filters
		L.getField(2, "filter");
		if (!L.isNil(-1))
		{
			String filters = L.checkString(-1);
			// Only the exact strings APP_USERS and APP_NON_USERS are accepted. Any other value
			// throws before the dialog is built.
			switch (filters)
			{
				case "APP_USERS":
					gameRequest.setFilters(GameRequestContent.Filters.APP_USERS);
					break;
				case "APP_NON_USERS":
					gameRequest.setFilters(GameRequestContent.Filters.APP_NON_USERS);
					break;
				default:
					throw new RuntimeException("Invalid argument: unsupported filter " + filters);
			}
		}
		L.pop(1);

		GameRequestContent content = gameRequest.build();
		GameRequestDialog requestDialog = new GameRequestDialog(TPNEnvironment.getActivity());
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
		{
			@Override
			public void onCancel ()
			{
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "dialog");
				event.put("userCancelled", true);
				event.put("response", "User cancelled");
				dispatchEvent(event);
			}

			@Override
			public void onError (FacebookException exception)
			{
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "dialog");
				event.put("isError", true);
				event.put("response", exception.getMessage());
				dispatchEvent(event);
			}

			@Override
			public void onSuccess (GameRequestDialog.Result result)
			{
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "dialog");
				// The recipient id list goes under response, and the request id is stored
				// separately.
				event.put("response", result.getRequestRecipients());
				event.put("requestId", result.getRequestId());
				dispatchEvent(event);
			}
		});

		requestDialog.show(content);
	}

	/**
	 * Only the link key is read. Without a link, the content URL is null.
	 */
	private void showShareDialog (LuaState L)
	{
		Bundle params = L.checkBundle(2);
		String link = params.getString("link", null);

		ShareLinkContent shareLink = new ShareLinkContent.Builder()
				.setContentUrl(getUri(link))
				.build();

		ShareDialog shareDialog = new ShareDialog(TPNEnvironment.getActivity());
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onCancel ()
			{
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "dialog");
				event.put("userCancelled", true);
				event.put("response", "User cancelled");
				dispatchEvent(event);
			}

			@Override
			public void onError (FacebookException exception)
			{
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "dialog");
				event.put("isError", true);
				event.put("response", exception.getMessage());
				dispatchEvent(event);
			}

			@Override
			public void onSuccess (Sharer.Result result)
			{
				HashMap<Object, Object> event = createFbEvent();
				event.put("type", "dialog");
				event.put("response", result.getPostId());
				dispatchEvent(event);
			}
		});

		shareDialog.show(shareLink);
	}

	/**
	 * Each anonymous wrapper calls back into this instance, so all module functions share one
	 * listener, callback manager and appEvents helper. The return value is the count
	 * pushModuleTable reports.
	 */
	@Override
	public int invoke (final LuaState L)
	{
		// @formatter:off
		ModuleFunction[] functions = new ModuleFunction[] {
				new ModuleFunction("login", new JavaFunction() { public int invoke (LuaState L) { return login(L); } }),
				new ModuleFunction("logout", new JavaFunction() { public int invoke (LuaState L) { return logout(L); } }),
				new ModuleFunction("request", new JavaFunction() { public int invoke (LuaState L) { return request(L); } }),
				new ModuleFunction("showDialog", new JavaFunction() { public int invoke (LuaState L) { return showDialog(L); } }),
				new ModuleFunction("getCurrentAccessToken", new JavaFunction() { public int invoke (LuaState L) { return getCurrentAccessToken(L); } }),
				new ModuleFunction("hasAccessToken", new JavaFunction() { public int invoke (LuaState L) { return hasAccessToken(L); } }),
				new ModuleFunction("setFBConnectListener", new JavaFunction() { public int invoke (LuaState L) { return setFBConnectListener(L); } }),

				// AppEvents functions
				new ModuleFunction("track", new JavaFunction() { public int invoke (LuaState L) { return appEvents.track(L); } }),
				new ModuleFunction("logPurchase", new JavaFunction() { public int invoke (LuaState L) { return appEvents.logPurchase(L); } }),
				new ModuleFunction("fetchDeferredAppLink", new JavaFunction() { public int invoke (LuaState L) { return appEvents.fetchDeferredAppLink(L); } }),
				new ModuleFunction("trackWithValue", new JavaFunction() { public int invoke (LuaState L) { return appEvents.trackWithValue(L); } }),
				new ModuleFunction("initAppEvents", new JavaFunction() { public int invoke (LuaState L) { return appEvents.initAppEvents(L); } }),
				new ModuleFunction("getPreDefinedEvents", new JavaFunction() { public int invoke (LuaState L) { return appEvents.getPreDefinedEvents(L); } }),
				new ModuleFunction("getEventParameters", new JavaFunction() { public int invoke (LuaState L) { return appEvents.getEventParameters(L); } }),
		};
		// @formatter:on

		return L.pushModuleTable(functions);
	}

	/**
	 * Login and dialog callbacks depend on this forwarding, since the CallbackManager learns
	 * outcomes only from here.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lifecycle hooks required by TPNActivityListener; no work is needed on start, create, pause,
	 * resume or stop.
	 */
	@Override
	public void onStart ()
	{

	}

	@Override
	public void onCreate ()
	{

	}

	@Override
	public void onPause ()
	{

	}

	@Override
	public void onResume ()
	{

	}

	@Override
	public void onStop ()
	{

	}

	/**
	 * Once the listener is cleared, results the SDK still delivers are dropped by dispatchEvent.
	 */
	@Override
	public void onDestroy ()
	{
		moduleListener = null;
	}
}
