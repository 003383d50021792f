// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth SDK, not served here; the real one needs
// Google's sign-in service). Accounts live in memory for the whole process: create with email+password,
// sign in with email+password or with a Facebook credential, current user, sign out, password reset email.
// Results are play-services-tasks Tasks, so listeners run on the main looper as with the real SDK.
package com.google.firebase.auth;

import android.os.SystemClock;
import android.util.Log;

import com.facebook.FacebookAccounts;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Sensitive operations (delete) need a sign-in or reauthentication at most this long ago. */
    static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000L;

    /** One account of the sign-in service. */
    static final class Account {
        final String uid;
        final String email;
        final String password;        // null for a Facebook-only account
        final String displayName;
        final String facebookUserId;  // null for an email account
        long tokenSerial;
        long lastSignInAt;

        Account(String uid, String email, String password, String displayName, String facebookUserId) {
            this.uid = uid;
            this.email = email;
            this.password = password;
            this.displayName = displayName;
            this.facebookUserId = facebookUserId;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    /**
     * The signed-in user is held only in memory, so a new process starts signed out, unlike the
     * real SDK, which keeps the signed-in user on the device between launches.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // A null or empty email or password gives a failed task here, while the real SDK throws
        // IllegalArgumentException from the call itself for a null or empty string. The real SDK
        // also checks the email format on the server, not with a local pattern.
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (findByEmail(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        Account account = new Account(newUid(), email, password, null, null);
        accounts.add(account);
        return signedIn(account);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null or empty email ends in a failed task here; the real SDK throws
        // IllegalArgumentException from the call for a null or empty email or password.
        Exception failure = checkEmailPassword(email, password);
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return signedIn(findByEmail(email));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof AuthCredential.Email) {
            AuthCredential.Email c = (AuthCredential.Email) credential;
            return signInWithEmailAndPassword(c.email, c.password);
        }
        String facebookUserId = facebookUserIdOf(credential);
        if (facebookUserId == null) {
            return Tasks.forException(invalidCredential());
        }
        Account account = null;
        for (Account a : accounts) {
            if (facebookUserId.equals(a.facebookUserId)) {
                account = a;
            }
        }
        if (account == null) {
            String email = FacebookAccounts.emailOf(facebookUserId);
            if (email != null && findByEmail(email) != null) {
                return Tasks.forException(new FirebaseAuthUserCollisionException(
                        "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                        "An account already exists with the same email address but different sign-in credentials."));
            }
            account = new Account(newUid(), email, null, FacebookAccounts.nameOf(facebookUserId), facebookUserId);
            accounts.add(account);
        }
        return signedIn(account);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email) == null) {
            return Tasks.forException(userNotFound());
        }
        // The reset is only logged and no email goes out, unlike the real SDK, which has the
        // service mail a reset link to the address.
        Log.i(TAG, "Password reset email sent to " + email);
        return Tasks.forResult(null);
    }

    // ---- used by FirebaseUser ----

    synchronized Task<GetTokenResult> getIdToken(Account account, boolean forceRefresh) {
        if (!accounts.contains(account)) {
            return Tasks.forException(userNotFound());
        }
        if (forceRefresh || account.tokenSerial == 0) {
            account.tokenSerial++;
        }
        // The token is plain text with no signature or expiry, and it changes only on the first
        // call or a forced refresh. The real SDK returns a signed JWT that expires after an hour
        // and is refreshed on its own when stale.
        return Tasks.forResult(new GetTokenResult("idtoken." + account.uid + "." + account.tokenSerial));
    }

    synchronized Task<Void> reauthenticate(Account account, AuthCredential credential) {
        if (!accounts.contains(account)) {
            return Tasks.forException(userNotFound());
        }
        if (credential instanceof AuthCredential.Email) {
            AuthCredential.Email c = (AuthCredential.Email) credential;
            Exception failure = checkEmailPassword(c.email, c.password);
            if (failure != null) {
                return Tasks.forException(failure);
            }
            if (findByEmail(c.email) != account) {
                return Tasks.forException(userMismatch());
            }
        } else {
            String facebookUserId = facebookUserIdOf(credential);
            if (facebookUserId == null) {
                return Tasks.forException(invalidCredential());
            }
            if (!facebookUserId.equals(account.facebookUserId)) {
                return Tasks.forException(userMismatch());
            }
        }
        account.lastSignInAt = SystemClock.elapsedRealtime();
        return Tasks.forResult(null);
    }

    synchronized Task<Void> delete(Account account) {
        if (!accounts.contains(account)) {
            return Tasks.forException(userNotFound());
        }
        if (SystemClock.elapsedRealtime() - account.lastSignInAt > RECENT_LOGIN_MILLIS) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
        }
        accounts.remove(account);
        if (currentUser != null && currentUser.account == account) {
            currentUser = null;
        }
        return Tasks.forResult(null);
    }

    // ---- helpers ----

    private Task<AuthResult> signedIn(Account account) {
        account.lastSignInAt = SystemClock.elapsedRealtime();
        currentUser = new FirebaseUser(this, account);
        return Tasks.forResult(new AuthResult() { });
    }

    private Exception checkEmailPassword(String email, String password) {
        Account account = findByEmail(email);
        if (account == null) {
            return userNotFound();
        }
        if (account.password == null || !account.password.equals(password)) {
            return new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return null;
    }

    private Account findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts) {
            if (a.email != null && a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private static String facebookUserIdOf(AuthCredential credential) {
        if (credential instanceof AuthCredential.Facebook) {
            return FacebookAccounts.userIdForToken(((AuthCredential.Facebook) credential).accessToken);
        }
        return null;
    }

    private static String newUid() {
        // 28 characters, no dots (the ID token format relies on that)
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static FirebaseAuthInvalidUserException userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static FirebaseAuthInvalidUserException userMismatch() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                "The supplied credentials do not correspond to the previously signed in user.");
    }

    private static FirebaseAuthException invalidCredential() {
        return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired.");
    }
}
