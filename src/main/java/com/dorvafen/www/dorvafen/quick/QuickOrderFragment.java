/*
 * Shows a horizontal strip of game names plus three choosers (area, sex, duration), each opening a
 * bottom wheel-picker dialog whose pick is written into the matching label. onCreateView binds the
 * views and routes every row, the call button and later the dialog's cancel and ok buttons to the
 * fragment's single onClick. That handler stores an index in position and calls showAreaPop, which
 * rebuilds pickerItems from the chosen array and opens a fresh dialog. When ok is clicked, the
 * handler reads wva and position from that same dialog, so ok only works after showAreaPop has
 * run.
 */
package com.dorvafen.www.dorvafen.quick;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.PickerItem;
import com.dorvafen.www.dorvafen.myutils.WheelView;

import java.util.ArrayList;
import java.util.List;

public class QuickOrderFragment extends Fragment implements View.OnClickListener {
    private RecyclerView gameItemList;
    private TextView gameA;
    private Button call;
    private LinearLayout chooseArea,chooseSex,chooseLastTime;

    private ArrayList<ArrayList<String>> items = new ArrayList<ArrayList<String>>(); // 数据集合
    private WheelView wva;

    /**
     * Each array's entry order becomes the picker index that getItem(String[]) assigns, starting
     * at 0.
     */
    private String[] areaList = {"区服1","区服2","区服3","区服4","区服5"};
    private String[] sexList = {"不限","男","女"};
    private String[] hourList = {"1小时","2小时","3小时","4小时"};

    private TextView area,sex,hour;
    /**
     * Shared between getItem(String[]), which replaces it, and showAreaPop, which hands it to the
     * wheel.
     */
    private ArrayList<PickerItem> pickerItems;// 数据集合


    /**
     * Replaces pickerItems with a new list on every call. Each PickerItem takes its array index as the
     * first argument, e.g. {"不限","男","女"} gives 0, 1 and 2.
     */
    private List<PickerItem> getItem(String[] array){
        pickerItems = new ArrayList<PickerItem>(); // 数据集合
        for (int j = 0; j < array.length; j++) {
            pickerItems.add(new PickerItem(j, array[j]));
        }

        return pickerItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bar_quick_order_fragment,container,false);

        //游戏名称平铺布局
        gameItemList = (RecyclerView) view.findViewById(R.id.game_item_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gameItemList.setLayoutManager(layoutManager);
        // Calls the no-argument getItem overload, which builds game entries and is separate from
        // the String[] version used by the pickers.
        GameItemAdapter adapter = new GameItemAdapter(getItem());
        gameItemList.setAdapter(adapter);

        gameA = (TextView) view.findViewById(R.id.game_a);
        gameA.setSelected(true);


        chooseArea = (LinearLayout) view.findViewById(R.id.choose_area);
        chooseSex = (LinearLayout) view.findViewById(R.id.choose_sex);
        chooseLastTime = (LinearLayout) view.findViewById(R.id.choose_last_time);
        call = (Button) view.findViewById(R.id.call_someone);
        area = (TextView) view.findViewById(R.id.area);
        sex = (TextView) view.findViewById(R.id.sex);
        hour = (TextView) view.findViewById(R.id.hour);
        // One listener serves all four views, and onClick tells them apart by view id.
        chooseArea.setOnClickListener(this);
        chooseSex.setOnClickListener(this);
        chooseLastTime.setOnClickListener(this);
        call.setOnClickListener(this);

        // The list order must match the position values set in onClick (0 area, 1 sex, 2 hour);
        // reordering it would send picks to the wrong label.
        textViews = new ArrayList<TextView>();
        textViews.add(area);
        textViews.add(sex);
        textViews.add(hour);
        return view;
    }

    //游戏名称item集合
    private List<GameItem> getItem(){
        List<GameItem> gameItemList = new ArrayList<>();
        // The bound is inclusive, so the loop runs 17 times and adds two names each time, giving
        // 34 alternating entries.
        for (int i = 0; i <= 16; i++){
            GameItem gameItem = new GameItem("王者荣耀");
            GameItem gameItem2 = new GameItem("绝地求生");
            gameItemList.add(gameItem);
            gameItemList.add(gameItem2);
        }
        return gameItemList;
    }

    //游戏名称item的适配器
    public class GameItemAdapter extends RecyclerView.Adapter<GameItemAdapter.ViewHolder>{

        private List<GameItem> mGameItemList;
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView gameName;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                gameName = (TextView) itemView.findViewById(R.id.game_name);
            }
        }

        public GameItemAdapter(List<GameItem> gameItemList){
            mGameItemList = gameItemList;
        }



        @NonNull
        @Override
        public GameItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_name_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            // The click position is read from the holder at click time rather than captured here,
            // so a recycled holder reports the row it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    GameItem gameItem = mGameItemList.get(position);
                    Toast.makeText(v.getContext(),gameItem.getGameName(),Toast.LENGTH_LONG).show();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GameItemAdapter.ViewHolder holder, int position) {
            GameItem gameItem = mGameItemList.get(position);
            holder.gameName.setText(gameItem.getGameName());
        }

        @Override
        public int getItemCount() {
            return mGameItemList.size();
        }
    }

    //游戏名称item类
    public class GameItem {
        private String gameName;

        public GameItem(String gameName) {
            this.gameName = gameName;
        }

        public String getGameName() {
            return gameName;
        }
    }



    /**
     * dialog实例
     */
    Dialog mBottomDialog;
    @Override
    public void onClick(View v) {
        // The cancel and ok ids belong to the dialog layout; showAreaPop registers this fragment
        // on them each time a dialog opens.
        switch (v.getId()){
            case R.id.choose_area:
                // Set before the dialog opens so the ok branch knows which label receives the
                // pick.
                position = 0;
                showAreaPop(areaList);
                break;
            case R.id.choose_sex:
                position = 1;
                showAreaPop(sexList);
                break;
            case R.id.choose_last_time:
                position = 2;
                showAreaPop(hourList);
                break;
            case R.id.call_someone:
                startActivity(new Intent(getContext(),WaitActivity.class));
                break;
            case R.id.cancel:
                mBottomDialog.cancel();
                break;
            case R.id.ok:
                // Uses the wva and position from the most recent showAreaPop. For example,
                // choose_sex sets position 1, and picking "女" writes "女" into the sex label.
                textViews.get(position).setText(wva.getSeletedItem().getText());
                mBottomDialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Filled in onCreateView and indexed by position in the ok branch.
     */
    ArrayList<TextView> textViews;
    int position;
    private void showAreaPop(String[] array){

        // Called for its effect on pickerItems, which setItems below reads. The return value is not
        // needed.
        getItem(array);
        // A new dialog is created on each open, and mBottomDialog is pointed at it so cancel and
        // ok close the current one.
        mBottomDialog = new Dialog(getContext(), R.style.bottom_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.one_picker, null);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.ok).setOnClickListener(this);
        wva = (WheelView)root.findViewById(R.id.state_dialog);
        wva.setOffset(1);
        // Reads the list that getItem(array) rebuilt a few lines earlier, so the wheel shows the
        // array chosen in onClick.
        wva.setItems(pickerItems);
        mBottomDialog.setContentView(root);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_style);  //添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        // Makes the dialog span the full screen width in pixels.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with 0 specs, which means UNSPECIFIED, lets the layout report its natural
        // height, which then becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        // A touch outside the dialog closes it, the same as cancel, and leaves the label
        // unchanged.
        mBottomDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        mBottomDialog.show();
    }
}
