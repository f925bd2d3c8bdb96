/*
 * Starting the all-game-types screen lists the server's three types, and tapping one type's image
 * opens GameTypeActivity with that type's skill_id and name as extras.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvafen.www.dorvafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllGameTypeTest {

    @Test
    public void listsEveryTypeAndOpensOne() {
        // The server is obtained but not kept, since this test reads nothing from its tables.
        server();
        loginAs(2);
        AllGameTypeActivity all = start(AllGameTypeActivity.class);
        RecyclerView grid = all.findViewById(R.id.game_type_recycle);
        waitFor(() -> Views.text(grid, "绝地求生") != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        ((ViewGroup) Views.text(grid, "绝地求生").getParent()).findViewById(R.id.r_game_img).performClick();
        Intent intent = waitForStart(all);
        assertEquals(GameTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("skill_id", 0));
        assertEquals("绝地求生", intent.getStringExtra("name"));
    }
}
