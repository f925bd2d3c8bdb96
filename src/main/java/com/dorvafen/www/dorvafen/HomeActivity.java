/*
 * Main screen: four bottom tabs, each mapped by its position to a fragment page. A tab click finds
 * the tab's index and showTab hides the other pages and shows or creates the chosen one in one
 * transaction, then marks the tab selected. Pages are hidden rather than removed, so each keeps
 * its state, and they carry tags so the ones restored after a recreate are reused.
 */
package com.dorvafen.www.dorvafen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.discover.DiscoverFragment;
import com.dorvafen.www.dorvafen.home.HomeFragment;
import com.dorvafen.www.dorvafen.quick.QuickOrderFragment;
import com.dorvafen.www.dorvafen.ucenter.UcenterFragment;

/**
 * The main screen: four bottom tabs, each showing its page.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab view ids; a tab's position here is its page index in pages and in createPage.
     */
    private final int[] tabIds = {R.id.tab_home, R.id.tab_discover, R.id.tab_quick, R.id.tab_ucenter};
    private final Fragment[] pages = new Fragment[4];
    /**
     * -1 means no tab shown yet, so the first showTab(0) from initData is never skipped.
     */
    private int current = -1;

    @Override
    public int intiLayout() {
        return R.layout.activity_home;
    }

    @Override
    public void initView() {
        for (int id : tabIds) findViewById(id).setOnClickListener(this);
    }

    @Override
    public void initData() {
        showTab(0);
    }

    /**
     * Index 3 and anything outside 0 to 2 give the user centre page.
     */
    private Fragment createPage(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new DiscoverFragment();
            case 2:
                return new QuickOrderFragment();
            default:
                return new UcenterFragment();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) showTab(i);
        }
    }

    /**
     * Shows the page of the tab, made the first time it is shown, and marks the tab. After a
     * recreate the pages the fragment manager restored are found by their tags and reused.
     */
    public void showTab(int index) {
        if (index == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // The tag is "page" plus the index, matching the tag used on add below, so a page
            // restored by the fragment manager is found instead of being added twice.
            if (pages[i] == null) pages[i] = getSupportFragmentManager().findFragmentByTag("page" + i);
            if (pages[i] != null && i != index) transaction.hide(pages[i]);
        }
        if (pages[index] == null) {
            pages[index] = createPage(index);
            transaction.add(R.id.home_container, pages[index], "page" + index);
        } else {
            transaction.show(pages[index]);
        }
        // commitNow applies the transaction at once, so a following showTab already finds the
        // added page by its tag.
        transaction.commitNow();
        // The selected state marks the chosen tab and clears the other three.
        for (int i = 0; i < tabIds.length; i++) ((TextView) findViewById(tabIds[i])).setSelected(i == index);
        current = index;
    }
}
