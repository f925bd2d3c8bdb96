/*
 * Collects a skill certification application and sends it to the server: a level picked from a
 * list, a recorded voice clip, a portrait photo, a qualification photo and a written introduction.
 * initData reads the launch extras and, by the type extra, loads either the skill's requirements
 * or the user's earlier submission into mJsonSkillData, which the level picker and the example
 * dialog then read. Each photo or recording is uploaded on its own as soon as it is chosen, and
 * the path the server returns is kept in an mSubmit field. The submit button later posts those
 * stored paths, so a file whose upload has not yet answered is not part of the submission.
 */
package com.dorvafen.www.dorvafen.ucenter.applyin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.PickerItem;
import com.dorvafen.www.dorvafen.myutils.TitleLayout;
import com.dorvafen.www.dorvafen.myutils.WheelView;
import com.dorvafen.www.dorvafen.myutils.soundrecorder.PlayMedia;
import com.dorvafen.www.dorvafen.myutils.soundrecorder.RecordAudioDialogFragment;
import com.dorvafen.www.dorvafen.myutils.soundrecorder.RecordingItem;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 技能认证--3
 */
public class SkillResistThreeActivity extends BaseActivity implements View.OnClickListener {
    //技能等级
    private LinearLayout bestLevel;
    //我的等级
    private TextView myLevel;
    //音频
    private PlayMedia voice_button;
    //标题
    private TitleLayout titleLayout;
    //添加音频
    private FrameLayout add_my_voice;
    //音频布局
    private LinearLayout voice_linearLayout;
    //清除语音
    private ImageView clearRecord;
    //上传形象图片
    private ImageView upload_image;
    //上传资质图片
    private ImageView intelligence_content;
    //提交选择的技能的id
    private int mSubmitSkillId;
    //提交选择的技能的等级id
    private int mSubmitgradeId;
    //提交的音频文件地址
    private String mSubmitaudio;
    //提交的音频文件的长度,单位为秒
    private int mSubmitelpased;
    //添加介绍
    private EditText add_introduce_in;
    //提交个人形象照片
    private String mSubmitImage;
    //提交资质介绍图片路径
    private String mSubmitIntelligence;
    private boolean isRecord = true;
    //ViewModel 使用jsonObject
    private JsonSkillData mJsonSkillData;
    //类型 用于判断是初次认证还是修改认证 修改提交为1，其他为初次认证 默认为2
    private int mRzType;
    //声明点击弹出的对话框
    Dialog mBottomDialog;
    /**
     * Wheel inside the level dialog; it is reassigned on every showPopWindow call and read by the
     * ok branch of onClick, so ok only works after that dialog has been built.
     */
    private WheelView wva;
    private int position = 0;
    //形象照
    private TextView pic_title_tip;
    //资质照
    private TextView pic_title_tip2;
    //语音的提示
    private TextView voice_title_tip;
    //示例图片
    private TextView show_ex;
    //上传多个图片
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * 其他类引用本Activity使用，以便加入extra
     *
     * @param context 传递上下文
     * @param skillId 提交选择的用户技能id
     * @param title   本Activity 的标题
     * @param type    用户选择了哪一个按钮，//类型 用于判断是初次认证还是修改认证 修改提交为1，其他为初次认证
     */
    public static void actionStart(Context context, int skillId, String title, int type) {
        // Packs the three extras under the keys initData reads back: skill_id, title and type.
        // Passing type 1 opens the screen in edit mode; any other value, such as 2, starts a first
        // application.
        Intent intent = new Intent(context, SkillResistThreeActivity.class);
        intent.putExtra("skill_id", skillId);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_skill_resist_submit;
    }

    @Override
    public void initView() {
        ScrollView sc = (ScrollView) findViewById(R.id.apply_scrollview);
        bestLevel = (LinearLayout) findViewById(R.id.my_best_level);
        myLevel = (TextView) findViewById(R.id.my_level);
        voice_button = (PlayMedia) findViewById(R.id.voice_button);
        titleLayout = (TitleLayout) findViewById(R.id.title);
        add_my_voice = (FrameLayout) findViewById(R.id.add_my_voice);
        voice_linearLayout = (LinearLayout) findViewById(R.id.voice_linearLayout);
        clearRecord = (ImageView) findViewById(R.id.clear_record);
        upload_image = (ImageView) findViewById(R.id.upload_image);
        intelligence_content = (ImageView) findViewById(R.id.intelligence_content);
        add_introduce_in = (EditText) findViewById(R.id.add_introduce_in);
        voice_title_tip = (TextView) findViewById(R.id.voice_title_tip);
        pic_title_tip2 = (TextView) findViewById(R.id.pic_title_tip2);
        pic_title_tip = (TextView) findViewById(R.id.pic_title_tip);
        show_ex = (TextView) findViewById(R.id.show_ex);
        Button submit_but = (Button) findViewById(R.id.submit_but);

        // Every clickable view shares this activity as its listener, so onClick dispatches by view
        // id; the ok and cancel buttons of the level dialog join the same switch later, from
        // showPopWindow.
        show_ex.setOnClickListener(this);
        bestLevel.setOnClickListener(this);
        submit_but.setOnClickListener(this);
        add_my_voice.setOnClickListener(this);
        clearRecord.setOnClickListener(this);
        upload_image.setOnClickListener(this);
        intelligence_content.setOnClickListener(this);
        voice_button.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        titleLayout.setText(intent.getStringExtra("title"));
        mSubmitSkillId = intent.getIntExtra("skill_id", 1);
        // Missing extras fall back to skill id 1 and type 2. Type 1 fetches the saved submission
        // through getMyInfo so the form starts filled in; every other type fetches only the
        // skill's requirements through getInfo.
        mRzType = intent.getIntExtra("type", 2);
        //如果是二次编辑，就getMyInfo
        if (mRzType == 1) {
            getMyInfo(mSubmitSkillId);
        } else {
            getInfo(mSubmitSkillId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_best_level:
                //等级选择的弹出框
                showPopWindow();
                break;
            case R.id.add_my_voice:
                //录音对话框
                final RecordAudioDialogFragment fragment = RecordAudioDialogFragment.newInstance();
                // The dialog is shown first and the listener attached right after; onCancel just
                // closes it, while onOk also reads the finished recording and starts its upload.
                fragment.show(getSupportFragmentManager(), RecordAudioDialogFragment.class.getSimpleName());

                //添加回调

                fragment.setOnCancelListener(new RecordAudioDialogFragment.OnAudioCancelListener() {
                    @Override
                    public void onCancel() {
                        fragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        fragment.dismiss();
                        // The recording's file path and its length in milliseconds are read from
                        // the sp_name_audio preferences under audio_path and elpased; a missing
                        // entry yields an empty path and a zero length.
                        SharedPreferences sharedPreferences = getSharedPreferences("sp_name_audio", MODE_PRIVATE);
                        //参数：对应声音的path，音频长度
                        String audioPath = sharedPreferences.getString("audio_path", "");
                        long elpased = sharedPreferences.getLong("elpased", 0);
                        // Integer division truncates to whole seconds for the audio_duration
                        // parameter, e.g. 4700 ms becomes 4; the player below still gets the full
                        // millisecond value.
                        mSubmitelpased = (int) (elpased / 1000);

                        RecordingItem item = new RecordingItem();
                        item.setFilePath(audioPath);
                        item.setLength((int) elpased);
                        item.setType(2);//2为本地
                        voice_button.setRecordingItem(item);

                        //添加声音完成之后
                        add_my_voice.setVisibility(View.GONE);
                        // The player is shown straight away, but mSubmitaudio is only filled once
                        // the upload below answers with success_msg, so submitting before that is
                        // rejected as incomplete.
                        voice_linearLayout.setVisibility(View.VISIBLE);
                        //音频上传至服务器
                        uploadAudio(audioPath);

                    }
                });
                break;
            case R.id.clear_record:
                //清除记录，回到添加
                voice_button.onDestroy();
                // Swapping the views back and resetting mSubmitaudio to empty makes submit refuse
                // the form, and makes modifySubmit leave out both audio and audio_duration until a
                // new clip is uploaded.
                voice_linearLayout.setVisibility(View.GONE);
                add_my_voice.setVisibility(View.VISIBLE);
                //重置mAudio
                mSubmitaudio = "";
                break;

            case R.id.upload_image:
                // Request code 1 marks the portrait; the picker crops to a square and compresses,
                // and onActivityResult later uses the compressed path of the single chosen image.
                PictureSelector.create(SkillResistThreeActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .compress(true)
                        .minSelectNum(1)
                        .imageSpanCount(4) // 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .forResult(1);
                break;
            case R.id.intelligence_content:
                // Request code 2 marks the qualification photo; unlike the portrait picker it does
                // not call enableCrop, but it still compresses, and onActivityResult reads the
                // compressed path of the result.
                PictureSelector.create(SkillResistThreeActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .withAspectRatio(1, 1)
                        .compress(true)
                        .minSelectNum(1)
                        .imageSpanCount(4) // 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .forResult(2);
                break;
            // Edit mode (type 1) posts a partial update; any other type posts a full application
            // that first checks that every field is filled.
            case R.id.submit_but:
                //提交
                if (mRzType == 1) {
                    //修改提交
                    modifySubmit();
                } else {
                    submit();
                }
                break;
            case R.id.voice_button:
                //处理音频
                voice_button.onPlay();
                break;
            // cancel and ok belong to the level dialog built in showPopWindow, which registers
            // this activity as their listener; cancel closes it without changing the stored grade.
            case R.id.cancel:
                mBottomDialog.cancel();
                break;
            case R.id.show_ex:
                // mJsonSkillData is null until getInfo or getMyInfo answers, and the dialog reads
                // the example image from it, so taps before then are ignored.
                if (mJsonSkillData == null) break;
                showGIFDialog();
                break;
            case R.id.ok:
                // Both the grade id sent on submit and the label shown come from the item under
                // the wheel's selection at the moment ok is tapped.
                mSubmitgradeId = wva.getSeletedItem().getId();
                myLevel.setText(wva.getSeletedItem().getText());
                mBottomDialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * GIF的dialog
     */
    private void showGIFDialog() {
        // Shows the example image (aptitude_example) in a centered dialog that closes on a tap on
        // the image or outside it; the caller makes sure mJsonSkillData is already loaded.
        final Dialog myGifDialog = new Dialog(this, R.style.GifDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.exa_dialog, null);

        //设置GIF显示
        ImageView iv_gif = (ImageView) root.findViewById(R.id.gif_img);
        // Glide loads the address from the fetched skill data into the dialog's image view.
        Glide.with(this)
                .load(mJsonSkillData.getAptitude_example())
                .into(iv_gif);
        iv_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGifDialog.cancel();
            }
        });

        myGifDialog.setContentView(root);
        // The window is centered and wraps its content, so the dialog takes the size of the
        // inflated layout.
        Window dialogWindow = myGifDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        myGifDialog.setCanceledOnTouchOutside(true);
        myGifDialog.show();
    }

    //底部弹出的等级选择框
    private void showPopWindow() {
        // Builds the bottom level picker anew each time it is opened. It reads the grade list from
        // mJsonSkillData, so it expects getInfo or getMyInfo to have answered first; the cancel
        // and ok buttons report back to onClick.
        mBottomDialog = new Dialog(this, R.style.bottom_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.one_picker, null);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.ok).setOnClickListener(this);
        // Stored in the field so the ok branch of onClick can read the chosen item after this
        // method returns.
        wva = (WheelView) root.findViewById(R.id.state_dialog);
        //设置滚动条
        wva.setItems(mJsonSkillData.getSkill_grade());
        //设置偏移量
        wva.setOffset(1);

        mBottomDialog.setContentView(root);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_style);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = -20;// 新位置Y坐标
        //宽度与屏幕相同
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is set to the full screen width in pixels, while the height below is the layout's
        // own measured height.
        lp.width = metrics.widthPixels;

        // Measuring with UNSPECIFIED lets the layout report its natural height before it is
        // attached, and that height then sizes the window.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();

        // An alpha of 0.9 makes the whole dialog window slightly transparent.
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);

        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and change nothing, so the earlier preview
        // and upload path stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Portrait result: the preview is set from the local compressed file and the same
                // file is uploaded; only the first item is used because the picker runs in single
                // mode.
                case 1: {
                    // 图片选择结果回调
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    if (list != null) {
                        // 例如 LocalMedia 里面返回三种path
                        // 1.media.getPath(); 原图path
                        // 2.media.getCutPath();只有裁剪的path
                        // 3.media.getCompressPath();压缩的path
                        //回显
                        upload_image.setImageURI(Uri.fromFile(new File(list.get(0).getCompressPath())));
                        //上传
                        uploadImage(list.get(0).getCompressPath());
                    }

                    break;
                }
                // Qualification result, handled like the portrait but previewed in
                // intelligence_content and uploaded through uploadIntelligence.
                case 2: {
                    // 图片选择结果回调
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    if (list != null) {
                        intelligence_content.setImageURI(Uri.fromFile(new File(list.get(0).getCompressPath())));
                        uploadIntelligence(list.get(0).getCompressPath());
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    //上传图片
    private void uploadImage(String imagePath) {
        // The type value image tells this shared upload endpoint that the file is a portrait;
        // uploadIntelligence sends aptitude to the same address.
        Map<String, String> params = new HashMap<>();
        params.put("type", "image");

        // The file goes in the images form field. Response handling is the same in all three
        // uploads: an empty body shows a retry toast, an error_msg body goes to handleErrorMsg
        // with its error_code, and only a success_msg body stores the returned path.
        HttpUtil.getInstance().postImageRequest("https://upload.sample-app.example/v1/upload/images.html", params, this, "images", imagePath, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);


                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }

                // The server's path from the images key, not the local file, is what submit later
                // sends; a body with neither error_msg nor success_msg leaves the field unchanged.
                if (jsonObject.has("success_msg")) {
                    mSubmitImage = jsonObject.get("images").getAsString();
                    toastShort(jsonObject.get("success_msg").getAsString());
                }

            }
        });
    }

    //提交资质图片
    private void uploadIntelligence(String imagePath) {
        Map<String, String> params = new HashMap<>();
        // Same upload as uploadImage but with type aptitude; the returned path goes to
        // mSubmitIntelligence.
        params.put("type", "aptitude");

        HttpUtil.getInstance().postImageRequest("https://upload.sample-app.example/v1/upload/images.html", params, this, "images", imagePath, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);

                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }

                if (jsonObject.has("success_msg")) {
                    mSubmitIntelligence = jsonObject.get("images").getAsString();
                    toastShort(jsonObject.get("success_msg").getAsString());
                }
            }
        });
    }

    //提交audio
    private void uploadAudio(String audioPath) {

        // Audio goes to its own endpoint in the audio form field with no extra parameters; the
        // path returned under audio becomes mSubmitaudio.
        HttpUtil.getInstance().postFileRequest("https://upload.sample-app.example/v1/upload/audio.html", null, this, "audio", audioPath, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }

                if (jsonObject.has("success_msg")) {
                    mSubmitaudio = jsonObject.get("audio").getAsString();
                    toastShort(jsonObject.get("success_msg").getAsString());
                }
            }
        });
    }

    //获取技能详情
    private void getInfo(int skillId) {
        // Loads the requirements of a skill by skill_id, used on a first application.
        Map<String, String> params = new HashMap<>();
        params.put("skill_id", String.valueOf(skillId));

        HttpUtil.getInstance().getRequest("https://api.sample-app.example/v1/skill/info.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);

                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }
                Gson gson = new Gson();
                // Gson fills JsonSkillData by matching the response's top-level keys to its field
                // names, and the result replaces any earlier data.
                mJsonSkillData = gson.fromJson(jsonObject, JsonSkillData.class);
                // When the skill needs a level and offers at least one, the level row is shown and
                // the first level is preselected, so mSubmitgradeId is set even if the user never
                // opens the picker; otherwise it stays 0.
                if (mJsonSkillData.getGrade_status() == 1 && mJsonSkillData.getSkill_grade().size() > 0) {
                    bestLevel.setVisibility(View.VISIBLE);
                    myLevel.setText(mJsonSkillData.getSkill_grade().get(0).getText());
                    mSubmitgradeId = mJsonSkillData.getSkill_grade().get(0).getId();
                }
                // The three hints above the image, qualification and voice sections come from the
                // server.
                pic_title_tip.setText(mJsonSkillData.getImage_remarks());
                pic_title_tip2.setText(mJsonSkillData.getAptitude_remarks());
                voice_title_tip.setText(mJsonSkillData.getAudio_remarks());

            }
        });
    }

    //获取已提交的技能信息
    private void getMyInfo(int skillId) {
        Map<String, String> params = new HashMap<>();
        // Edit mode looks up the saved submission by okami_skill_id, the same key modifySubmit
        // sends, using the id passed in as skill_id.
        params.put("okami_skill_id", String.valueOf(skillId));

        HttpUtil.getInstance().getRequest("https://api.sample-app.example/v1/skill/my_info.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);

                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }
                Gson gson = new Gson();
                // Besides the hints, this response carries the saved image, aptitude, audio,
                // remarks and skill_grade_id, which fill the form below.
                mJsonSkillData = gson.fromJson(jsonObject, JsonSkillData.class);

                pic_title_tip.setText(mJsonSkillData.getImage_remarks());
                pic_title_tip2.setText(mJsonSkillData.getAptitude_remarks());
                voice_title_tip.setText(mJsonSkillData.getAudio_remarks());
                //设置图片
                Glide.with(SkillResistThreeActivity.this).load(mJsonSkillData.getImage()).into(upload_image);
                Glide.with(SkillResistThreeActivity.this).load(mJsonSkillData.getAptitude()).into(intelligence_content);

                //设置简介
                add_introduce_in.setText(mJsonSkillData.getRemarks());
                //设置音频
                add_my_voice.setVisibility(View.GONE);
                isRecord = !isRecord;
                // Only the saved level's label is shown; mSubmitgradeId stays 0 here, so
                // modifySubmit sends skill_grade_id only after the user confirms a level in the
                // picker. getGradeFromId expects the saved id to be in skill_grade.
                if (mJsonSkillData.getGrade_status() == 1) {
                    bestLevel.setVisibility(View.VISIBLE);
                    myLevel.setText(mJsonSkillData.getGradeFromId(mJsonSkillData.getSkill_grade_id()).getText());
                }
                //处理音频
                String audioPath = mJsonSkillData.getAudio();
                // The server gives the duration in seconds and the player takes milliseconds, e.g.
                // 12 becomes 12000.
                long elapsed = mJsonSkillData.getAudio_duration() * 1000;
                RecordingItem item = new RecordingItem();
                item.setFilePath(audioPath);
                item.setLength((int) elapsed);
                item.setType(1);//1为网络
                // The saved clip plays from its server address, and mSubmitaudio stays empty, so
                // an unchanged clip is not sent again.
                voice_button.setRecordingItem(item);
                //添加声音完成之后
                voice_linearLayout.setVisibility(View.VISIBLE);
                add_my_voice.setVisibility(View.GONE);
            }
        });


    }

    //提交技能信息
    private void submit() {
        // A first application needs the introduction text and all three uploaded paths; if any is
        // empty a toast reports incomplete data and nothing is sent.
        String remarks = add_introduce_in.getText().toString();
        if (TextUtils.isEmpty(remarks) || TextUtils.isEmpty(mSubmitImage) || TextUtils.isEmpty(mSubmitIntelligence) || TextUtils.isEmpty(mSubmitaudio)) {
            toastShort("数据不完整");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("skill_id", String.valueOf(mSubmitSkillId));
        params.put("image", mSubmitImage);
        params.put("aptitude", mSubmitIntelligence);
        params.put("audio", mSubmitaudio);
        // audio_duration is the whole-second value computed when the clip was recorded.
        params.put("audio_duration", String.valueOf(mSubmitelpased));
        // skill_grade_id is always sent; for a skill without levels, or when no level was ever
        // set, it is 0.
        params.put("skill_grade_id", String.valueOf(mSubmitgradeId));

        params.put("remarks", remarks);

        // On success the server's message is shown and the activity closes; an error keeps the
        // form open for another try.
        HttpUtil.getInstance().postRequest("https://api.sample-app.example/v1/skill/auth.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }

                toastShort(jsonObject.get("success_msg").getAsString());
                finish();
            }
        });
    }

    //修改提交
    private void modifySubmit() {
        // Edit mode sends only what changed in this session: each path is added only if an upload
        // filled it, while remarks are always sent, even when empty.
        String remarks = add_introduce_in.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("okami_skill_id", String.valueOf(mSubmitSkillId));
        if (!TextUtils.isEmpty(mSubmitImage)) {
            params.put("image", mSubmitImage);
        }

        if (!TextUtils.isEmpty(mSubmitIntelligence)) {
            params.put("aptitude", mSubmitIntelligence);
        }

        // Audio and its duration travel together, so a duration is never sent without a new clip.
        if (!TextUtils.isEmpty(mSubmitaudio)) {
            params.put("audio", mSubmitaudio);
            params.put("audio_duration", String.valueOf(mSubmitelpased));
        }
        // A grade id of 0 means none was chosen in this session, and the field is left out.
        if (mSubmitgradeId != 0) {
            params.put("skill_grade_id", String.valueOf(mSubmitgradeId));
        }

        params.put("remarks", remarks);

        // Same response handling as submit, closing the screen on success.
        HttpUtil.getInstance().postRequest("https://api.sample-app.example/v1/skill/modify.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }

                toastShort(jsonObject.get("success_msg").getAsString());
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the activity pauses it calls the player's onDestroy, the same call the clear
        // button uses.
        voice_button.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * api返回的json数据
     */
    class JsonSkillData {
        //技能名
        private String name;
        //上传的照片地址
        private String image;
        //资质证明图片
        private String aptitude;
        //上传的音频地址
        private String audio;
        //上传音频的长度
        private int audio_duration;
        /**
         * Introduction text of a saved submission, placed into the introduction box in edit mode.
         */
        private String remarks;
        //自己提交时显示的等级ID
        private int skill_grade_id;
        //这个技能所对应的等级们
        private List<PickerItem> skill_grade;
        //图片标题提示
        private String image_remarks;
        //资质认证介绍标题
        private String aptitude_remarks;
        //音频提示
        private String audio_remarks;
        //是否需要等级认证 0不需要1需要
        private int grade_status;
        //图片示例
        private String aptitude_example;


        public String getAptitude_example() {
            return aptitude_example;
        }

        public String getName() {
            return name;
        }

        public String getImage_remarks() {
            return image_remarks;
        }

        public String getAptitude_remarks() {
            return aptitude_remarks;
        }

        public String getAudio_remarks() {
            return audio_remarks;
        }

        public int getGrade_status() {
            return grade_status;
        }

        public List<PickerItem> getSkill_grade() {
            return skill_grade;
        }

        /**
         * Walks skill_grade from the start and returns the first item whose id equals the given
         * id, so with duplicate ids the earliest wins; the id is expected to be present in the
         * list.
         */
        public PickerItem getGradeFromId(int id) {
            int i = 0;
            while (i < skill_grade.size()) {
                if (skill_grade.get(i).getId() == id) {
                    break;
                } else {
                    i++;
                }
            }
            return skill_grade.get(i);
        }


        public String getImage() {
            return image;
        }

        public String getAptitude() {
            return aptitude;
        }

        public String getAudio() {
            return audio;
        }

        public int getAudio_duration() {
            return audio_duration;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getSkill_grade_id() {
            return skill_grade_id;
        }
    }
}
