/*
 * Wraps two Firebase Auth instances for the game and reports every result asynchronously through
 * Callback.invokeWith(success, message). mAuth belongs to a named FirebaseApp, either the dev or
 * prod auth server, and handles email, Google and Facebook accounts. mAuthGame is the default
 * instance and handles anonymous and custom-token game logins. A successful email, Google or
 * Facebook login on mAuth does not finish at sign-in: it goes on to fetch an ID token, and that
 * token is the success message. Link operations, anonymous login and game-server login report the
 * user's uid instead. On failure, message carries the error text.
 */
package plugin.firebase_auth;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import org.love2d.android.Callback;

public class FirebaseAuthenticator {

    /**
     * Holds the account instance, bound to the dev or prod FirebaseApp chosen in the constructor.
     */
    private FirebaseAuth mAuth;
    /**
     * Holds the default FirebaseAuth instance, used only for the game login, game sign-out and the
     * game user queries.
     */
    private FirebaseAuth mAuthGame;

    public FirebaseAuthenticator(boolean useDevAuthServer) {

        mAuthGame = FirebaseAuth.getInstance();

        // FirebaseApp.getInstance(name) throws IllegalStateException unless an app with that exact
        // name was initialized before this constructor runs.
        mAuth = FirebaseAuth.getInstance(useDevAuthServer ?
                FirebaseApp.getInstance("devAuthServer"):
                FirebaseApp.getInstance("prodAuthServer"));
    }

    /**
     * Only called when email sign-in fails. On success it continues to getIdToken, so the caller
     * receives an ID token just as it would from a normal login.
     */
    private void createUserWithEmailAndPassword(final String email, String password, final Callback callback) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            getIdToken(user, callback);
                        } else {
                            afterLoginFailure(callback, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Passing false to getIdToken returns the cached token unless it has expired. A null user
     * fails at once, without starting any asynchronous work.
     */
    private void getIdToken(FirebaseUser user, final Callback callback) {
        if (user != null) {
            user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        invokeCallback(callback, true, idToken);
                    } else {
                        invokeCallback(callback, false, task.getException().getLocalizedMessage());
                    }
                }
            });
        } else {
            invokeCallback(callback, false, "Failed to get idToken: User not logged in.");
        }
    }

    /**
     * All outcomes from every method and listener in this class pass through here, so success and
     * message are the only data Lua receives.
     */
    private void invokeCallback(Callback callback, boolean success, String message) {
        callback.invokeWith(success, message);
    }

    /**
     * Protected so a subclass can change what happens after a failed sign-in; by default the
     * failure is simply reported. loginToGameServer and the link paths call invokeCallback
     * directly and skip this hook.
     */
    protected void afterLoginFailure(Callback callback, String message) {
        invokeCallback(callback, false, message);
    }

    /**
     * Returns the uid of the signed-in account user, or null when nobody is signed into mAuth.
     */
    public String getCrossAppUserId() {
        FirebaseUser user = mAuth.getCurrentUser();

        return user != null ? user.getUid() : null;
    }

    public void getCrossAppUserIdToken(Callback callback) {
        FirebaseUser user = mAuth.getCurrentUser();
        getIdToken(user, callback);
    }

    public String getGameUserId() {
        FirebaseUser user = mAuthGame.getCurrentUser();

        return user != null ? user.getUid() : null;
    }

    public void getGameUserIdToken(Callback callback) {
        FirebaseUser user = mAuthGame.getCurrentUser();
        getIdToken(user, callback);
    }

    /**
     * Reports false when no game user is signed in, as well as for a non-anonymous user.
     */
    public boolean isAnonymous() {
        FirebaseUser user = mAuthGame.getCurrentUser();
        return user != null ? user.isAnonymous() : false;
    }

    /**
     * An empty email or password fails before any network call. Linking needs an existing mAuth
     * user, and a successful link reports that user's uid.
     */
    public void linkWithEmailAndPassword(final String email, final String password, final Callback callback) {
        if (!email.equals("") && !password.equals("")) {
            FirebaseUser user = mAuth.getCurrentUser();

            if (user != null) {
                AuthCredential credential = EmailAuthProvider.getCredential(email, password);

                user.linkWithCredential(credential).addOnCompleteListener(new OnCompleteLinkListener(callback));
            } else {
                String message = "Link with Email failed. No account to link with.";
                invokeCallback(callback, false, message);
            }
        } else {
            String message = "Log in with e-mail failed: No username and/or password.";
            invokeCallback(callback, false, message);
        }
    }

    /**
     * Signs mAuth in with the token as a custom token instead of linking a credential, and does
     * not check for a current user. The uid is reported through the link listener.
     */
    public void linkWithFacebook(String authToken, Callback callback) {
        mAuth.signInWithCustomToken(authToken)
                .addOnCompleteListener(new OnCompleteLinkListener(callback));
    }

    public void linkWithGoogle(String authToken, Callback callback) {
        // The token is used as a Google ID token; the access token is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(authToken, null);

        FirebaseUser user = mAuth.getCurrentUser();

        if (user != null) {
            user.linkWithCredential(credential).addOnCompleteListener(new OnCompleteLinkListener(callback));
        } else {
            String message = "Link with Google failed. No account to link with.";
            invokeCallback(callback, false, message);
        }
    }

    /**
     * Anonymous sign-in only starts when no game user exists. Its success message is the new uid,
     * not an ID token.
     */
    public void loginAnonymously(final Callback callback) {
        FirebaseUser user = mAuthGame.getCurrentUser();
        
        if (user == null) {
            mAuthGame.signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            invokeCallback(callback, true, authResult.getUser().getUid());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("FirebaseAuth", "Log in Anonymously failed.", e);

                            afterLoginFailure(callback, e.getLocalizedMessage());
                        }
                    });
        } else {
            String message = "Log in Anonymously failed. User is already logged in.";
            invokeCallback(callback, false, message);
        }
    }

    public void loginToGameServer(String authToken, final Callback callback) {
        // On success, the message is the uid read back through getGameUserId after the sign-in has
        // completed.
        mAuthGame.signInWithCustomToken(authToken)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            invokeCallback(callback, true, getGameUserId());
                        } else {
                            invokeCallback(callback, false, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Only starts when mAuth has no current user. Any sign-in failure, not only an unknown
     * account, falls through to account creation. For example, a wrong password for an existing
     * email leads to a create attempt, and that attempt's error is what reaches the callback.
     */
    public void loginWithEmailAndPassword(final String email, final String password, final Callback callback) {
        if (!email.equals("") && !password.equals("")) {
            FirebaseUser user = mAuth.getCurrentUser();

            if (user == null) {
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnSuccessListener(new OnSuccessLoginListener(callback))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Couldn't log in so create user.
                                createUserWithEmailAndPassword(email, password, callback);
                            }
                        });
            } else {
                String message = "Log in with E-mail failed. User is already logged in.";
                invokeCallback(callback, false, message);
            }
        } else {
            String message = "Log in with E-mail failed: No username and/or password.";
            invokeCallback(callback, false, message);
        }
    }

    /**
     * Unlike the Google and email logins, this path does not check for an existing mAuth user
     * before signing in.
     */
    public void loginWithFacebook(String authToken, final Callback callback) {
        mAuth.signInWithCustomToken(authToken)
                .addOnSuccessListener(new OnSuccessLoginListener(callback))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        afterLoginFailure(callback, e.getLocalizedMessage());
                    }
                });
    }

    public void loginWithGoogle(String authToken, final Callback callback) {
        AuthCredential credential = GoogleAuthProvider.getCredential(authToken, null);

        FirebaseUser user = mAuth.getCurrentUser();

        if (user == null) {
            mAuth.signInWithCredential(credential)
                    .addOnSuccessListener(new OnSuccessLoginListener(callback))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            afterLoginFailure(callback, e.getLocalizedMessage());
                        }
                    });
        } else {
            String message = "Log in with Google failed. User is already logged in.";
            invokeCallback(callback, false, message );
        }
    }

    /**
     * Signs out only the account instance; the game session in mAuthGame is left as it is.
     */
    public void signOutAuth() {
        mAuth.signOut();
    }

    /**
     * Signs out only the game instance; the account session in mAuth is left as it is.
     */
    public void signOutGame() {
        mAuthGame.signOut();
    }

    /**
     * Shared by the link paths and linkWithFacebook. It handles both outcomes in one listener and
     * reports the uid on success.
     */
    private class OnCompleteLinkListener implements OnCompleteListener<AuthResult> {

        Callback callback;

        OnCompleteLinkListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            if (task.isSuccessful()) {
                invokeCallback(callback, true, task.getResult().getUser().getUid());
            } else {
                invokeCallback(callback, false, task.getException().getLocalizedMessage());
            }
        }
    }

    /**
     * Used only for successful logins. It turns the signed-in user into an ID-token fetch, and
     * each caller attaches its own failure listener.
     */
    private class OnSuccessLoginListener implements OnSuccessListener<AuthResult> {

        Callback callback;

        OnSuccessLoginListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AuthResult authResult) {
            FirebaseUser user = authResult.getUser();
            getIdToken(user, callback);
        }
    }
}
