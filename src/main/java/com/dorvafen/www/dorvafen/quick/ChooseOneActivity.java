/*
 * Shows a list of selectable player entries and the dialogs that lead to other order screens.
 * initView fills a RecyclerView from getItem through ChooseOrderAdapter and makes the menu icon
 * open a QuickOrderDialog. That dialog's cancel and confirm actions start CancelOrderActivity and
 * QuickOrderDetailActivity. Tapping a list row shows a toast with its position and builds a bottom
 * Dialog stored in mBottomDialog. The dialog's cancel and submit buttons route back to this
 * activity's onClick, which dismisses it, and submit also starts SubmitOrderActivity.
 */
package com.dorvafen.www.dorvafen.quick;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.QuickOrderDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseOneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView menu;
    /**
     * Buttons of the most recent detail dialog; both are reassigned each time
     * showOrderDetailDialog builds a new one.
     */
    private  Button cancel,submit;
    /**
     * Detail dialog last built by showOrderDetailDialog; onClick dismisses it when either of its
     * buttons is pressed, and those buttons exist only once it has been built.
     */
    private Dialog mBottomDialog;


    @Override
    public int intiLayout() {
        return R.layout.activity_choose_one;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

        // The menu icon is the only view of the activity layout that uses this click listener; it
        // opens the order settings dialog.
        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        RecyclerView chooseSkill = (RecyclerView) findViewById(R.id.choose_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chooseSkill.setLayoutManager(layoutManager);
        // The adapter is created once with the list from getItem; nothing later changes that list,
        // so the row count stays fixed.
        ChooseOrderAdapter adapter = new ChooseOrderAdapter(getItem());
        chooseSkill.setAdapter(adapter);
    }

    /**
     * Builds demo rows: the loop runs for i = 0 to 16, which is 17 passes, and adds two items per
     * pass, so the list holds 34 items alternating between the two fixed profiles.
     */
    private List<ChooseSkillItem> getItem() {
        List<ChooseSkillItem> list = new ArrayList<>();
        for (int i=0;i<=16;i++){
            // Arguments follow the constructor order: image id, age, sexBg colour string, sexIcon,
            // userName, gameName, gameLevel, myLabel, myPrize, myOrderNumber, startLevel.
            list.add(new ChooseSkillItem(R.drawable.avatar,"24","#e95383",R.drawable.sex_girl,"宇宙无敌带你飞",
                    "王者荣耀","最强王者","强势核心 微信区 段子手","25咕币/小时","接单888次","5.0"));
            list.add(new ChooseSkillItem(R.drawable.user,"18","#6da2ff",R.drawable.sex_man,"afdsdsc",
                    "刺激战场","坚韧铂金","服从指挥 微信区 段子手","25咕币/小时","接单888次","4.8"));
        }
        return list;
    }

    @Override
    public void initData() {

    }
    /**
     * Row data for one list entry; fields are set only in the constructor and read through getters
     * by onBindViewHolder. As a non-static inner class, each instance is tied to an activity
     * instance.
     */
    public class ChooseSkillItem{
        private String age,userName,gameName,gameLevel,myLabel,myOrderNumber,myPrize,startLevel,sexBg;
        private int  imgId,sexIcon;
        /**
         * Parameter order differs from field order: the order-count string comes before
         * startLevel, as getItem passes them.
         */
        public ChooseSkillItem(int imgId,String age,String sexBg,int sexIcon,String userName,String gameNmae,String gameLevel,String myLabel,String myPrize,String MyOrderNumber,String startLevel){
            this.imgId =imgId;
            this.gameName = gameNmae;
            this.gameLevel = gameLevel;
            this.myLabel = myLabel;
            this.myPrize = myPrize;
            this.myOrderNumber = MyOrderNumber;
            this.userName  = userName;
            this.startLevel = startLevel;
            this.age = age;
            this.sexBg  = sexBg;
            this.sexIcon = sexIcon;
        }

        public int getImgId() {
            return imgId;
        }

        public String getGameName() {
            return gameName;
        }

        public String getGameLevel() {
            return gameLevel;
        }

        public String getMyLabel() {
            return myLabel;
        }

        public String getMyOrderNumber() {
            return myOrderNumber;
        }

        public String getMyPrize() {
            return myPrize;
        }

        public String getStartLevel() {
            return startLevel;
        }

        public String getUserName() {
            return userName;
        }

        public String getAge() {
            return age;
        }

        public int getSexIcon() {
            return sexIcon;
        }

        public String getSexBg() {
            return sexBg;
        }
    }

    /**
     * Binds ChooseSkillItem rows to quick_choose_item views, reading the list it was given by
     * position; the item count is that list's size.
     */
    public   class ChooseOrderAdapter extends RecyclerView.Adapter<ChooseOrderAdapter.ViewHolder> {
        private List<ChooseSkillItem> mChooseSkillItems;

        public ChooseOrderAdapter(List<ChooseSkillItem> chooseSkillItems) {
            this.mChooseSkillItems = chooseSkillItems;
        }

        /**
         * Caches the row's child views once at creation, so binding only calls setters; skillView
         * keeps the whole row so the click listener can attach to it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgId;
            TextView userName,gameName,gameLevel,myOrderNumber,myLabel,myPrize,startLevel;
            LinearLayout myVoice;
            DrawLeftView age;
            View skillView;
            public ViewHolder(@NonNull View view) {
                super(view);
                skillView = view;
                imgId = (ImageView) view.findViewById(R.id.skill_img);
                userName = (TextView) view.findViewById(R.id.user_name);
                gameLevel = (TextView) view.findViewById(R.id.game_level);
                myLabel = (TextView) view.findViewById(R.id.label_content);
                myPrize = (TextView) view.findViewById(R.id.my_prize);
                startLevel = (TextView) view.findViewById(R.id.start_level);
                myOrderNumber = (TextView) view.findViewById(R.id.orders_num);
                age = (DrawLeftView) view.findViewById(R.id.choose_age);
                myVoice = (LinearLayout) view.findViewById(R.id.voice_button);
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; the parent is
            // passed only so the layout params resolve.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_choose_item, parent, false);
            final ChooseOrderAdapter.ViewHolder holder = new ChooseOrderAdapter.ViewHolder(view);
            // The listener is attached once per holder; getAdapterPosition is read at click time,
            // so a recycled holder reports the row it currently shows, not the one it was created
            // for.
            holder.skillView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String positionNumber =String.valueOf(holder.getAdapterPosition());
                    ChooseSkillItem skillItem = mChooseSkillItems.get(holder.getAdapterPosition());
                    // Shows the clicked position as text, for example "5" for the sixth row, then
                    // opens the bottom detail dialog.
                    Toast.makeText(view.getContext(), positionNumber, Toast.LENGTH_LONG).show();
                    showOrderDetailDialog();
                }
            });

            return holder;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(ChooseOrderAdapter.ViewHolder holder, int position) {
            ChooseSkillItem skillItem = mChooseSkillItems.get(position);
            holder.imgId.setImageResource(skillItem.getImgId());
            holder.userName.setText(skillItem.getUserName());
            holder.startLevel.setText(skillItem.getStartLevel());
            holder.gameLevel.setText(skillItem.getGameLevel());
            holder.myLabel.setText(skillItem.getMyLabel());
            holder.myOrderNumber.setText(skillItem.getMyOrderNumber());
            holder.myPrize.setText(skillItem.getMyPrize());
            // The age badge gets the colour string, sex icon id and age text; for the first item
            // these are #e95383, sex_girl and 24.
            holder.age.setBG(skillItem.getSexBg());
            holder.age.setLeftDraw(skillItem.getSexIcon());
            holder.age.setLeftText(skillItem.getAge());
        }

        @Override
        public int getItemCount() {
            return mChooseSkillItems.size();
        }
    }

    @Override
    public void onClick(View view) {
        // cancel_bt and submit_bt are the detail dialog's buttons, which use this activity as
        // their listener; both close mBottomDialog, and submit starts SubmitOrderActivity first.
        switch (view.getId()) {
            case R.id.menu:
              showOrderSettingDialog();
              break;
            case R.id.cancel_bt:
                Toast.makeText(ChooseOneActivity.this,"取消",Toast.LENGTH_SHORT).show();
                mBottomDialog.dismiss();
                break;
            case R.id.submit_bt:
                startActivity(new Intent(ChooseOneActivity.this,SubmitOrderActivity.class));
                mBottomDialog.dismiss();
                break;
        }
    }
    /**
     * Builds a QuickOrderDialog whose cancel action opens CancelOrderActivity and whose confirm
     * action opens QuickOrderDetailActivity; QuickOrderDialog decides how the passed labels are
     * used.
     */
    private void showOrderSettingDialog() {
        QuickOrderDialog billDialog = new QuickOrderDialog(this);
        billDialog.setCancel("cancel",new QuickOrderDialog.IOnCancelListener(){
            @Override
           public void onCancel(QuickOrderDialog dialog) {
                Intent intent= new Intent(ChooseOneActivity.this,CancelOrderActivity.class);
                startActivity(intent);
            }
         });
        billDialog.setConfirm("confirm",new QuickOrderDialog.IOnConfirmListener(){

            @Override
            public void onConfirm(QuickOrderDialog dialog) {
                Intent intent= new Intent(ChooseOneActivity.this,QuickOrderDetailActivity.class);
                startActivity(intent);
            }
        });
        billDialog.show();
    }

    /**
     * Inflates order_detail_dialog into a new Dialog on every call, wires its two buttons to
     * onClick and replaces mBottomDialog, so onClick always dismisses the newest dialog.
     */
    private void showOrderDetailDialog() {
        mBottomDialog = new Dialog(this,R.style.bottom_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.order_detail_dialog, null);
        cancel = (Button) root.findViewById(R.id.cancel_bt);
        submit = (Button) root.findViewById(R.id.submit_bt);
        CircleImageView avatar = (CircleImageView) root.findViewById(R.id.avatar);
        DrawLeftView sexAge =(DrawLeftView) root.findViewById(R.id.sex_age);
        TextView avatarName = (TextView) root.findViewById(R.id.avatar_name);
        TextView gameName = (TextView)root.findViewById(R.id.game_name);
        TextView time = (TextView) root.findViewById(R.id.time);
        TextView cast = (TextView) root.findViewById(R.id.cast);

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Window attributes are changed after setContentView and before show, so the dialog opens
        // anchored at the bottom with the dialog_style animations.
        mBottomDialog.setContentView(root);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // Because gravity is BOTTOM, y is an offset measured from the bottom edge.
        lp.y = -20;
        // Setting the width to the display's pixel width makes the dialog span the full screen.
        lp.width =getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        // Touching outside the dialog dismisses it without going through onClick.
        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.show();
    }
}
