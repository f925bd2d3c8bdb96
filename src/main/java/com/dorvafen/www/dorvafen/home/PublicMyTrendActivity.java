/*
 * Lets the user write text, pick up to nine images from the gallery and publish them together. The
 * picked media list is shared with GridImageAdapter, which shows it in a three-column grid and
 * calls back here to preview, add or delete. Adding opens PictureSelector for the remaining slots,
 * and onActivityResult appends what comes back. Submitting disables the publish button, posts the
 * text and images, and turns the button back on in either callback. A reply carrying success_msg
 * shows that message and closes the screen.
 */
package com.dorvafen.www.dorvafen.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.FullyGridLayoutManager;
import com.dorvafen.www.dorvafen.myutils.uploadimage.GridImageAdapter;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PublicMyTrendActivity extends BaseActivity implements View.OnClickListener
        , GridImageAdapter.OnItemClickListener{
    private RecyclerView mRecyclerView;
    private GridImageAdapter adapter;
    /**
     * Upper bound on picked images, used by the adapter and by each gallery launch; the launch
     * subtracts what is already picked.
     */
    private int maxSelectNum = 9;
    /**
     * The same list object is given to the adapter, so changes made here are what the grid shows
     * once notified.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    private TextView application;
    private EditText mEditContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_public_my_trend;
    }

    @Override
    public void initView() {
        application = findViewById(R.id.application);
        mEditContent = findViewById(R.id.content);
        application.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        initWidget();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.application :
                // Further taps are ignored until the upload's onError or onResponse makes the
                // button clickable again.
                application.setClickable(false);
                submit();
                break;
        }
    }

    private void initWidget() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(int position, View v) {
        // Skips the position lookup when nothing has been picked.
        if(selectList.size() > 0){
            LocalMedia media = selectList.get(position);
            String pictureType = media.getPictureType();
            // Any other media type does nothing.
            int mediaType = PictureMimeType.pictureToVideo(pictureType);
            switch (mediaType) {
                case PictureConfig.TYPE_IMAGE:
                    // 预览图片
                    PictureSelector.create(PublicMyTrendActivity.this).externalPicturePreview(position, selectList);
                    break;
                case PictureConfig.TYPE_VIDEO:
                    // 预览视频
                    PictureSelector.create(PublicMyTrendActivity.this).externalPictureVideo(media.getPath());
                    break;
                case PictureConfig.TYPE_AUDIO:
                    // 预览音频
                    PictureSelector.create(PublicMyTrendActivity.this).externalPictureAudio(media.getPath());
                    break;
            }
        }
    }

    @Override
    public void onAddPicClick() {
        // The picker limit is what remains of maxSelectNum; with 4 images already picked, only 5
        // more can be chosen. Results come back in onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .compress(true)//是否压缩--- true
                .cropCompressQuality(80)// 裁剪压缩质量
                .minSelectNum(1)// 最小选择数量
                .maxSelectNum(maxSelectNum - selectList.size())   // 最大图片选择数量
                .imageSpanCount(4)// 每行显示个数--- 4
                .imageFormat(PictureMimeType.JPEG)//图片格式--- .JPEG
                .selectionMode(PictureConfig.MULTIPLE) //多选 or 单选--- PictureConfig.MULTIPLE
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    @Override
    public void onItemDelete(int position, View v) {
        if(selectList.size() > 0){
            selectList.remove(position);
            adapter.notifyItemRemoved(position);
            // Items after the removed one now have new indexes, so the range from position to the
            // end is rebound and each one picks up its new index.
            adapter.notifyItemRangeChanged(position,selectList.size());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if(requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectListPic = PictureSelector.obtainMultipleResult(data);
                // Results are appended rather than replacing the list, so earlier picks are kept.
                selectList.addAll(selectListPic);
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Sends the text under the key content and the picked files under images[] in one request.
     * Both callbacks re-enable the publish button before handling the result.
     */
    private void submit() {
        String trendContent = mEditContent.getText().toString();
        Map<String, String> params = new HashMap<>();
        // 上传文字
        params.put("content",trendContent);

        HttpUtil.getInstance().postImagesRequest("https://upload.trendapp.example/v1/user_dynamic/publish.html",params, this, "images[]", this.selectList,
        new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                application.setClickable(true);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                application.setClickable(true);
                // 解析式
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                } else {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(response);
                        // A reply with error_msg counts as failure and must also carry error_code,
                        // which is passed to handleErrorMsg. Any other reply object must carry
                        // success_msg.
                        if (jsonObject.has("error_msg")) {
                            String errorMsg = jsonObject.get("error_msg").getAsString();
                            int code = jsonObject.get("error_code").getAsInt();
                            handleErrorMsg(errorMsg, code);
                        } else {
                            String successMsg = jsonObject.get("success_msg").getAsString();
                            toastShort(successMsg);
                            finish();
                        }
                    } catch (Exception ex) {
                        // Reached when the reply fails to parse, is not a JSON object, or lacks an
                        // expected key; the exception's message is shown as a toast.
                        toastShort(ex.getMessage());
                    }
                }
            }
        });
    }

}
