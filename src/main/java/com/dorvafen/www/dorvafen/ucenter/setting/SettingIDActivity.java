/*
 * Collects a real name, an ID number and a square photo for identity verification, then submits
 * all three. Tapping the picture opens a single-image picker with a 1:1 crop and compression.
 * onActivityResult previews the compressed file and uploads it straight away, and the returned
 * image reference is stored in hand_ident_photo. submit() needs that reference plus both text
 * fields before it posts them, and a success reply closes the screen. Tapping the example link
 * opens a centered dialog that shows a sample image.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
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

public class SettingIDActivity extends BaseActivity implements View.OnClickListener {
    private TextView showExample;
    private ImageView imageContent;
    private Button submit;
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Server-side reference for the uploaded photo, set only when an upload response carries
     * success_msg; it stays null until then, and submit() refuses to send while it is empty.
     */
    private String hand_ident_photo;
    private EditText name;
    private EditText id_num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.fg_id;
    }

    @Override
    public void initView() {
        showExample =  (TextView) findViewById(R.id.show_ex);
        imageContent = (ImageView) findViewById(R.id.id_pic);
        submit = (Button) findViewById(R.id.submit);
        name = (EditText) findViewById(R.id.name);
        id_num = (EditText) findViewById(R.id.id_num);
        // All three clickable views share onClick, which dispatches on the view id.
        showExample.setOnClickListener(this);
        imageContent.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.show_ex://点击了示图
                showGIFDialog();
                break;
            case R.id.id_pic://点击了图片
                // The request code 1 passed to forResult must match the case in onActivityResult.
                // Single selection with crop and compression means the path read there is the
                // cropped, compressed file.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .enableCrop(true)// 是否裁剪 order  true or false
                        .withAspectRatio(1, 1)   //裁剪比例
                        .compress(true)// 是否压缩 true or false
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or  PictureConfig.SINGLE
                        .forResult(1);//结果回调onActivityResult code
                break;
            case R.id.submit://点击提交按钮

                submit();
                break;

        }
    }

    //回调result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a non-OK result, so the preview and hand_ident_photo keep their
        // earlier values.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 1:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    if (selectList != null){
                        // The same compressed path feeds both the local preview and the upload, so
                        // the server receives exactly the image the user sees.
                        imageContent.setImageURI(Uri.fromFile(new File(selectList.get(0).getCompressPath())));
                        uploadImage(selectList.get(0).getCompressPath());
                    }
                    break;
            }
        }

    }

    /**
     * 上传图片
     */
    private void uploadImage(String path){
        Map<String,String> uploadType = new HashMap<>();
        // The type field tells the upload endpoint what kind of image this is; the file itself is
        // sent under the part name images.
        uploadType.put("type","hand_ident_photo");
        //上传图片
        HttpUtil.getInstance().postImageRequest("https://upload.service.example/v1/upload/images.html",uploadType,this,"images",path,new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response,id);

                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;//无返回值判断
                }

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = (JsonObject) jsonParser.parse(response);
                // A reply carries either error_msg with error_code, passed to the shared
                // handleErrorMsg, or success_msg with an images value; any other shape leaves
                // hand_ident_photo unchanged.
                if (jsonObj.has("error_msg")){//判断错误信息
                    String errorMsg = jsonObj.get("error_msg").getAsString();
                    int errorCode = jsonObj.get("error_code").getAsInt();
                    handleErrorMsg(errorMsg,errorCode);
                }else if (jsonObj.has("success_msg")){
                    // A later successful upload overwrites the earlier reference, so only the last
                    // chosen photo is submitted.
                    hand_ident_photo = jsonObj.get("images").getAsString();
                }
            }
        });
    }

    /**
     * 提交实名认证
     */
    private void submit(){
        String realName =  name.getText().toString();
        String id_nums = id_num.getText().toString();

        // Checked first so a missing photo gets its own message before the generic empty-field
        // message.
        if (TextUtils.isEmpty(hand_ident_photo)){
            toastShort("图片上传失败，请重新上传");
            return;
        }

        // The name and ID number only need to be non-empty; their content is sent as typed, with
        // no format check.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(id_nums) || TextUtils.isEmpty(hand_ident_photo)){
            toastShort("数据不能为空");
        }else {
            // name, ident_number and hand_ident_photo are the form keys the auth endpoint reads.
            Map<String,String> map = new HashMap<>();
            map.put("name",realName);
            map.put("ident_number",id_nums);
            map.put("hand_ident_photo",hand_ident_photo);
            //网络请求
            HttpUtil.getInstance().postRequest("https://api.service.example/v1/user_name_auth/auth.html", map, this, new MyStringCallBack(){
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response,id);

                    if (TextUtils.isEmpty(response)){
                        toastShort("请求异常,请稍后再试");
                        return;//无返回值判断
                    }

                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObj = (JsonObject) jsonParser.parse(response);
                    if (jsonObj.has("error_msg")){//判断错误信息
                        String errorMsg = jsonObj.get("error_msg").getAsString();
                        int errorCode = jsonObj.get("error_code").getAsInt();
                        handleErrorMsg(errorMsg,errorCode);
                    }else {//操作成功
                        String successMsg = jsonObj.get("success_msg").getAsString();
                        toastShort(successMsg);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 显示dialog,展示实名认证示图
     */
    private void showGIFDialog() {

        // The GifDialog style together with WRAP_CONTENT sizing below centers the sample image at
        // its own size.
        final Dialog myGifDialog = new Dialog(this, R.style.GifDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dialogParent = (LinearLayout) inflater.inflate(R.layout.exa_dialog, null);
        ImageView gifImg = (ImageView) dialogParent.findViewById(R.id.gif_img);

        // Loading through Glide lets an animated drawable play inside the ImageView.
        Glide.with(this).load(R.drawable.id_example).into(gifImg);

        //点击dialog关闭dialog
        gifImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGifDialog.cancel();
            }
        });
        //将布局设置给Dialog
        myGifDialog.setContentView(dialogParent);
        Window dialogWindow = myGifDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A tap outside the dialog also dismisses it, as does a tap on the image.
        myGifDialog.setCanceledOnTouchOutside(true);
        myGifDialog.show();

    }
}
