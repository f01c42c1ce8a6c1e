/*
 * Exercises `DataManager` and `WorkoutInfo` against the test server using the course 1 detail that
 * `setUp` fetches. It covers how the list of resources to download is built, how an etag mismatch
 * fails a batch download, and how a download of a missing file fails. It also checks that plan
 * info objects can be written with Java serialization. Results of the reactive calls are captured
 * in one-element arrays and polled on the main looper.
 */
package com.echo.workout.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.echo.workout.model.PlanStatusInfo;
import com.echo.workout.model.StarPlanListInfo;
import com.echo.workout.model.WorkoutInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    @Rule public StandInRule server = new StandInRule();

    private final File cache = new File(Environment.getExternalStorageDirectory(), "videos_cache");
    private WorkoutInfo workout;

    @Before
    public void setUp() throws Exception {
        // WorkoutKit.init makes videos_cache once per process; each test has its own storage.
        cache.mkdirs();
        // The course detail is fetched with a plain OkHttp call, so every test starts from the
        // server's JSON rather than from `DataManager`'s own parsing.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("https://api.workout-app.example/course/detailv1?course_id=1").build()).execute()) {
            workout = new Gson().fromJson(response.body().string(), WorkoutInfo.class);
        }
    }

    @Test
    public void theResourceListPutsTheMusicFirstAndLeavesOutRepeatsAndFilesAlreadyIn() throws Exception {
        // An empty file named bpm-3.mp3 in the cache counts as already downloaded, so it must be
        // left out of the list.
        new File(cache, "bpm-3.mp3").createNewFile();
        List<WorkoutInfo.ResourceInfo> resources = WorkoutInfo.getResourceUrls(workout);
        StringBuilder names = new StringBuilder();
        for (WorkoutInfo.ResourceInfo resource : resources) {
            names.append(resource.getUrl().substring(resource.getUrl().lastIndexOf('/') + 1)).append(' ');
        }
        // The background music comes first, an action video that repeats appears once, and
        // bpm-3.mp3 is skipped because it already exists.
        assertEquals("bg-music.mp3 action-1.mp4 bpm-1.mp3 action-3.mp4 ", names.toString());
        assertNull(resources.get(0).getHash());
        // Only the video carries the server's etag as its hash; the music and bpm audio have none.
        assertEquals(server.get().media.etag("action-1.mp4"), resources.get(1).getHash());
        assertNull(resources.get(2).getHash());
        // A non-zero response code makes `getResourceUrls` return null instead of a list.
        workout.setCode(1);
        assertNull(WorkoutInfo.getResourceUrls(workout));
    }

    @Test
    public void theMediaDownloadFailsWhenAVideoDiffersFromItsEtagAndKeepsNothingOfIt() throws Exception {
        // The second action of the first group is given action-1.mp4's etag, so the file
        // downloaded for it cannot match.
        workout.getData().getActions().get(0).getCourseActions().get(1).setHash_code(server.get().media.etag("action-1.mp4"));
        Object[] result = new Object[1];
        DataManager.getInstance().downloadWorkoutMediaResource(workout, cache.getPath())
                .subscribe(file -> { }, error -> result[0] = error, () -> result[0] = "done");
        for (int i = 0; i < 400 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(((Throwable) result[0]).getMessage().startsWith("eTag error"));
        // The file that failed its etag check must be removed rather than left half-kept.
        assertFalse(new File(cache, "action-3.mp4").exists());
    }

    @Test
    public void aDownloadTheServerDoesNotHaveFailsAndKeepsNoFile() throws Exception {
        Object[] result = new Object[1];
        // The server has no gone.mp4, so either callback may fire first; the test accepts only an
        // error.
        DataManager.getInstance().download("https://api.workout-app.example/media/gone.mp4", cache.getPath() + "/gone.mp4", null)
                .subscribe(file -> result[0] = file, error -> result[0] = error);
        for (int i = 0; i < 400 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(result[0] instanceof Throwable);
        assertFalse(new File(cache, "gone.mp4").exists());
    }

    @Test
    public void thePlanListAndAPlanStatusCanBePassedAsSerializable() throws Exception {
        StarPlanListInfo[] plans = new StarPlanListInfo[1];
        DataManager.getInstance().getStarPlanListInfo().subscribe(info -> plans[0] = info);
        for (int i = 0; i < 400 && plans[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        PlanStatusInfo status = new Gson().fromJson("{code:0,data:{has_plan:1,alert:{alert_id:2}}}", PlanStatusInfo.class);
        // `writeObject` throws `NotSerializableException` if any object reachable from its
        // argument is not serializable, so the test passes just by not throwing.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(plans[0]);
        out.writeObject(status);
    }
}
