/*
 * Drives the training feedback form end to end against the local test server started by the
 * `server` rule. It fills the form, attaches a photo, submits, and then reads back what the server
 * recorded. `open` builds and resumes the activity. `pickPhoto` relays the photo picker's result
 * into the form. `drag` sets a seek bar the way a finished touch would. `waitFor` polls the main
 * looper until an asynchronous step has landed. The second test stops the server to check that a
 * failed submit keeps the form open, and that Back asks for confirmation before it closes the
 * form.
 */
package com.echo.workout.activity.workout.train;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.activity.PickImageActivity;
import com.echo.workout.third.UpLoadImageHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class TrainFeedbackActivityTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void theFeedbackIsSentWithItsPhotoAndFillsTheFormNextTime() throws Exception {
        // The upload helper singleton is set up before the form opens, because submitting uploads
        // the attached photo.
        UpLoadImageHelper.getInstance(RuntimeEnvironment.getApplication()).init();
        Activity form = open("Squat, Push-up");
        // Passing "Squat, Push-up" as the too-hard actions prefills the text with that list
        // followed by " were too hard for me.".
        assertEquals("Squat, Push-up were too hard for me.", text(form, R.id.feedbackEditText));
        drag(form, R.id.proSeekBar, 50);
        drag(form, R.id.subSeekBar, 100);
        // Clicking the sign row starts the picker for a result, which `pickPhoto` then takes up.
        form.findViewById(R.id.signRelativeLayout).performClick();
        String photo = pickPhoto(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.deleteImageView).getVisibility());

        shadowOf(form).clickMenuItem(R.id.submit);
        // Submitting before an intensity is chosen only shows the select_intensity toast, so the
        // form must stay open for the next step.
        assertEquals(form.getString(R.string.select_intensity), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.intensityLevel_1_RadioButton).performClick();
        shadowOf(form).clickMenuItem(R.id.submit);
        // The submit runs off the main thread, so the test polls until the form finishes instead
        // of asserting at once.
        waitFor(form::isFinishing);
        String today = LocalDate.now().toString();
        // The server keys recorded feedback by today's ISO date, and the private `feedback` field
        // is read through reflection.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) field(server.get().workout, "feedback")).get(today);
        // The expected map ties the first intensity button to training_intensity 2, seek bar
        // progress 50 to warm_heart 100, and progress 100 to finished_heart 150.
        assertEquals("{training_intensity=2, workout_tweet=Squat, Push-up were too hard for me., warm_heart=100, finished_heart=150}", sent.toString());
        // Signs are also grouped by date, and the first recorded sign for today sits under key 0.
        Map<?, ?> sign = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) field(server.get().workout, "signs")).get(today)).get(0);
        String url = (String) sign.get("image_url");
        assertTrue(url.startsWith("http://uploads.example/"));
        // The uploaded file is looked up by the last path segment of its URL and must match the
        // picker's output byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), server.get().media.file(url.substring(url.lastIndexOf('/') + 1)));

        // A null extra opens the form with no too-hard actions, so any text it shows must come
        // from the saved earlier feedback.
        Activity again = open(null);
        // The earlier answer loads asynchronously, so the test waits until the radio group has a
        // checked button; -1 means none is checked.
        waitFor(() -> ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId() != -1);
        assertEquals(R.id.intensityLevel_1_RadioButton, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals("Squat, Push-up were too hard for me.", text(again, R.id.feedbackEditText));
        assertEquals(View.GONE, again.findViewById(R.id.sweatImageLayout).getVisibility());
    }

    @Test
    public void aFailedSubmitIsShownAndBackAsksFirst() throws Exception {
        Activity form = open(null);
        form.findViewById(R.id.intensityLevel_0_RadioButton).performClick();
        // Stopping the server makes the submit fail on the network, which is the path this test
        // needs.
        StandIn.stop();
        shadowOf(form).clickMenuItem(R.id.submit);
        // `String.valueOf` turns a missing toast into the text "null", so the check never throws
        // before any toast has appeared.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(form.getString(R.string.error_trian_feedback)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.error_trian_feedback)));
        assertFalse(form.isFinishing());

        form.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the question and keeps the form, and the positive button
        // on a second Back finishes it.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(form.isFinishing());
        form.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(form.isFinishing());
    }

    /**
     * `setup()` takes the activity through create, start and resume, so its views and menu can be
     * used right away.
     */
    private static Activity open(String tooHardActions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainFeedbackActivity_.class)
                .putExtra(TrainFeedbackActivity_.TOO_HARD_ACTIONS_EXTRA, tooHardActions);
        return Robolectric.buildActivity(TrainFeedbackActivity_.class, intent).setup().get();
    }

    /** Runs the picker the form opens on a photo from the gallery and hands its answer back. */
    private static String pickPhoto(Activity form) throws Exception {
        // This is the request the form started when its sign row was clicked, and its intent is
        // reused both to launch the picker and to address the reply.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PickImageActivity.class, request.intent).setup().get();
        // A 40 by 40 PNG is written into the picker's cache directory so that a real file can be
        // handed back as the gallery choice.
        File photo = new File(picker.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This answers the picker's own gallery request with the file URI, as if the user had
        // picked that photo.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent answer = shadowOf(picker).getResultIntent();
        // The picker's result code and intent are passed back to the form under the form's
        // original request.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), answer);
        // The path under labeledImagePath is the file the picker produced, which the first test
        // compares with the upload.
        return answer.getStringExtra("labeledImagePath");
    }

    private static void drag(Activity form, int id, int progress) {
        SeekBar bar = form.findViewById(id);
        bar.setProgress(progress);
        // `setProgress` alone does not end a drag, so the listener's `onStopTrackingTouch` is
        // called to run what the form does when the finger lifts.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // `getDeclaredField` only sees fields declared on the exact runtime class, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 400 rounds of 25 ms, about 10 seconds. It returns quietly on
        // timeout, so the assertion that follows reports the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
