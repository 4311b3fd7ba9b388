/*
 * Stands in for what the Android OS does at a process start and Robolectric does not: it does the
 * work of the content providers that the manifest declares for the libraries (FirebaseApp set up
 * as FirebaseInitProvider would, PicassoProvider started), gives the stand-ins of stubs/ a fresh
 * process (their in-memory state), and creates LayoutService for the app's binds. Robolectric runs each test and the start in a
 * new instance of this application (robolectric.properties).
 */
package io.desarrollar.basebuilder.stubs;

import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import io.desarrollar.basebuilder.BaseBuilderApp;
import io.desarrollar.basebuilder.service.LayoutService;

import static org.robolectric.Shadows.shadowOf;

public class HostApp extends BaseBuilderApp {

    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseFirestore.reset();
        FirebaseRemoteConfig.reset();
        FirebaseAuth.getInstance().signOut();
        super.onCreate();
        LayoutService service = Robolectric.setupService(LayoutService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, LayoutService.class), service.onBind(new Intent(this, LayoutService.class)));
    }
}
