package io.desarrollar.basebuilder;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInStandInActivity;

import io.desarrollar.basebuilder.service.LayoutService;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: run the main looper, sign a user in as LoginActivity does. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs what is posted to the main thread (task listeners, service callbacks). */
    public static void idle() {
        // Five fixed passes, since a callback run in one pass may post more work; anything still
        // posted after the fifth pass stays queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in through Firebase Auth with a Google credential and writes the user, as LoginActivity does. */
    public static String signIn(LayoutService service, String name, String email) {
        // The returned task is not awaited. getCurrentUser() is read on the next line, so this
        // relies on the sign-in having taken effect by then.
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(SignInStandInActivity.token(name, email), null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        service.getAccount().setName(name);
        service.getAccount().setEmail(email);
        service.getAccount().setFbUID(uid);
        // The account fields must be set before this call, since the Firestore write uses them;
        // idle() then runs its callbacks.
        service.updateUserCredentialInFirestore();
        idle();
        return uid;
    }
}
