/*
 * Hosts four list fragments in a ViewPager under a fixed TabLayout, with the screen title taken
 * from the intent's title extra and the first page from its index extra. initView builds the
 * fragments and their tab names as two parallel lists. FriendsAdapter serves page i as fragment i
 * with title i, so both lists must keep the same order and length.
 */
package com.dorvafen.www.dorvafen.ucenter.friend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/*我的关注功能*/
public class MyFriendsActivity extends BaseActivity {
    private TitleLayout title;
    private TabLayout tabFriendsFragmentTitle;
    private ViewPager vpFriendsFragmentPager;
    private FragmentPagerAdapter fAdapter;
    private List<Fragment> list_fragment;                         //定义要装fragment的列表
    private List<String> list_title;                             //tab名的列表
    private FriendLikeFragment friendLikeFragment;
    private FriendFansFragment friendfansFragment;
    private FriendVistFragment friendVistFragment;
    private FriendTracksFragment friendTracksFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_my_friends;//布局
    }

    @Override
    public void initView() {
        // A missing extra gives page 0. ViewPager keeps the index in range, so 7, for example,
        // opens the last of the four pages.
        int startIndex = getIntent().getIntExtra("index", 0);
        title = findViewById(R.id.title_bar);
        title.setTitle(getIntent().getStringExtra("title"));
        tabFriendsFragmentTitle = findViewById(R.id.tab_friends_title);
        vpFriendsFragmentPager = findViewById(R.id.vp_friends_fragment_pager);

        friendLikeFragment = new FriendLikeFragment();
        friendfansFragment = new FriendFansFragment();
        friendVistFragment = new FriendVistFragment();
        friendTracksFragment = new FriendTracksFragment();

        // The order of additions sets each fragment's page position and must match list_title.
        list_fragment = new ArrayList<>();                       //创建要装fragment的集合
        list_fragment.add(friendLikeFragment);
        list_fragment.add(friendfansFragment);
        list_fragment.add(friendVistFragment);
        list_fragment.add(friendTracksFragment);
        //将名称加载tab名字列表
        list_title = new ArrayList<>();
        list_title.add("关注");
        list_title.add("粉丝");
        list_title.add("来访");
        list_title.add("足迹");
        //设置TabLayout的模式
        tabFriendsFragmentTitle.setTabMode(TabLayout.MODE_FIXED);
        //为TabLayout添加tab名称
        tabFriendsFragmentTitle.addTab(tabFriendsFragmentTitle.newTab().setText(list_title.get(0)));
        tabFriendsFragmentTitle.addTab(tabFriendsFragmentTitle.newTab().setText(list_title.get(1)));
        tabFriendsFragmentTitle.addTab(tabFriendsFragmentTitle.newTab().setText(list_title.get(2)));
        tabFriendsFragmentTitle.addTab(tabFriendsFragmentTitle.newTab().setText(list_title.get(3)));

        //加载PagerAdapter
        fAdapter = new FriendsAdapter(getSupportFragmentManager(), list_fragment, list_title);
        vpFriendsFragmentPager.setAdapter(fAdapter);
        vpFriendsFragmentPager.setCurrentItem(startIndex);//设置当前显示的页面

        // With four pages, a limit of 3 keeps every fragment's view alive whichever page is shown;
        // for example, from page 0, pages 1 to 3 stay created.
        vpFriendsFragmentPager.setOffscreenPageLimit(3);//ViewPager缓存3页
        // The tabs are bound after the current item is set, so the selected tab matches the
        // starting page.
        tabFriendsFragmentTitle.setupWithViewPager(vpFriendsFragmentPager);
        //TabLayout加载viewpager
    }

    //页面索引: 0 关注  1 粉丝  2 来访  3 足迹

    @Override
    public void initData() {

    }

    //TabLayout适配器
    class FriendsAdapter extends FragmentPagerAdapter {
        private List<Fragment> listFragment;
        private List<String> listTitle;

        public FriendsAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> listTitle) {
            super(fm);
            this.listFragment = listFragment;
            this.listTitle = listTitle;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager does not already hold
            // a fragment for the position. It returns the instances built in initView.
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, so a fragment without a matching title would
            // never be shown.
            return listTitle.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For positions 0 to 3 the modulo gives back the same index, for example 2 % 4 = 2.
            return listTitle.get(position % listTitle.size());
        }
    }
}
