/*
 * Lists providers for one skill category in a paged two-column XRecyclerView, with a drop-down
 * filter by gender and top grade. initData reads the skill_id and name extras that actionStart put
 * in, then fetches the filter options and the first page; initView must run first because both use
 * the views it finds. getFilterData's Gender and SkillGrade lists become two FiltrateBean groups
 * in dictList, shown by FlowPopWindow. Confirming copies the selected ids into the submit fields
 * and reloads page 1; page and isRefresh are shared by the loading listener, getOkamiSkillLists
 * and loadFailed.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.TitleLayout;
import com.dorvafen.www.dorvafen.myutils.flowlayoutdemo.bean.FiltrateBean;
import com.dorvafen.www.dorvafen.myutils.flowlayoutdemo.view.FlowPopWindow;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GameTypeActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerView mXRecyclerView;
    private TitleLayout title;
    private TextView order;
    private LinearLayout filterLayout;
    private FlowPopWindow flowPopWindow;
    /**
     * Index 0 is the gender group and index 1 the top-grade group, in the order initParam adds
     * them. onConfirmClick reads them by those indexes.
     */
    private List<FiltrateBean> dictList = new ArrayList<>();
    private TextView filter;
    private ImageView triangle;
    private SkillListsAdapter adapter;
    private EmptyTipView empty_tip;
    private int mSubmitSkillId;
    /**
     * Both start at 0, the id initParam gives each group's leading "all" option, so requests made
     * before any filter is confirmed send the same ids as that option.
     */
    private int mSubmitGender = 0;
    private int mSubmitSkillGradeId = 0;

    /**
     * initData reads both extras back under these same keys.
     */
    public static void actionStart(Context context, int skillId, String name) {
        Intent intent = new Intent(context, GameTypeActivity.class);
        intent.putExtra("skill_id", skillId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        empty_tip = (EmptyTipView) findViewById(R.id.empty_tip);
        title = findViewById(R.id.title);
        order = (TextView) findViewById(R.id.order);
        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        filter = (TextView) findViewById(R.id.filter);
        triangle = (ImageView) findViewById(R.id.triangle);
        order.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        mXRecyclerView = (XRecyclerView) findViewById(R.id.game_recycle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mXRecyclerView.setLayoutManager(gridLayoutManager);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1 and sets isRefresh so the response clears
                // the old items before adding the new page.
                page = 1;
                isRefresh = true;
                getOkamiSkillLists(page);
            }

            @Override
            public void onLoadMore() {
                // The page counter advances before the request; a failed request gives it back.
                page++;
                isRefresh = false;
                getOkamiSkillLists(page);
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        title.setTitle(name);
        // Falls back to skill id 1 when no extra was passed.
        mSubmitSkillId = intent.getIntExtra("skill_id", 1);
        getFilterData();

        // The first load leaves isRefresh at its false default, so its page is appended to the
        // still-empty list.
        page = 1;
        getOkamiSkillLists(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_layout:
                // A new window is built on each tap, but it is handed the same dictList objects
                // whose Children isSelected flags the confirm handler reads afterwards.
                flowPopWindow = new FlowPopWindow(this, dictList);
                flowPopWindow.showAsDropDown(title);
                flowPopWindow.setOnConfirmClickListener(new FlowPopWindow.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // Before the filter options have arrived there is nothing to read.
                        if (dictList.isEmpty()) return;
                        List<FiltrateBean.Children> filtrateBeans = dictList.get(0).getChildren();
                        // Scans every gender option and keeps the id of a selected one. If several
                        // are selected the last wins; if none is, mSubmitGender keeps its previous
                        // value.
                        for (int i = 0; i < filtrateBeans.size(); i++) {
                            FiltrateBean.Children children = filtrateBeans.get(i);
                            if (children.isSelected()) {
                                mSubmitGender = children.getId();
                            }
                        }

                        // The same scan over the top-grade group sets mSubmitSkillGradeId.
                        List<FiltrateBean.Children> filtrateBeans2 = dictList.get(1).getChildren();
                        for (int i = 0; i < filtrateBeans2.size(); i++) {
                            FiltrateBean.Children children = filtrateBeans2.get(i);
                            if (children.isSelected()) {
                                mSubmitSkillGradeId = children.getId();
                            }
                        }

                        //顺便发个请求更新界面数据
                        page = 1;
                        // A confirmed filter reloads from page 1 and replaces the list instead of
                        // appending.
                        isRefresh = true;
                        getOkamiSkillLists(page);
                    }
                });
                break;
            case R.id.order:
                // Tapping order only clears the filter layout's selected state and sends no
                // request.
                filterLayout.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the two filter groups from the lists fetched by getFilterData. Each group starts with
     * an "all" option with id 0 that is selected by default, followed by one option per server
     * item in server order. For example, two genders and three grades give groups of 3 and 4
     * options.
     */
    private void initParam() {
        //第一种
        FiltrateBean filtrateBean = new FiltrateBean();
        filtrateBean.setTypeName("性别");
        List<FiltrateBean.Children> list = new ArrayList<>();
        FiltrateBean.Children allChildren = new FiltrateBean.Children();
        allChildren.setValue("全部");
        allChildren.setId(0);
        allChildren.setSelected(true);
        list.add(allChildren);
        for (int i = 0; i < mGenderList.size(); i++) {
            FiltrateBean.Children cn = new FiltrateBean.Children();
            cn.setValue(mGenderList.get(i).getName());
            // Option ids are the server's gender values, which later go unchanged into the gender
            // query parameter.
            cn.setId(mGenderList.get(i).getGender());
            cn.setSelected(false);
            list.add(cn);
        }
        filtrateBean.setChildren(list);

        //第二种
        FiltrateBean filtrateBean2 = new FiltrateBean();
        filtrateBean2.setTypeName("最高实力");
        List<FiltrateBean.Children> list2 = new ArrayList<>();
        FiltrateBean.Children allChildren2 = new FiltrateBean.Children();
        allChildren2.setValue("全部");
        allChildren2.setId(0);
        allChildren2.setSelected(true);
        list2.add(allChildren2);
        for (int i = 0; i < mSkillGradeList.size(); i++) {
            FiltrateBean.Children c2 = new FiltrateBean.Children();
            c2.setValue(mSkillGradeList.get(i).getName());
            c2.setId(mSkillGradeList.get(i).getSkill_grade_id());
            c2.setSelected(false);
            list2.add(c2);
        }
        filtrateBean2.setChildren(list2);

        // The gender group is added first so it lands at index 0, as onConfirmClick expects.
        dictList.add(filtrateBean);
        dictList.add(filtrateBean2);
    }

    List<Gender> mGenderList = new ArrayList<>();
    List<SkillGrade> mSkillGradeList = new ArrayList<>();
    /**
     * Needs mSubmitSkillId already set, which initData does just before calling this.
     */
    private void getFilterData() {
        Map<String, String> strMap = new HashMap<>();
        strMap.put("skill_id", String.valueOf(mSubmitSkillId));
        HttpUtil.getInstance().getRequest("https://api.playhub.example/v1/okami_skill/map.html", strMap, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String data, int id) {
                super.onResponse(data, id);

                if (TextUtils.isEmpty(data)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject parse = (JsonObject) new JsonParser().parse(data);
                    if (parse.has("error_msg")) {
                        String errorMsg = parse.get("error_msg").getAsString();
                        int errorCode = parse.get("error_code").getAsInt();
                        handleErrorMsg(errorMsg, errorCode);
                    } else {
                        JsonArray gender = parse.get("gender").getAsJsonArray();
                        JsonArray skill_grade = parse.get("skill_grade").getAsJsonArray();
                        Gson gson = new Gson();
                        // On success the two arrays replace the field lists and initParam turns
                        // them into dictList. If the request fails, dictList stays empty and the
                        // confirm handler returns early.
                        mGenderList = gson.fromJson(gender, new TypeToken<ArrayList<Gender>>() {
                        }.getType());
                        mSkillGradeList = gson.fromJson(skill_grade, new TypeToken<ArrayList<SkillGrade>>() {
                        }.getType());

                        initParam();
                    }

                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });


    }

    @Override
    public int intiLayout() {
        return R.layout.activity_game_type;
    }

    /**
     * A gender option from the filter response: name is its label and gender is the id sent back
     * as the gender parameter.
     */
    class Gender {

        private String name;
        private int gender;

        public int getGender() {
            return gender;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A grade option: skill_grade_id becomes the skill_grade_id parameter of later list requests.
     */
    class SkillGrade {

        private String name;
        private int skill_grade_id;

        public int getSkill_grade_id() {
            return skill_grade_id;
        }

        public String getName() {
            return name;
        }
    }

    List<OkamiSkill> mOkamiSkillLists = new ArrayList<>();
    private int page;
    private boolean isRefresh = false;

    /**
     * Sends the current skill id and both filter ids with the requested page. The parameter only
     * feeds the query; page bookkeeping stays on the field.
     */
    private void getOkamiSkillLists(final int page) {
        Map<String, String> strMap = new HashMap<>();
        strMap.put("page", String.valueOf(page));
        strMap.put("skill_id", String.valueOf(mSubmitSkillId));
        strMap.put("gender", String.valueOf(mSubmitGender));
        strMap.put("skill_grade_id", String.valueOf(mSubmitSkillGradeId));
        HttpUtil.getInstance().getRequest("https://api.playhub.example/v1/okami_skill/lists.html", strMap, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Network errors also go through loadFailed, so the indicator stops and a failed
                // load-more hands its page number back.
                loadFailed();
            }

            @Override
            public void onResponse(String data, int id) {
                super.onResponse(data, id);

                if (TextUtils.isEmpty(data)) {
                    // Every failure path calls loadFailed before reporting, for the same reason as
                    // in onError.
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject parse = (JsonObject) new JsonParser().parse(data);
                    if (parse.has("error_msg")) {
                        loadFailed();
                        String errorMsg = parse.get("error_msg").getAsString();
                        int errorCode = parse.get("error_code").getAsInt();
                        handleErrorMsg(errorMsg, errorCode);
                    } else {

                        JsonArray okami_skill_lists = parse.get("okami_skill_lists").getAsJsonArray();
                        Gson gson = new Gson();
                        List<OkamiSkill> pageList = gson.fromJson(okami_skill_lists, new TypeToken<ArrayList<OkamiSkill>>() {
                        }.getType());

                        // On refresh the new page replaces the old items; otherwise it is
                        // appended. With 10 items shown, a load-more returning 10 gives 20, while
                        // a refresh returning 10 leaves 10.
                        if (isRefresh) {
                            mOkamiSkillLists.clear();
                        }
                        mOkamiSkillLists.addAll(pageList);

                        // The tip depends on the combined list, so an empty later page leaves the
                        // earlier items visible and the tip hidden.
                        if (mOkamiSkillLists.isEmpty()) {
                            empty_tip.setVisibility(View.VISIBLE);
                        } else {
                            empty_tip.setVisibility(View.GONE);
                        }
                        // The adapter is built once over mOkamiSkillLists itself. Later clear and
                        // addAll calls on that same list show up after notifyDataSetChanged.
                        // Both branches stop XRecyclerView's refresh or load-more indicator.
                        if (adapter == null) {
                            adapter = new SkillListsAdapter(mOkamiSkillLists, GameTypeActivity.this);
                            mXRecyclerView.setAdapter(adapter);
                            mXRecyclerView.refreshComplete();
                        } else {
                            mXRecyclerView.refreshComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    loadFailed();
                    toastShort(e.getMessage());
                }
            }
        });


    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        mXRecyclerView.refreshComplete();
        if(!isRefresh)
            page--;
    }

    /**
     * One provider offer as Gson reads it from okami_skill_lists. Fields are filled by matching
     * JSON key names and are read only through these getters.
     */
    class OkamiSkill {

        private int okami_skill_id;
        private int price;
        private String receipts_text;
        private String price_unit;
        private String price_type;
        private String nickname;
        private String image;

        public int getOkami_skill_id() {
            return okami_skill_id;
        }

        public int getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReceipts_text() {
            return receipts_text;
        }

        public String getPrice_unit() {
            return price_unit;
        }

        public String getPrice_type() {
            return price_type;
        }
    }


}
