/*
 * Shows the signed-in user's profile and photo album for editing. initData calls setUserInfo,
 * which parses the reply into mUserData, fills the text views and builds the album grid through
 * initWidget. Tapping a profile row opens an editor activity with request code 100 to 103, and
 * onActivityResult copies each returned value into both mUserData and the matching view. Avatar
 * and album images are picked with PictureSelector and uploaded. selectList is shared with the
 * grid adapter and tracks each tile's server album id in LocalMedia's num, which onItemDelete
 * sends to delOneAlbum.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.FullyGridLayoutManager;
import com.dorvafen.www.dorvafen.myutils.uploadimage.GridImageAdapter;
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

public class EditMyDataActivity extends BaseActivity implements View.OnClickListener,GridImageAdapter.OnItemClickListener {

    /**
     * Grid contents; the same list object is given to the adapter, and every add or remove here is
     * followed by an adapter notify call.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    LinearLayout sContainer;
    /**
     * Passed to the adapter as the most tiles the grid may hold.
     */
    private int maxSelectNum = 4;
    private RecyclerView mRecyclerView;
    private GridImageAdapter adapter;
    private CircleImageView my_avatar;
    RelativeLayout avatar;
    LinearLayout edit_nickname,edit_sex,edit_age,edit_signature;
    private TextView ageText,sexText,edit_name,signature;
    /**
     * Null until setUserInfo gets a successful reply; the editor-row clicks do nothing while it is
     * null.
     */
    private UserData mUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        // Starts the page at the top.
        scrollView.scrollTo(0,0);

        sContainer = findViewById(R.id.s_container);

        avatar = findViewById(R.id.edit_avatar);
        my_avatar = findViewById(R.id.my_avatar);

        ageText = findViewById(R.id.age_text);
        sexText = findViewById(R.id.sex_text);
        edit_name = findViewById(R.id.edit_name);
        signature = findViewById(R.id.signature);

        mRecyclerView =  findViewById(R.id.recyclerView);

        edit_nickname = findViewById(R.id.edit_nickname);
        edit_sex = findViewById(R.id.edit_sex);
        edit_age = findViewById(R.id.edit_age);
        edit_signature = findViewById(R.id.edit_signature);

        edit_nickname.setOnClickListener(this);
        edit_sex.setOnClickListener(this);
        edit_age.setOnClickListener(this);
        edit_signature.setOnClickListener(this);
        avatar.setOnClickListener(this);

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_edit_my_data;
    }

    @Override
    public void initData() {
        setUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edit_avatar:
                // Request code 1 is handled in onActivityResult as the avatar case; the crop is
                // square and compression is on, so the compressed path is the one read back.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())//全部.ofAll(), 图片.ofImage(), 视频.ofVideo(), 音频.ofAudio()
                        .enableCrop(true)
                        .withAspectRatio(1,1)
                        .compress(true)// 是否压缩
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)// 单选
                        .forResult(1);//结果回调onActivityResult code
                break;
            case R.id.edit_nickname:
                // The profile has not loaded yet, so there is no current value to pass on.
                if (mUserData == null) break;
                Intent nicknameIntent = new Intent(this, EditNicknameActivity.class);
                nicknameIntent.putExtra("nickname",mUserData.getNickname());
                startActivityForResult(nicknameIntent,100);
                break;
            case R.id.edit_sex:
                if (mUserData == null) break;
                // A status of 1 blocks gender changes; the toast tells the user why.
                if (mUserData.getOkami_status() == 1){
                    toastShort("认证大神不能修改性别");
                    break;
                }
                Intent sexIntent = new Intent(this, EditSexActivity.class);
                sexIntent.putExtra("gender",mUserData.getGender());
                startActivityForResult(sexIntent,101);
                break;
            case R.id.edit_age:
                if (mUserData == null) break;
                // EditAgeActivity returns result code 102 with the new age under "age".
                Intent ageIntent = new Intent(this, EditAgeActivity.class);
                ageIntent.putExtra("age",mUserData.getAge());
                startActivityForResult(ageIntent,102);
                break;
            case R.id.edit_signature:
                if (mUserData == null) break;
                Intent signatureIntent = new Intent(this, EditSignatureActivity.class);
                signatureIntent.putExtra("sign",mUserData.getPer_sign());
                startActivityForResult(signatureIntent,103);
                break;
            case R.id.s_container:
                sContainer.setFocusable(true);
                sContainer.setFocusableInTouchMode(true);
                sContainer.requestFocus();
                break;
        }
    }

    /**
     * Copies each album entry's image URL into path and its id into num, so a tile can later be
     * deleted by id. It reads mUserData and its album list directly, so it runs only from
     * setUserInfo after parsing; if the list is absent, the exception is caught there and shown as
     * a toast. Each call appends to selectList rather than replacing it. The grid has 4 columns.
     */
    private void initWidget() {
        for (int i = 0; i < mUserData.getAlbum().size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(mUserData.getAlbum().get(i).getImages());
            localMedia.setNum(mUserData.getAlbum().get(i).getId());
            selectList.add(localMedia);
        }
        FullyGridLayoutManager manager = new FullyGridLayoutManager(EditMyDataActivity.this,
                4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position,  View v) {
        if (selectList.size() > 0) {
            LocalMedia media = selectList.get(position);
            String pictureType = media.getPictureType();
            // Any other media type does nothing.
            int mediaType = PictureMimeType.pictureToVideo(pictureType);
            switch (mediaType) {
                case PictureConfig.TYPE_IMAGE:
                    // 预览图片
                    PictureSelector.create(this).themeStyle(R.style.picture_default_style).openExternalPreview(position, selectList);
                    break;
                case PictureConfig.TYPE_VIDEO:
                    // 预览视频
                    PictureSelector.create(this).externalPictureVideo(media.getPath());
                    break;
                case PictureConfig.TYPE_AUDIO:
                    // 预览音频
                    PictureSelector.create(this).externalPictureAudio(media.getPath());
                    break;
            }
        }
    }

    @Override
    public void onAddPicClick() {
        // Single selection, so onActivityResult for CHOOSE_REQUEST uploads only the first picked
        // item.
        PictureSelector.create(this)
                .openGallery( PictureMimeType.ofImage())
                .enableCrop(true)
                .withAspectRatio(1,1)
                .compress(true)
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 单选
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onItemDelete(int position, View v) {
        if (selectList.size() > 0){
            // num holds the server album id, set in initWidget or by uploadAlbum's reply. The tile
            // is removed locally right away without waiting for the delete response.
            int num = selectList.get(position).getNum();
            delOneAlbum(num);
            selectList.remove(position);
            adapter.notifyItemRemoved(position);
            // Rebinds the tiles after the removed one so that their positions are current.
            adapter.notifyItemRangeChanged(position,selectList.size());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from PictureSelector: request 1 is the avatar and CHOOSE_REQUEST is an
        // album image.
        // The editor activities instead return the codes 100 to 103 as result codes, and each
        // branch below matches those.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only the first picked item is used.
                    List<LocalMedia> avatarPicks = PictureSelector.obtainMultipleResult(data);
                    if (avatarPicks != null){
                        // Shows the cropped and compressed file at once, before the upload
                        // replies; a failed upload does not reset this view.
                        my_avatar.setImageURI(Uri.fromFile(new File(avatarPicks.get(0).getCompressPath())));
                        uploadAvatar(avatarPicks.get(0).getCompressPath());
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> albumPicks = PictureSelector.obtainMultipleResult(data);
                    // All picks are added to the grid, but only the first is uploaded.
                    this.selectList.addAll(albumPicks);
                    adapter.setList(this.selectList);
                    adapter.notifyDataSetChanged();
                    // When the reply arrives, uploadAlbum writes the server album_id into this
                    // same LocalMedia object's num.
                    uploadAlbum(albumPicks.get(0));
                    break;
            }
        }else if (resultCode == 100){
            if (data != null){
                String nickname = data.getStringExtra("userName");
                mUserData.setNickname(nickname);
                edit_name.setText(nickname);
            }
        }else if (resultCode == 101){
            if (data != null){
                // A missing extra defaults to 1; 1 shows as 男 and anything else as 女, the same
                // mapping setUserInfo uses.
                int gender = data.getIntExtra("gender",1);
                String genderText = gender == 1 ? "男" : "女";
                mUserData.setGender(gender);
                sexText.setText(genderText);
            }
        }else if (resultCode == 102){
            if (data != null){
                // EditAgeActivity sends its own calculated age here, not a value fetched from the
                // server.
                int age = data.getIntExtra("age",0);
                mUserData.setAge(age);
                ageText.setText(String.valueOf(age));
            }
        }else if (resultCode == 103){
            if (data != null){
                String newSignature = data.getStringExtra("signature");
                mUserData.setPer_sign(newSignature);
                signature.setText(newSignature);
            }
        }
    }

    /**
     * GET with no parameters. When the reply has no error_msg, Gson maps the whole body onto
     * UserData by field name. An age of 0 is shown as the placeholder 待完善 rather than a number.
     * initWidget runs last, because it needs mUserData to be set.
     */
    private void setUserInfo(){
        HttpUtil.getInstance().getRequest("https://api.service.example/v1/user/info.html", null, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    // A reply that is not a JSON object makes this cast throw, and the catch below
                    // shows the exception message as a toast.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")){
                        // The presence of error_msg alone decides failure; error_code is read
                        // along with it and must also be present.
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else{
                        Gson gson = new Gson();
                        mUserData = gson.fromJson(response, UserData.class);
                        Glide.with(EditMyDataActivity.this).load(mUserData.getAvatar()).into(my_avatar);
                        edit_name.setText(mUserData.getNickname());
                        if (mUserData.getGender() == 1){
                            sexText.setText("男");
                        }else{
                            sexText.setText("女");
                        }
                        if (mUserData.getAge() == 0){
                            ageText.setText("待完善");
                        }else {
                            ageText.setText(String.valueOf(mUserData.getAge()));
                        }
                        signature.setText(mUserData.getPer_sign());

                        initWidget();
                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }
            }
        });
    }


    /**
     * Posts the file path to the image upload endpoint with type "avatar" and field name "images".
     * The reply only produces a toast, and success_msg is optional here.
     */
    private void uploadAvatar(String filePath){
        Map<String,String> params = new HashMap<>();
        params.put("type","avatar");
        HttpUtil.getInstance().postImageRequest("https://upload.service.example/v1/upload/images.html", params, this, "images", filePath, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")){
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else{
                        if (jsonObject.has("success_msg")){
                            toastShort(jsonObject.get("success_msg").getAsString());
                        }
                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }
            }
        });
    }


    /**
     * media is final so the callback can write the server's album_id into it; that id is what
     * onItemDelete later sends for deletion. A reply without album_id throws inside the try and
     * shows as a toast.
     */
    private void uploadAlbum(final LocalMedia media){
        Map<String,String> params = new HashMap<>();
        params.put("type","album");
        HttpUtil.getInstance().postImageRequest("https://upload.service.example/v1/upload/images.html", params, this, "images", media.getCompressPath(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")){
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else{
                        media.setNum(jsonObject.get("album_id").getAsInt());
                        if (jsonObject.has("success_msg")){
                            toastShort(jsonObject.get("success_msg").getAsString());
                        }
                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }
            }
        });
    }




    /**
     * Sends the id as a string. The tile was already removed locally, so the reply only produces a
     * toast, and an error does not restore the tile.
     */
    private void delOneAlbum(int album_id){
        Map<String,String> params = new HashMap<>();
        params.put("album_id",String.valueOf(album_id));
        HttpUtil.getInstance().postRequest("https://api.service.example/v1/user_album/del.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")){
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else{
                        toastShort(jsonObject.get("success_msg").getAsString());
                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Gson target for the profile reply; field names must match the JSON keys, because Gson maps
     * fields by name by default. The setters return the stored value and are used only to keep
     * this copy in step with what the editor activities return.
     */
    class UserData{

        private int user_id;
        private int mobile_bind_status;
        private int wechat_bind_status;
        private int profile_status;
        private int follows;
        private int gender;
        private int fans;
        /**
         * A value of 1 blocks gender edits in onClick.
         */
        private int okami_status;
        private String okami_freeze_text;
        private String nickname;
        /**
         * 0 is shown as the placeholder text in setUserInfo.
         */
        private int age;
        private String per_sign;
        private String avatar;
        private String mobile;
        private String birthday;
        private UserGrade user_grade;
        /**
         * Each entry becomes one grid tile in initWidget.
         */
        private ArrayList<JsonAlbum> album;

        public int getUser_id() {
            return user_id;
        }

        public int getGender() {
            return gender;
        }

        public int setGender(int gender) {
            this.gender = gender;
            return gender;
        }

        public int getFollows() {
            return follows;
        }

        public int getFans() {
            return fans;
        }

        public int getAge() {
            return age;
        }

        public int setAge(int age) {
            this.age = age;
            return this.age;
        }

        public int getOkami_status() {
            return okami_status;
        }

        public int getWechat_bind_status() {
            return wechat_bind_status;
        }

        public int getMobile_bind_status() {
            return mobile_bind_status;
        }

        public int getProfile_status() {
            return profile_status;
        }

        public String getNickname() {
            return nickname;
        }

        public String setNickname(String nickname) {
            this.nickname = nickname;
            return this.nickname;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getPer_sign() {
            return per_sign;
        }

        public String setPer_sign(String per_sign) {
            this.per_sign = per_sign;
            return this.per_sign;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOkami_freeze_text() {
            return okami_freeze_text;
        }

        public UserGrade getUser_grade() {
            return user_grade;
        }

        public ArrayList<JsonAlbum> getAlbum() {
            return album;
        }

        /**
         * Maps the nested "user_grade" object, which has two string fields: grade and color.
         */
        class UserGrade{

            private String grade;
            private String color;

            public String getGrade() {
                return grade;
            }

            public String getColor() {
                return color;
            }
        }

        /**
         * One album entry: id is the server id copied into a tile's num for deletion, and images
         * is the URL loaded into the tile.
         */
        class JsonAlbum {

            private int id;
            private String images;

            public String getImages() {
                return images;
            }

            public int getId() {
                return id;
            }
        }
    }
    
}
