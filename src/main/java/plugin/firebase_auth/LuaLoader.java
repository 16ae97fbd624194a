/*
 * Builds the Lua module for Firebase authentication. Each entry in the module table maps a Lua
 * name to a private handler. A handler reads its arguments by stack position, wraps any callback
 * argument with LuaCallback.fromLua, and delegates to the FirebaseAuthenticator or
 * GoogleAuthHelper stored in this loader's fields. init must be called first, because it creates
 * both of those objects once from an options table. Asynchronous handlers return 0 and deliver
 * their result later through the callback, while the getters push one value at once.
 */
package plugin.firebase_auth;

import android.os.Bundle;
import android.support.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

/**
 * Implements the Lua interface for a LÖVE plugin. Only the invoke function needs to be implemented and must
 * return the number of return values.
 */
public class LuaLoader implements JavaFunction {

    /**
     * Set only by init; every handler except init dereferences it, so those handlers depend on
     * init having run.
     */
    private FirebaseAuthenticator auth;
    /**
     * Created together with auth in init. It is used for the Google login and link paths and by
     * logoutAuth.
     */
    private GoogleAuthHelper googleAuth;

    @Keep
    @Override
    public int invoke(LuaState luaState) {
        // The value from pushModuleTable is passed straight back as the number of results returned
        // to Lua.
        return luaState.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("init", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return init(L);
                    }
                }),

                new ModuleFunction("loginWithInstallation", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return loginWithInstallation(L);
                    }
                }),

                new ModuleFunction("loginWithFacebook", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return loginWithFacebook(L);
                    }
                }),

                new ModuleFunction("loginWithGoogle", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return loginWithGoogle(L);
                    }
                }),

                new ModuleFunction("loginWithEmailAndPassword", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return loginWithEmailAndPassword(L);
                    }
                }),

                new ModuleFunction("linkWithFacebook", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return linkWithFacebook(L);
                    }
                }),

                new ModuleFunction("linkWithGoogle", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return linkWithGoogle(L);
                    }
                }),

                new ModuleFunction("linkWithEmailAndPassword", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return linkWithEmailAndPassword(L);
                    }
                }),

                new ModuleFunction("loginToGameServer", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return loginToGameServer(L);
                    }
                }),

                new ModuleFunction("getCrossAppUserId", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getCrossAppUserId(L);
                    }
                }),

                new ModuleFunction("getGameUserId", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getGameUserId(L);
                    }
                }),

                new ModuleFunction("fetchCrossAppUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return fetchCrossAppUserIdToken(L);
                    }
                }),

                new ModuleFunction("fetchGameUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return fetchGameUserIdToken(L);
                    }
                }),

                new ModuleFunction("isAnonymous", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return isAnonymous(L);
                    }
                }),

                new ModuleFunction("logoutAuth", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return logoutAuth(L);
                    }
                }),

                new ModuleFunction("logoutGame", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return logoutGame(L);
                    }
                }),

                // BEGIN Deprecated functions.
                new ModuleFunction("getCrossAppUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getCrossAppUserIdToken(L);
                    }
                }),

                new ModuleFunction("getGameUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getGameUserIdToken(L);
                    }
                }),

                new ModuleFunction("logout", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return logout(L);
                    }
                })

                // END Deprecated functions.
        });
    }

    /**
     * The callback is argument 1 and later receives either the ID token or an error. Nothing is
     * returned synchronously.
     */
    private int fetchCrossAppUserIdToken(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getCrossAppUserIdToken(callback);
        return 0;
    }

    private int fetchGameUserIdToken(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getGameUserIdToken(callback);
        return 0;
    }

    @Deprecated
    private int getCrossAppUserIdToken(LuaState L) {
        return fetchCrossAppUserIdToken(L);
    }

    /**
     * Pushes nil when no account user is signed in, so Lua always gets exactly one value.
     */
    private int getCrossAppUserId(LuaState L) {
        String result = auth.getCrossAppUserId();

        if (result == null) {
            L.pushNil();
        } else {
            L.pushString(result);
        }
        return 1;
    }

    private int getGameUserId(LuaState L) {
        String result = auth.getGameUserId();

        if (result == null) {
            L.pushNil();
        } else {
            L.pushString(result);
        }
        return 1;
    }

    @Deprecated
    private int getGameUserIdToken(LuaState L) {
        return fetchGameUserIdToken(L);
    }

    /**
     * The bundle is checked before the guard, so argument validation still runs on repeated calls.
     * A second init returns early and ignores its options: for example, calling init with
     * useDevAuthServer set to true after an earlier init without it keeps the prod server.
     */
    private int init(LuaState L) {
        Bundle extras = L.checkBundle(1);

        if (auth != null) {
            return 0;
        }

        // A missing key defaults to false, which selects the prodAuthServer app.
        auth = new FirebaseAuthenticator(extras.getBoolean("useDevAuthServer", false));

        GameActivity activity = TPNEnvironment.getActivity();

        // The keepGoogleEmail option also defaults to false when absent, and it is fixed for the
        // life of this loader.
        googleAuth = new GoogleAuthHelper(extras.getBoolean("keepGoogleEmail", false), activity);
        return 0;
    }

    private int isAnonymous(LuaState L) {
        L.pushBoolean(auth.isAnonymous());
        return 1;
    }

    /**
     * Arguments are read in the order email, password, callback; the Facebook and game-server
     * handlers instead take a token followed by a callback.
     */
    private int linkWithEmailAndPassword(LuaState L) {
        String email = L.checkString(1);
        String password = L.checkString(2);
        LuaCallback callback = LuaCallback.fromLua(L, 3);
        auth.linkWithEmailAndPassword(email, password, callback);
        return 0;
    }

    private int linkWithFacebook(LuaState L) {
        String authToken = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);

        auth.linkWithFacebook(authToken, callback);
        return 0;
    }

    /**
     * The only argument is the callback. This handler differs from loginWithGoogle only in the
     * final true argument passed to signIn.
     */
    private int linkWithGoogle(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);

        GameActivity activity = TPNEnvironment.getActivity();

        googleAuth.signIn(callback, activity, auth, true);
        return 0;
    }

    private int loginToGameServer(LuaState L) {
        String authToken = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);

        auth.loginToGameServer(authToken, callback);
        return 0;
    }

    private int loginWithEmailAndPassword(LuaState L) {
        String email = L.checkString(1);
        String password = L.checkString(2);
        LuaCallback callback = LuaCallback.fromLua(L, 3);

        auth.loginWithEmailAndPassword(email, password, callback);
        return 0;
    }

    private int loginWithFacebook(LuaState L) {
        String authToken = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);

        auth.loginWithFacebook(authToken, callback);
        return 0;
    }

    private int loginWithGoogle(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);

        GameActivity activity = TPNEnvironment.getActivity();

        googleAuth.signIn(callback, activity, auth, false);
        return 0;
    }

    /**
     * The Lua name loginWithInstallation maps to an anonymous sign-in on the game instance.
     */
    private int loginWithInstallation(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);

        auth.loginAnonymously(callback);
        return 0;
    }

    /**
     * Signs out of both instances by running the two newer handlers in turn.
     */
    @Deprecated
    private int logout(LuaState L) {
        logoutAuth(L);
        logoutGame(L);
        return 0;
    }

    /**
     * Also signs out of Google, but only when the helper reports it is connected.
     */
    private int logoutAuth(LuaState L) {
        auth.signOutAuth();

        if (googleAuth.isConnected()) {
            googleAuth.signOut();
        }

        return 0;
    }

    /**
     * Leaves the account session and the Google state untouched.
     */
    private int logoutGame(LuaState L) {
        auth.signOutGame();
        return 0;
    }
}
