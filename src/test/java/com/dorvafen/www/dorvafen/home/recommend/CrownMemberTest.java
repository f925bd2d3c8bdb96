/*
 * The crown member screen, started with FLAG_ACTIVITY_NEW_TASK as the user centre starts it, shows
 * its title text somewhere in its window.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorvafen.www.dorvafen.ucenter.crown.CrownMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrownMemberTest {

    @Test
    public void showsTheCrownPage() {
        // Started as the user centre starts it.
        CrownMemberActivity crown = start(new Intent(context(), CrownMemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The text is searched across the whole decor view, not one list.
        assertNotNull(Views.text(crown.getWindow().getDecorView(), "皇冠会员"));
    }
}
