/*
 * Robolectric tests of the profile edit screen and the editor screens it opens. open logs in and
 * waits until the nickname has loaded from the server, since rows tapped before then start no
 * editor. Robolectric only records the activities a screen starts, so edit starts the recorded
 * editor by hand, changes and submits it, then hands the editor's result back with receiveResult;
 * pick does the same for the picture picker with a real JPEG file. Each test then checks both the
 * screen and the user's row in the server's db.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;

import backend.StubServer;

/**
 * Native graphics, so the bitmap drawn in pick is compressed into real JPEG bytes for the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMyDataTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * The nickname text stays empty until the profile arrives; the last test shows that rows
     * tapped before then start nothing.
     */
    private EditMyDataActivity open(int userId) {
        loginAs(userId);
        EditMyDataActivity edit = start(EditMyDataActivity.class);
        waitFor(() -> !text(edit, R.id.edit_name).isEmpty());
        return edit;
    }

    /** Taps the row, starts the editor it asks for and answers with the editor's result once it is saved. */
    private void edit(EditMyDataActivity edit, int row, java.util.function.Consumer<Activity> change) {
        // The row starts its editor, whose intent is only recorded, not run.
        click(edit, row);
        Intent started = waitForStart(edit);
        Activity editor = start(started);
        change.accept(editor);
        click(editor, R.id.submit);
        // The editor finishes once its change is saved; only then are its result code and result
        // intent final.
        waitFor(editor::isFinishing);
        // Delivers the editor's result to the edit screen as the reply to the very intent it
        // started, after which the tests read the updated row text.
        shadowOf(edit).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Depth-first search returning the first view, the given one included, that passes the test,
     * or null when none does; used on dialog views, which the test reaches without ids.
     */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theEditorsSaveAndTheProfileAndHomepageShowTheNewValues() {
        // User 2's seeded profile is checked first, so each later assertion shows a real change.
        EditMyDataActivity edit = open(2);
        assertEquals("阿杰", text(edit, R.id.edit_name));
        assertEquals("男", text(edit, R.id.sex_text));
        assertEquals("24", text(edit, R.id.age_text));

        edit(edit, R.id.edit_nickname, editor -> type(editor, R.id.input_name, "小杰"));
        assertEquals("小杰", text(edit, R.id.edit_name));
        // Choosing the girl row changes the sex text, and the server stores gender 2.
        edit(edit, R.id.edit_sex, editor -> click(editor, R.id.girl_layout));
        assertEquals("女", text(edit, R.id.sex_text));
        edit(edit, R.id.edit_signature, editor -> type(editor, R.id.input_signature, "今晚上分"));
        assertEquals("今晚上分", text(edit, R.id.signature));
        // The expected age is whole years from the birthday set below to today's date, so it stays
        // right on whatever day the test runs.
        int age = Period.between(LocalDate.of(2000, 7, 30), LocalDate.now()).getYears();
        edit(edit, R.id.edit_age, editor -> {
            click(editor, R.id.edit_age);
            // DatePicker months count from zero, so the month 6 set below is the 07 later found in
            // the stored birthday.
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((DatePicker) find(picker, v -> v instanceof DatePicker)).updateDate(2000, 6, 30);
            // The dialog's confirm button is found by its text; the editor then shows the new age
            // before it is submitted.
            find(picker, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("确定")).performClick();
            assertEquals(String.valueOf(age), text(editor, R.id.age_text));
        });
        assertEquals(String.valueOf(age), text(edit, R.id.age_text));

        // All four edits reached the server: nickname, gender, signature and the birthday in
        // year-month-day form.
        JsonObject user = server.db.user(2);
        assertEquals("小杰", user.get("nickname").getAsString());
        assertEquals(2, user.get("gender").getAsInt());
        assertEquals("今晚上分", user.get("per_sign").getAsString());
        assertEquals("2000-07-30", user.get("birthday").getAsString());
        // The homepage reads the same saved profile, so it shows the new name, the new age and the
        // sign text for the new birthday.
        UserHomepageActivity page = start(new Intent(context(), UserHomepageActivity.class).putExtra("user_id", 2));
        waitFor(() -> !text(page, R.id.zl_id).isEmpty());
        assertEquals("小杰", text(page, R.id.zl_name));
        assertEquals(String.valueOf(age), text(page, R.id.sex_age));
        assertEquals("狮子座", text(page, R.id.zl_xz));
    }

    /** Answers the picker the tap started with one picture, and waits until its upload is answered. */
    private void pick(EditMyDataActivity edit, View tap) throws Exception {
        // Toasts from earlier picks are cleared first, since every pick waits for the same success
        // text.
        ShadowToast.reset();
        tap.performClick();
        Intent picker = waitForStart(edit);
        // An 8 by 8 JPEG is written to a temp file so the upload has a real picture to send.
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia(file.getPath(), "image/jpeg");
        // The path and the compressed path name the same file, so either one the screen reads
        // points at the picture.
        media.setCompressPath(file.getPath());
        media.setCompressed(true);
        ArrayList<LocalMedia> picked = new ArrayList<>(Collections.singletonList(media));
        // The picker's answer carries the list of picked media under the selection extra.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        waitForToast("上传成功");
    }

    private View tile(EditMyDataActivity edit, int position, int part) {
        RecyclerView grid = edit.findViewById(R.id.recyclerView);
        // Measuring with 0, an unspecified spec, and laying out at 1000 by 1000 makes the grid
        // create its tiles so getChildAt finds them.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid.getChildAt(position).findViewById(part);
    }

    private JsonArray album(int userId) {
        return server.db.user(userId).getAsJsonArray("album");
    }

    @Test
    public void theAvatarAndAlbumPicturesAreUploadedAndDeleted() throws Exception {
        EditMyDataActivity edit = open(2);
        pick(edit, edit.findViewById(R.id.edit_avatar));
        assertTrue(server.db.user(2).get("avatar").getAsString().contains("/uploads/"));

        // The add tile sits after the pictures: at position 0 with none, then at position 1 once
        // the first picture is in.
        pick(edit, tile(edit, 0, R.id.w_add));
        pick(edit, tile(edit, 1, R.id.w_add));
        assertEquals(2, album(2).size());
        // The second picture's id, which the delete of the first tile below must leave in the
        // album.
        int kept = album(2).get(1).getAsJsonObject().get("id").getAsInt();
        // After these uploads the server's profile_status for user 2 is 1.
        assertEquals(1, server.db.user(2).get("profile_status").getAsInt());

        tile(edit, 0, R.id.w_delete).performClick();
        waitFor(() -> album(2).size() == 1);
        assertEquals(kept, album(2).get(0).getAsJsonObject().get("id").getAsInt());
        // Two tiles remain: the one picture left and the add tile.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void emptyFieldsAndACompanionsGenderAreRefused() {
        // User 1's gender may not be changed: the tap gives a refusal toast and starts no editor.
        EditMyDataActivity edit = open(1);
        click(edit, R.id.edit_sex);
        waitForToast("认证大神不能修改性别");
        assertNull(shadowOf(edit).getNextStartedActivity());

        click(edit, R.id.edit_nickname);
        Activity nickname = start(waitForStart(edit));
        // Clearing the name and submitting is refused with the 请输入昵称 toast.
        click(nickname, R.id.clear_icon);
        click(nickname, R.id.submit);
        waitForToast("请输入昵称");
        click(edit, R.id.edit_signature);
        Activity signature = start(waitForStart(edit));
        type(signature, R.id.input_signature, "");
        click(signature, R.id.submit);
        waitForToast("请输入签名");
        click(edit, R.id.edit_age);
        Activity age = start(waitForStart(edit));
        // Submitting the age editor without changing the date gives the 未做任何修改 toast instead of a
        // save.
        click(age, R.id.submit);
        waitForToast("未做任何修改");
        // None of the refused submits reached the server, so user 1 keeps the seeded nickname and
        // signature.
        assertEquals("小鹿", server.db.user(1).get("nickname").getAsString());
        assertEquals("一起开黑吧", server.db.user(1).get("per_sign").getAsString());
    }

    @Test
    public void theRowsWaitForTheProfile() {
        loginAs(2);
        // A one-element array lets the lambda passed to offline hand back the activity it starts.
        EditMyDataActivity[] edit = new EditMyDataActivity[1];
        // Started offline, so the profile never loads.
        offline(() -> edit[0] = start(EditMyDataActivity.class));
        for (int row : new int[]{R.id.edit_nickname, R.id.edit_sex, R.id.edit_age, R.id.edit_signature}) {
            click(edit[0], row);
        }
        // getNextStartedActivity is null, so none of the four taps started an editor.
        assertNull(shadowOf(edit[0]).getNextStartedActivity());
    }
}
