/*
 * Tests DBHelper on a new database per test; setup clears the static helper so that getInstance
 * rebuilds it. Local runs go in with insertOrUpdate and the insert*Detail methods. Server data
 * goes in with insertSyncRecordList, using lists built by sessions(). Days are compared through
 * yyyy-MM-dd keys taken from noon of each day.
 */
package com.echo.plank.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.echo.plank.model.Record;
import com.echo.plank.model.SyncRecordList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

/** The records behind the record page and the sync: daily totals, sessions, sync status. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dailyTotalsAddUpAndTheThirtyDaysRunFromTodayBackTo29DaysAgo() {
        db.insertOrUpdate("train", 30000);
        db.insertOrUpdate("train", 45000);
        // These are two downloaded sessions, 29 and 30 days ago.
        db.insertSyncRecordList("train", sessions("t_train", daysAgo(29), 20000, daysAgo(30), 10000));

        Hashtable<String, Long> days = db.queryLatestRecord("train", 30);
        // Two keys remain. Today holds 30000 + 45000 = 75000 from the two local runs, and day 29
        // holds 20000; day 30 falls outside the 30-day window.
        assertEquals(2, days.size());
        assertEquals(75000L, (long) days.get(day(0)));
        assertEquals(20000L, (long) days.get(day(29)));
        // Train data never appears under challenge.
        assertTrue(db.queryLatestRecord("challenge", 30).isEmpty());
    }

    @Test
    public void rowsStayPendingUntilTheServerHasThemAsTheyWereSent() {
        long start = daysAgo(0);
        db.insertOrUpdate("challenge", 30000);
        db.insertChallengeDetail(start, start + 30000);
        SyncRecordList days = db.queryPendingSyncRecord("challenge");
        SyncRecordList sessions = db.queryPendingSyncRecord("t_challenge");
        assertEquals(30000, days.getRecords().get(0).duration);
        assertEquals(start, sessions.getRecords().get(0).startMillis);

        // A run ends while the upload is on its way: the day's new total is still to be sent.
        db.insertOrUpdate("challenge", 10000);
        db.updateSyncedStatus(days);
        db.updateSyncedStatus(sessions);
        assertEquals(40000, db.queryPendingSyncRecord("challenge").getRecords().get(0).duration);
        assertTrue(db.queryPendingSyncRecord("t_challenge").getRecords().isEmpty());

        // A downloaded session that is here already is not counted again.
        db.insertSyncRecordList("challenge", sessions("t_challenge", start, 30000));
        assertEquals(40000L, (long) db.queryLatestRecord("challenge", 1).get(day(0)));
    }

    /** Noon of the day n days ago, in ms. */
    private static long daysAgo(int n) {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the instant well inside its date, so the date string is the intended day.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DATE, -n);
        return calendar.getTimeInMillis();
    }

    private static String day(int n) {
        return new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(n));
    }

    /** Sessions as the server sends them: start, length, start, length ... */
    private static SyncRecordList sessions(String table, long... startsAndLengths) {
        // An odd trailing value is dropped by the integer division.
        Record[] records = new Record[startsAndLengths.length / 2];
        for (int i = 0; i < records.length; i++) {
            records[i] = new Record();
            records[i].startMillis = startsAndLengths[2 * i];
            // The end is start plus length; the pair (start, 30000) gives endMillis = start +
            // 30000.
            records[i].endMillis = startsAndLengths[2 * i] + startsAndLengths[2 * i + 1];
        }
        return new SyncRecordList(table, Arrays.asList(records));
    }
}
