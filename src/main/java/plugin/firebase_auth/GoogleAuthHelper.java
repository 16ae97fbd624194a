package plugin.firebase_auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.love2d.android.Callback;

/**
 * Google sign-in for the cross-app account: gets the player's Google ID token, silently when the
 * player has signed in to this app before, else through Google's sign-in screen, and then logs in
 * or links the account with it through FirebaseAuthenticator.
 */
public class GoogleAuthHelper implements TPNActivityListener {
    /**
     * Request code for the sign-in screen. Every listener sees every result, so onActivityResult
     * ignores other codes.
     */
    private static final int RC_SIGN_IN = 9001;

    private final Context context;
    private final GoogleSignInClient client;
    // The sign-in waiting for Google's sign-in screen to answer.
    private Request pending;

    /** keepGoogleEmail asks Google for the account's e-mail too, so the Firebase account keeps it. */
    public GoogleAuthHelper(boolean keepGoogleEmail, Activity activity) {
        context = activity.getApplicationContext();
        // A missing default_web_client_id resource gives 0, and getString then throws, so the
        // constructor fails.
        int clientIdRes = context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName());
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(clientIdRes));
        if (keepGoogleEmail) {
            options.requestEmail();
        }
        client = GoogleSignIn.getClient(activity, options.build());
        // Registered so that the sign-in screen's result reaches onActivityResult.
        TPNEnvironment.registerActivityListeners(this);
    }

    /** Ends in exactly one callback call: the login's or link's result, or false and why sign-in failed. */
    public void signIn(Callback callback, final Activity activity, FirebaseAuthenticator auth, boolean link) {
        // Holds the callback, the authenticator and the mode until an account arrives by either
        // path.
        final Request request = new Request(callback, auth, link);
        client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                // A silent success skips the screen and goes straight to Firebase.
                if (task.isSuccessful()) {
                    request.signedIn(task.getResult());
                } else {
                    pending = request;
                    // Falls back to the interactive screen; its answer arrives in
                    // onActivityResult.
                    activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Request request = pending;
        if (requestCode != RC_SIGN_IN || request == null) {
            return;
        }
        // Cleared before Google answers, so a repeated result cannot finish the same request
        // twice.
        pending = null;
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    request.signedIn(task.getResult());
                } else {
                    // The callback gets false and a readable reason, not an exception.
                    request.callback.invokeWith(false, "Log in with Google failed: " + task.getException().getLocalizedMessage());
                }
            }
        });
    }

    /** Whether a Google account is signed in to this app. */
    public boolean isConnected() {
        // Reads the locally cached account, with no network call.
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public void signOut() {
        // Signs out of Google only; the Firebase session is not touched here.
        client.signOut();
    }

    private static final class Request {
        final Callback callback;
        final FirebaseAuthenticator auth;
        final boolean link;

        Request(Callback callback, FirebaseAuthenticator auth, boolean link) {
            this.callback = callback;
            this.auth = auth;
            this.link = link;
        }

        /**
         * With link, Google is attached to the current Firebase user; otherwise the player logs in
         * with it.
         */
        void signedIn(GoogleSignInAccount account) {
            if (link) {
                auth.linkWithGoogle(account.getIdToken(), callback);
            } else {
                auth.loginWithGoogle(account.getIdToken(), callback);
            }
        }
    }

    /**
     * Only activity results matter here; the lifecycle hooks do nothing.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
