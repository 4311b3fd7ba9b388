/*
 * Tests the layout service under Robolectric against the seeded Firestore data. The first test
 * binds a fresh service to the home screen and checks that the signed-in user's profile,
 * favourites, uploads and toolbar come from the seeded documents. The second turns a token refresh
 * into a foreground start and then sends the notification's STOP action back through the receiver.
 * The third checks that a second screen's listener survives the first screen's stop. Robolectric
 * only records started-service intents, so each test passes them to onStartCommand by hand.
 */
package io.desarrollar.basebuilder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInStandInActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.desarrollar.basebuilder.service.EventReceiver;
import io.desarrollar.basebuilder.service.FirebaseNotificationService;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LayoutService: the signed-in user's data, the foreground notification, listeners. */
@RunWith(RobolectricTestRunner.class)
public class LayoutServiceTest {

    /**
     * The Robolectric application, used to register the bind target and to read back started
     * services and posted notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startWithASignedInUserLoadsTheSeededUserDocuments() {
        // a seeded user signed in with their email (its uid keys their documents)
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                SignInStandInActivity.token("Tomas Vega", "tomas.vega@example.com"), null));

        // the app process starts with the user signed in: a new service, bound by the home screen
        LayoutService service = Robolectric.setupService(LayoutService.class);
        // Registering this binder for the service's component makes the home screen's bindService
        // connect to this very instance, which is what lets the assertSame below hold; without it
        // the activity would not reach this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LayoutService.class),
                service.onBind(new Intent(app, LayoutService.class)));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles before asserting so the user documents loaded after the bind are in place.
        TestSupport.idle();

        // The screen holds the same account object as the service, not a separate one, so changes
        // made through the service show on the screen.
        assertSame(service.getAccount(), home.mAccount);
        assertEquals("Tomas Vega", home.mAccount.getName());
        assertEquals("Los Halcones", home.mAccount.getProfile().getVillageName());
        assertTrue(home.mAccount.isFavourite("th_war_15"));
        assertTrue(home.mAccount.isUploaded("th_legend_14"));
        // The favourite found by id is the seeded layout, checked through its id.
        assertEquals("bh_trophy_9", home.mLayoutManager.getFavouriteLayoutById("bh_trophy_9").getId());
        // The profile item in the home toolbar menu carries the profile string resource as its
        // title.
        assertEquals(home.getString(R.string.cbd_menu_profile),
                ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_profile).getTitle().toString());
    }

    @Test
    public void foregroundStartPostsTheNotificationAndItsStopActionRemovesIt() throws Exception {
        // Home is built first so its layoutService field is set; TestSupport.signIn then returns
        // the uid that keys this user's Firestore documents.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        LayoutService service = home.layoutService;
        String uid = TestSupport.signIn(service, "Lena Park", "lena@example.com");

        // a token refresh starts the service as a foreground service
        shadowOf(app).clearStartedServices();
        // Started services were cleared just above, so the next started service read below is the
        // one produced by this token refresh and not one left over from home's startup.
        Robolectric.setupService(FirebaseNotificationService.class).onNewToken("token-1");
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.getBooleanExtra(EventReceiver.EXTRA_NEEDS_FOREGROUND_SERVICE, false));
        // Robolectric does not run started services, so the recorded start intent is delivered by
        // hand, with start id 1; the STOP step below uses 2.
        service.onStartCommand(start, 0, 1);
        TestSupport.idle();
        // The refreshed token is written into the fcm_tokens array of users/<uid>.
        assertTrue(((List<?>) FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult()
                .get("fcm_tokens")).contains("token-1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the foreground one; its first action must be titled
        // STOP.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("STOP", notification.actions[0].title.toString());

        // STOP: the broadcast goes to EventReceiver, which forwards it to the service
        notification.actions[0].actionIntent.send();
        TestSupport.idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop_foreground_service", stop.getAction());
        // Delivering that stop intent must cancel every posted notification and take the service
        // out of the foreground.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aScreenOpenedFromAnotherKeepsItsListenerWhenTheFirstStops() {
        // The controller is kept so that home can be paused and stopped later in the test.
        ActivityController<MainActivity> homeController = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        LayoutService service = homeController.get().layoutService;
        TestSupport.signIn(service, "Lena Park", "lena@example.com");

        // the profile screen registers before home's onStop removes home's listener
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile screen is fully set up before home stops, the same order as when one screen
        // opens another: the new one starts before the old one stops.
        TestSupport.idle();
        // If stopping home also removed the profile screen's listener, the village name update
        // below would never reach the profile field and the assertion would fail.
        homeController.pause().stop();
        // The update goes through the service after home has stopped; only the profile screen's
        // listener is left to show it.
        service.updateUserProfileVillageName("Northwind");
        TestSupport.idle();
        assertEquals("Northwind", ((EditText) profile.findViewById(R.id.tv_ac_profile_village_name)).getText().toString());
    }
}
