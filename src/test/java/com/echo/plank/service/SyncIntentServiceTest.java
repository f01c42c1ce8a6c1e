/*
 * Exercises SyncIntentService against the server rule, using a real DBHelper database. Before each
 * test, the static DBHelper helper and the cookie store are cleared, so each test gets a new
 * database helper and no login carries over. Robolectric does not run started services by itself:
 * the tests take each one from getNextStartedService and execute it with run(). TABLES lists the
 * four tables whose pending rows must be empty after a successful sync.
 */
package com.echo.plank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.echo.plank.R;
import com.echo.plank.event.EventMessage;
import com.echo.plank.util.DBHelper;

import de.greenrobot.event.EventBus;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.UserObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandIn;
import standin.StandInRule;

/** Record sync with the plank server: upload of the pending rows, download after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncIntentServiceTest {
    private static final String[] TABLES = {"train", "challenge", "t_train", "t_challenge"};

    @Rule public StandInRule server = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private DBHelper db;

    /** Counts the RecordSynced events, as the record page receives them. */
    public static class Synced {
        int count;

        public void onEvent(EventMessage.RecordSynced synced) {
            count++;
        }
    }

    @Before
    public void freshDatabaseAndCookies() {
        // Nulling these statics makes getInstance build a new helper and discards the previous
        // test's cookie store; without this, rows and sessions would leak between tests.
        ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(MyAsyncHttpClient.class, "cookieStore", null);
        db = DBHelper.getInstance(app);
    }

    @Test
    public void signedInTheUploadSendsThePendingRowsAndTheDownloadOfASignInBringsThemBack() throws Exception {
        // Starting 100 000 ms ago puts the 90 000 ms and 65 000 ms sessions wholly in the past,
        // each ending at start plus its length.
        long start = System.currentTimeMillis() - 100000;
        db.insertOrUpdate("train", 90000);
        db.insertTrainDetail(start, start + 90000);
        db.insertOrUpdate("challenge", 65000);
        db.insertChallengeDetail(start, start + 65000);
        // The sign-in queues a download service, which is held back and run only after the
        // database has been replaced below.
        Intent download = signIn();

        SyncIntentService.startUpload(app);
        // Running the queued upload must clear the pending rows in all four tables.
        run(shadowOf(app).getNextStartedService());
        for (String table : TABLES) {
            assertTrue(table, db.queryPendingSyncRecord(table).getRecords().isEmpty());
        }

        // On a new device the download started by the sign-in stores the server's sessions.
        ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
        // Dropping the helper and deleting plank.db makes the download fill an empty database, so
        // every total found later came from the server.
        app.deleteDatabase("plank.db");
        db = DBHelper.getInstance(app);
        Synced synced = new Synced();
        EventBus.getDefault().register(synced);
        run(download);
        EventBus.getDefault().unregister(synced);

        // The count covers only events posted between register and unregister, that is, during
        // this one download.
        assertEquals(2, synced.count);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start));
        // Totals are keyed by the yyyy-MM-dd of start, and each must equal the uploaded length: 90
        // 000 for train and 65 000 for challenge.
        assertEquals(90000L, (long) db.queryLatestRecord("train", 2).get(day));
        assertEquals(65000L, (long) db.queryLatestRecord("challenge", 2).get(day));
        // Rows written by the download must not be pending, or they would be uploaded again.
        for (String table : TABLES) {
            assertTrue(table, db.queryPendingSyncRecord(table).getRecords().isEmpty());
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sync", false));
    }

    @Test
    public void signedOutNothingIsSentAndTheUserIsAskedToSignIn() {
        SyncIntentService.startUpload(app);
        SyncIntentService.startDownload(app);
        // Signed out, neither start queues a service; the user gets the login_to_sync toast
        // instead.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.login_to_sync), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsStayPendingWhenTheServerRefusesTheSessionOrCannotBeReached() {
        UserObject user = new UserObject();
        user.global_key = "plank_user";
        // Only a local account is saved and no login request is made, so the server holds no
        // session for this user.
        AccountInfo.saveAccount(app, user);
        db.insertOrUpdate("train", 90000);

        // Signed in on the device, but the server has no session for it.
        SyncIntentService.startUpload(app);
        // The same intent is kept so that the later retry, with the server stopped, repeats the
        // identical upload.
        Intent upload = shadowOf(app).getNextStartedService();
        run(upload);
        assertEquals(app.getString(R.string.login_to_sync), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.queryPendingSyncRecord("train").getRecords().size());

        // With the server stopped, the upload cannot connect, and the row must still be pending.
        StandIn.stop();
        run(upload);
        assertEquals(1, db.queryPendingSyncRecord("train").getRecords().size());
    }

    /** Signs in as the seed user and returns the download that the sign-in starts. */
    private Intent signIn() throws InterruptedException {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText("plank_user");
        ((EditText) login.findViewById(R.id.editPassword)).setText("plank123");
        login.findViewById(R.id.loginButton).performClick();
        // Waits up to 200 rounds of 50 ms, about ten seconds, for the login screen to finish,
        // idling the main looper so the login reply is handled.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(app).getNextStartedService();
    }

    /** Runs a started sync as the system runs an IntentService. */
    private static void run(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the sync has completed when
        // run returns.
        Robolectric.buildIntentService(SyncIntentService.class, intent).create().handleIntent();
    }
}
