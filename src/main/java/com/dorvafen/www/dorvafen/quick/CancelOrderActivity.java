/*
 * Lets the user pick one of six cancellation reasons. initView binds the six reason rows to this
 * activity as click listener and collects their six marker images into chooseList in order a to f.
 * onClick maps each row id to an index 0 to 5, and chooseReason shows only the marker at that
 * index. After any pick, exactly one marker is visible. initView must run before any click,
 * because chooseList is built there.
 */
package com.dorvafen.www.dorvafen.quick;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;

import java.util.ArrayList;

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Marker images, one per reason row; only the one for the last chosen reason is made visible.
     */
    private ImageView aChoosed,bChoosed,cChoosed,dChoosed,eChoosed,fChoosed;
    private LinearLayout reasonA,reasonB,reasonC,reasonD,reasonE,reasonF;
    private ArrayList<ImageView> chooseList;
    private int position;
    private Button submit;
    //加载布局文件
    @Override
    public int intiLayout()
    {
        // Layout resource supplied through the BaseActivity override; the ids that initView looks
        // up with findViewById come from this layout.
        return R.layout.activity_cancel_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView()
    {

        aChoosed=findViewById(R.id.a_choosed);
        bChoosed=findViewById(R.id.b_choosed);
        cChoosed=findViewById(R.id.c_choosed);
        dChoosed=findViewById(R.id.d_choosed);
        eChoosed=findViewById(R.id.e_choosed);
        fChoosed=findViewById(R.id.f_choosed);
        reasonA=findViewById(R.id.reason_a_layout);
        reasonB=findViewById(R.id.reason_b_layout);
        reasonC=findViewById(R.id.reason_c_layout);
        reasonD=findViewById(R.id.reason_d_layout);
        reasonE=findViewById(R.id.reason_e_layout);
        reasonF=findViewById(R.id.reason_f_layout);
        reasonA.setOnClickListener(this);
        reasonB.setOnClickListener(this);
        reasonC.setOnClickListener(this);
        reasonD.setOnClickListener(this);
        reasonE.setOnClickListener(this);
        reasonF.setOnClickListener(this);

        // Order matters: each list index must match the index onClick passes for its row, with a
        // at 0 through f at 5.
        chooseList=new ArrayList<>();
        chooseList.add(aChoosed);
        chooseList.add(bChoosed);
        chooseList.add(cChoosed);
        chooseList.add(dChoosed);
        chooseList.add(eChoosed);
        chooseList.add(fChoosed);
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.reason_a_layout:
                chooseReason(0);
                break;
            case R.id.reason_b_layout:
                chooseReason(1);
                break;
            case R.id.reason_c_layout:
                chooseReason(2);
                break;
            case R.id.reason_d_layout:
                chooseReason(3);
                break;
            case R.id.reason_e_layout:
                chooseReason(4);
                break;
            case R.id.reason_f_layout:
                chooseReason(5);
                break;
        }
    }

    /**
     * Hides every marker, then shows the one at chooseAid; for example, chooseReason(2) leaves
     * only cChoosed visible. chooseAid must be 0 to 5, the list's bounds, or get throws
     * IndexOutOfBoundsException.
     */
    public  void chooseReason(int chooseAid){
        for (int i = 0; i< chooseList.size();i++){
            chooseList.get(i).setVisibility(View.INVISIBLE);
        }
        chooseList.get(chooseAid).setVisibility(View.VISIBLE);

    }
}
