/*
 * Walks a player through applying to offer a game skill and then editing it, against the stub
 * backend as user 2. It chooses a skill type, sets the rank on a wheel, and uploads two pictures
 * through gallery results. It also records a voice clip in RecordAudioDialogFragment, which is
 * uploaded when confirmed, and fills in an introduction before submitting. The stored okami_skills
 * row is then reopened from the order settings list and changed. Other tests check that cancelling
 * or clearing a recording leaves no voice, and that the example button does nothing until the
 * skill info has loaded.
 */
package com.dorvafen.www.dorvafen.ucenter.applyin;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.WheelView;
import com.dorvafen.www.dorvafen.myutils.soundrecorder.RecordAudioDialogFragment;
import com.dorvafen.www.dorvafen.ucenter.okamiorderset.GetOrderSettingActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillApplyTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
        // Recording audio needs this permission granted before the recorder is opened.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        loginAs(2);
    }

    /**
     * Builds the form's Intent directly. The first test shows that the type list starts
     * applications with type 2, and the order settings list opens edits with type 1.
     */
    private SkillResistThreeActivity form(int id, int type) {
        Intent intent = new Intent(context(), SkillResistThreeActivity.class)
                .putExtra("skill_id", id).putExtra("title", "王者荣耀").putExtra("type", type);
        return start(intent);
    }

    /** Picks a picture in the gallery the row opens, and waits for its upload. */
    private void pick(Activity screen, int row) throws IOException {
        // An 8×8 PNG in the cache directory stands in for the gallery pick.
        File file = new File(context().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(screen, row);
        // Reset after the click so the upload's toast is the only one waitForToast can match.
        ShadowToast.reset();
        // Answer the gallery request the row started, returning the file's URI with RESULT_OK.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitForToast("上传成功");
    }

    /** Opens the recorder, records for the given seconds, and answers the dialog's view. */
    private View record(SkillResistThreeActivity screen, int seconds) {
        click(screen, R.id.add_my_voice);
        // Idle so the dialog fragment is committed and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment recorder = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(RecordAudioDialogFragment.class.getSimpleName());
        View dialog = recorder.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.set_record_button).performClick();
        // Recording runs between the two clicks, so seconds sets the clip length; 3 seconds here
        // is later stored as elpased 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        dialog.findViewById(R.id.set_record_button).performClick();
        return dialog;
    }

    @Test
    public void applyThenEditTheSkillUnderOrderSettings() throws IOException {
        SkillResistTwoActivity types = start(SkillResistTwoActivity.class);
        RecyclerView typeList = types.findViewById(R.id.set_skill_list);
        // Wait for the adapter and all three type rows before clicking the first one.
        waitFor(() -> typeList.getAdapter() != null && typeList.getChildCount() == 3);
        typeList.getChildAt(0).performClick();
        Intent applying = shadowOf(types).getNextStartedActivity();
        assertEquals(1, applying.getIntExtra("skill_id", 0));
        assertEquals(2, applying.getIntExtra("type", 0));
        SkillResistThreeActivity apply = start(applying);
        waitFor(() -> "钻石".equals(text(apply, R.id.my_level)));
        click(apply, R.id.submit_but);
        // Submitting with no pictures, voice or introduction yet is refused as incomplete.
        waitForToast("数据不完整");

        click(apply, R.id.my_best_level);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.state_dialog)).setSeletion(1);
        picker.findViewById(R.id.ok).performClick();
        assertEquals("星耀", text(apply, R.id.my_level));

        pick(apply, R.id.upload_image);
        pick(apply, R.id.intelligence_content);
        // Reset so the recording's upload toast is not confused with the two picture uploads.
        ShadowToast.reset();
        record(apply, 3).findViewById(R.id.set_record_ok).performClick();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.voice_linearLayout).getVisibility());
        waitForToast("上传成功");
        type(apply, R.id.add_introduce_in, "带你上分");
        click(apply, R.id.submit_but);
        waitForToast("申请成功");
        assertTrue(apply.isFinishing());

        JsonObject offer = server.db.where("okami_skills", row -> row.get("user_id").getAsInt() == 2).get(0);
        assertEquals("星耀", offer.get("game_level").getAsString());
        assertEquals(3, offer.get("elpased").getAsInt());
        // The voice is stored as a URL under the stub server's uploads path.
        assertTrue(offer.get("audio").getAsString().startsWith(server.url() + "/uploads/"));

        GetOrderSettingActivity settings = start(GetOrderSettingActivity.class);
        RecyclerView list = settings.findViewById(R.id.set_skill_list);
        // The list shows the one skill just applied for.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("type", 0));
        SkillResistThreeActivity change = start(edit);
        waitFor(() -> "带你上分".equals(text(change, R.id.add_introduce_in)));
        assertEquals("星耀", text(change, R.id.my_level));
        assertEquals(View.VISIBLE, change.findViewById(R.id.voice_linearLayout).getVisibility());
        type(change, R.id.add_introduce_in, "五排也行");
        click(change, R.id.submit_but);
        waitForToast("修改成功");
        // Starting the same edit Intent again reloads from the server, so the changed introduction
        // must come back.
        SkillResistThreeActivity again = start(edit);
        waitFor(() -> "五排也行".equals(text(again, R.id.add_introduce_in)));
    }

    @Test
    public void recorderCancelAndClearLeaveNoVoice() {
        SkillResistThreeActivity apply = form(1, 2);
        View dialog = record(apply, 2);
        dialog.findViewById(R.id.set_record_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.add_my_voice).getVisibility());
        // Cancelling discards the clip before any upload, so the stub has received no files.
        assertEquals(0, server.db.uploads.size());

        record(apply, 2).findViewById(R.id.set_record_ok).performClick();
        waitForToast("上传成功");
        click(apply, R.id.clear_record);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.add_my_voice).getVisibility());
        // Clearing an uploaded clip hides the voice row and shows the add button again.
        assertEquals(View.GONE, apply.findViewById(R.id.voice_linearLayout).getVisibility());
    }

    @Test
    public void theExampleWaitsForTheSkillInfo() {
        // A one-element array lets the lambda hand back the activity it creates.
        SkillResistThreeActivity[] apply = new SkillResistThreeActivity[1];
        offline(() -> apply[0] = form(1, 2));
        click(apply[0], R.id.show_ex);
        // With the skill info never loaded, the example dialog does not open.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
