/*
 * Runs a user search screen. The keyboard's search action or a tap on a history entry hides the
 * history panel and asks the server for page 1 of matches. Pull-to-refresh and load-more repeat
 * the request for the last submitted term, with the page reset or advanced. The shared fields page
 * and isRefresh must be set before each setData call: the asynchronous callback reads isRefresh to
 * decide whether to replace or append results, and loadFailed reads it to roll the page back.
 * History is read from SharedPreferences in initData and kept in mreadHistory, which writeHistory
 * edits in place.
 */
package com.dorvafen.www.dorvafen.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.SharedPreferencesUtil;
import com.dorvafen.www.dorvafen.myutils.commonutils.KeyBoardUtils;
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

/**
 * Search screen: keeps up to 10 recent terms in one SharedPreferences string, each followed by
 * a line break (the one-line search box types none), and shows paged results for the current term.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, HistorySearchAdapter.OnItemClickListener {

    private EditText etSearch;
    private TextView cancel;
    private LinearLayout clearHistory;
    private RecyclerView hRecycle;
    private HistorySearchAdapter mHistorySearchAdapter;
    private LinearLayout searchHistoryLayout;
    private ResultListAdapter mResultListAdapter;
    private XRecyclerView mXRecyclerView;
    private EmptyTipView empty_tip;

    /**
     * Once the result adapter exists it holds this list, so clearing or extending it and then
     * notifying is how results change on screen.
     */
    List<SearchData>mSearchDataList=new ArrayList<>();
    private String mSearchText;
    /**
     * Page last requested: set to 1 for a new search or refresh, raised by load-more, and lowered
     * again by loadFailed if that load-more fails.
     */
    private int page;
    /**
     * Read by the asynchronous callback when the answer arrives, not when the request is sent, so
     * the value at that moment decides whether the response replaces or extends the list.
     */
    private boolean isRefresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Other editor actions return false so the widget handles them; the search action
                // is consumed even when the trimmed text is empty, in which case nothing is
                // requested.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    //搜索功能
                    KeyBoardUtils.closeKeybord(etSearch, SearchActivity.this);

                    // mSearchText changes only here and on a history tap, so later refreshes and
                    // load-mores repeat the last submitted term even if the box has since been
                    // edited.
                    mSearchText = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(mSearchText)) {
                        writeHistory(mSearchText);
                        searchHistoryLayout.setVisibility(View.GONE);
                        isRefresh=true;
                        page=1;
                        setData(page);
                    }
                    return true;
                }
                return false;
            }
        });
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        clearHistory = (LinearLayout) findViewById(R.id.clear_history);
        clearHistory.setOnClickListener(this);
        searchHistoryLayout = (LinearLayout) findViewById(R.id.history_contain);
        hRecycle = (RecyclerView) findViewById(R.id.history_search_recycle);
        hRecycle.setLayoutManager(new LinearLayoutManager(this));

        empty_tip = (EmptyTipView) findViewById(R.id.empty_tip);


        mXRecyclerView = (XRecyclerView) findViewById(R.id.search_result_list);
        final LinearLayoutManager manager = new LinearLayoutManager(this);

        mXRecyclerView.setLayoutManager(manager);

        // Both callbacks reuse mSearchText; for example after pages 1 and 2 a load-more asks for
        // page 3, while a pull resets to page 1 and the list is cleared when its answer comes.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page=1;
                isRefresh=true;
                setData(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                isRefresh=false;
                setData(page);
            }
        });
    }

    @Override
    public void initData() {
        initHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            case R.id.clear_history:
                // Storing an empty string makes readHistory find no saved terms next time, because
                // TextUtils.isEmpty treats it like a missing value.
                SharedPreferencesUtil.putString(SearchActivity.this, "search_history", "");
                mreadHistory.clear();
                if (mHistorySearchAdapter != null) {
                    mHistorySearchAdapter.notifyDataSetChanged();
                }
                searchHistoryLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onHisItemClick(int position, View view) {
        // A history tap searches at once without calling writeHistory, so the stored order of
        // terms is left as it was.
        mSearchText = mreadHistory.get(position);
        if (!TextUtils.isEmpty(mSearchText)) {
            etSearch.setText(mSearchText);
            searchHistoryLayout.setVisibility(View.GONE);
            isRefresh=true;
            page=1;
            setData(page);
        }
    }

    /**
     * The one list the history adapter holds; readHistory and writeHistory change it in place
     * rather than replacing it, so the adapter keeps seeing the same object.
     */
    private List<String> mreadHistory = new ArrayList<>();

    /**
     * Uses views that initView looks up, so it can only run after initView; the history adapter is
     * built on the first call and only notified on later ones.
     */
    private void initHistory() {
        readHistory();
        if (mreadHistory != null && mreadHistory.size() > 0) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            searchHistoryLayout.setVisibility(View.GONE);
        }

        if (mHistorySearchAdapter == null) {
            mHistorySearchAdapter = new HistorySearchAdapter(mreadHistory);
            mHistorySearchAdapter.setOnItemClickListener(this);
            hRecycle.setAdapter(mHistorySearchAdapter);
        } else {
            mHistorySearchAdapter.notifyDataSetChanged();
        }
    }

    private void readHistory() {
        mreadHistory.clear();
        // The null default covers a first run with nothing saved, which the isEmpty check then
        // handles the same way as a cleared history.
        String savedHistory = SharedPreferencesUtil.getString(SearchActivity.this, "search_history", null);
        if (!TextUtils.isEmpty(savedHistory)) {
            // The stored string ends with "\n". String.split drops trailing empty pieces, so
            // "a\nb\n" gives ["a", "b"].
            String[] split = savedHistory.split("\n");
            for (int i = 0; i < split.length; i++) {
                mreadHistory.add(i, split[i]);
            }
        }

    }


    /**
     * Moves the term to the front, drops its earlier copy and persists at most 10 entries.
     * Example: [a, b, c] plus "b" gives [b, a, c], stored as "b\na\nc\n".
     */
    private void writeHistory(String historyItemName) {

        if (TextUtils.isEmpty(historyItemName)) {
            return;
        }
        String historyResult = "";
        // temp is the same list object as mreadHistory, so the removal and insertion below also
        // change the list shown by the history adapter.
        List<String> temp = mreadHistory;

        // Only the first match is removed, since terms written through this method are stored once
        // each.
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).equals(historyItemName)) {
                temp.remove(i);
                break;
            }
        }
        temp.add(0, historyItemName);

        // Keeps the newest 10 for storage; with 11 entries the oldest, now at index 10, is left
        // out of the saved string.
        if (temp.size() > 10) {
            temp = temp.subList(0, 10);
        }

        for (int i = 0; i < temp.size(); i++) {
            historyResult += temp.get(i) + "\n";
        }

        SharedPreferencesUtil.putString(SearchActivity.this, "search_history", historyResult);

    }

    private void setData(int page) {
        // The page argument is what gets sent, and every caller passes the field's current value.
        Map<String, String> params = new HashMap<>();
        params.put("page",String.valueOf(page));
        params.put("name", mSearchText);

        HttpUtil.getInstance().getRequest("https://api.app.example/v1/user/search.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                // An empty body counts as a failure, so a failed load-more gets its page back
                // through loadFailed.
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                } else {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) parser.parse(response);
                        // A response holding error_msg is treated as a server error, and its
                        // message and integer error_code go to handleErrorMsg instead of the
                        // result list.
                        if (jsonObject.has("error_msg")) {
                            loadFailed();
                            String msg = jsonObject.get("error_msg").getAsString();
                            int codeInt = jsonObject.get("error_code").getAsInt();
                            handleErrorMsg(msg, codeInt);
                        } else {

                            // A successful response must hold a search_lists array; if it is
                            // missing or not an array, the exception is caught below and handled
                            // as a failed load.
                            JsonArray search_lists = jsonObject.get("search_lists").getAsJsonArray();
                            List<SearchData> lists = new Gson().fromJson(search_lists, new TypeToken<List<SearchData>>() {
                            }.getType());
                            // For example, a refresh that returns 5 items leaves 5 in the list,
                            // while a load-more returning 5 after 20 leaves 25.
                            if(isRefresh){
                                mSearchDataList.clear();
                            }
                            mSearchDataList.addAll(lists);
                            // The empty tip reflects the whole list, so a load-more that returns
                            // no items keeps it hidden when earlier pages had results.
                            if (mSearchDataList.isEmpty()){
                                empty_tip.setVisibility(View.VISIBLE);
                            }else {
                                empty_tip.setVisibility(View.GONE);
                            }

                            // The adapter is created on the first successful response and holds
                            // mSearchDataList itself, so later responses only need a notify.
                            if (mResultListAdapter == null) {

                                mResultListAdapter = new ResultListAdapter(mSearchDataList, SearchActivity.this);
                                mXRecyclerView.setAdapter(mResultListAdapter);
                                mXRecyclerView.refreshComplete();
                            } else {
                                mXRecyclerView.refreshComplete();
                                mResultListAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception e) {
                        // Parse or cast failures, such as a body that is not a JSON object, end
                        // the load like a network error and show the exception message.
                        loadFailed();
                        toastShort(e.getMessage());
                    }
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
}
