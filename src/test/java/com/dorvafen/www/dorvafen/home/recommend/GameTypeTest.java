/*
 * Tests of GameTypeActivity, which lists the companions of one game type with gender and grade
 * filters from a popup, an empty state, paging and behaviour after a failed open. setUp fetches
 * the server and logs in as user 2. open() starts the screen and stores the screen and list fields
 * that filter() and the assertions use, so open must run first in each test.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {
    private StubServer server;
    private GameTypeActivity screen;
    private XRecyclerView list;

    @Before
    public void setUp() {
        server = server();
        loginAs(2);
    }

    private void open(int skillId, String name) {
        Intent intent = new Intent(context(), GameTypeActivity.class).putExtra("skill_id", skillId).putExtra("name", name);
        screen = start(intent);
        list = screen.findViewById(R.id.game_recycle);
    }

    /** Opens the filter, picks the chips with these labels and confirms. */
    private void filter(String... picks) {
        // A one-element array carries the popup out of the polling lambda.
        PopupWindow[] shown = new PopupWindow[1];
        // The options come with the map.html answer: until it is in, the popup is empty.
        waitFor(() -> {
            // Each attempt opens the filter and checks the latest popup for the first label.
            // Without it the popup is dismissed before the next try, so no stale popup stays open.
            click(screen, R.id.filter_layout);
            shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (Views.text(shown[0].getContentView(), picks[0]) != null) return true;
            shown[0].dismiss();
            return false;
        });
        PopupWindow popup = shown[0];
        assertTrue(popup.isShowing());
        // Every label is clicked, then confirm must close the popup.
        for (String pick : picks) Views.text(popup.getContentView(), pick).performClick();
        popup.getContentView().findViewById(R.id.rec_flow_confirm).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void listsTheCompanionsOfATypeAndFiltersThemByGender() {
        open(1, "王者荣耀");
        waitFor(() -> Views.text(list, "小鹿") != null && Views.text(list, "大熊") != null);
        assertEquals("王者荣耀", Views.text(screen.getWindow().getDecorView(), "王者荣耀").getText().toString());
        // The price shows as "20" in a row of the list.
        assertNotNull(Views.text(list, "20"));

        // Filtering by gender removes 小鹿 and keeps 大熊.
        filter("男");
        waitFor(() -> Views.text(list, "小鹿") == null);
        assertNotNull(Views.text(list, "大熊"));

        ((View) Views.text(list, "大熊").getParent()).performClick();
        Intent intent = waitForStart(screen);
        assertEquals(OkamiSkillHpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("okami_skill_id", 0));
    }

    @Test
    public void gradeFilterEmptyListAndPaging() {
        open(1, "王者荣耀");
        waitFor(() -> Views.text(list, "大熊") != null);
        // The grade filter keeps 小鹿 and drops 大熊.
        filter("王者");
        waitFor(() -> Views.text(list, "大熊") == null);
        assertNotNull(Views.text(list, "小鹿"));
        // The list comes back empty, while 男 alone shows 大熊 in the test above, so the grade pick
        // stays selected when the filter is opened again.
        filter("男");
        waitFor(() -> screen.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);

        // Eleven more companions of 英雄联盟: the first page holds ten, load-more appends the rest.
        for (int i = 0; i < 11; i++) {
            // Copies of offer 2 without their id are inserted as new offers, making twelve for
            // that type.
            JsonObject offer = server.db.find("okami_skills", "okami_skill_id", 2).deepCopy();
            offer.remove("okami_skill_id");
            server.db.insert("okami_skills", "okami_skill_id", offer);
        }
        open(2, "英雄联盟");
        // (the list's adapter adds the refresh header and the load-more footer)
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 + 2);
        // Scrolling far past the end triggers load-more, which brings the count from 10 to 12 rows
        // plus the header and footer.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12 + 2);
    }

    @Test
    public void aFailedOpenKeepsTheFilterAndTheListWorking() {
        for (int i = 0; i < 11; i++) {
            JsonObject offer = server.db.find("okami_skills", "okami_skill_id", 2).deepCopy();
            offer.remove("okami_skill_id");
            server.db.insert("okami_skills", "okami_skill_id", offer);
        }
        // The screen opens offline, so neither the list nor the filter options arrive.
        offline(() -> open(2, "英雄联盟"));
        // without the filter's options, confirming the empty filter changes nothing
        click(screen, R.id.filter_layout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rec_flow_confirm).performClick();
        assertFalse(popup.isShowing());

        // a pull loads the first page; a failed load-more is asked again; a failed pull stops no later one
        list.refresh();
        loadsAgainAfterFailures(list);
    }
}
