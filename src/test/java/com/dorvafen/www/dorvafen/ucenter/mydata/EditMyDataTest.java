package com.dorvafen.www.dorvafen.ucenter.mydata;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditMyDataTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    private EditMyDataActivity open(int userId) {
        loginAs(userId);
        EditMyDataActivity edit = start(EditMyDataActivity.class);
        waitFor(() -> !text(edit, R.id.edit_name).isEmpty());
        return edit;
    }

    /** Taps the row, starts the editor it asks for and answers with the editor's result once it is saved. */
    private void edit(EditMyDataActivity edit, int row, java.util.function.Consumer<Activity> change) {
        click(edit, row);
        Intent started = waitForStart(edit);
        Activity editor = start(started);
        change.accept(editor);
        click(editor, R.id.submit);
        waitFor(editor::isFinishing);
        shadowOf(edit).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theEditorsSaveAndTheProfileAndHomepageShowTheNewValues() {
        EditMyDataActivity edit = open(2);
        assertEquals("阿杰", text(edit, R.id.edit_name));
        assertEquals("男", text(edit, R.id.sex_text));
        assertEquals("24", text(edit, R.id.age_text));

        edit(edit, R.id.edit_nickname, editor -> type(editor, R.id.input_name, "小杰"));
        assertEquals("小杰", text(edit, R.id.edit_name));
        edit(edit, R.id.edit_sex, editor -> click(editor, R.id.girl_layout));
        assertEquals("女", text(edit, R.id.sex_text));
        edit(edit, R.id.edit_signature, editor -> type(editor, R.id.input_signature, "今晚上分"));
        assertEquals("今晚上分", text(edit, R.id.signature));
        int age = Period.between(LocalDate.of(2000, 7, 30), LocalDate.now()).getYears();
        edit(edit, R.id.edit_age, editor -> {
            click(editor, R.id.edit_age);
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((DatePicker) find(picker, DatePicker.class)).updateDate(2000, 6, 30);
            findText(picker, "确定").performClick();
            assertEquals(String.valueOf(age), text(editor, R.id.age_text));
        });
        assertEquals(String.valueOf(age), text(edit, R.id.age_text));

        JsonObject user = server.db.user(2);
        assertEquals("小杰", user.get("nickname").getAsString());
        assertEquals(2, user.get("gender").getAsInt());
        assertEquals("今晚上分", user.get("per_sign").getAsString());
        assertEquals("2000-07-30", user.get("birthday").getAsString());
        UserHomepageActivity page = start(new Intent(context(), UserHomepageActivity.class).putExtra("user_id", 2));
        waitFor(() -> !text(page, R.id.zl_id).isEmpty());
        assertEquals("小杰", text(page, R.id.zl_name));
        assertEquals(String.valueOf(age), text(page, R.id.sex_age));
        assertEquals("狮子座", text(page, R.id.zl_xz));
    }

    @Test
    public void emptyFieldsAndACompanionsGenderAreRefused() {
        EditMyDataActivity edit = open(1);
        click(edit, R.id.edit_sex);
        waitForToast("认证大神不能修改性别");
        assertNull(shadowOf(edit).getNextStartedActivity());

        click(edit, R.id.edit_nickname);
        Activity nickname = start(waitForStart(edit));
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
        click(age, R.id.submit);
        waitForToast("未做任何修改");
        assertEquals("小鹿", server.db.user(1).get("nickname").getAsString());
        assertEquals("一起开黑吧", server.db.user(1).get("per_sign").getAsString());
    }
}
