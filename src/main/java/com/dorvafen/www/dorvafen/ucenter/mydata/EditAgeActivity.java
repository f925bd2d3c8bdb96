/*
 * Lets the user pick a birthday on a year-month-day wheel, shows the age it implies, and posts the
 * birthday to the profile endpoint. initData shows the age the caller passed under the extra
 * "age". Tapping the age row runs showDate, whose callback stores the formatted birthday in
 * mSubmitBirthday and the computed age in mAge. submit sends only mSubmitBirthday, and on a
 * success reply it hands mAge back under result code 102, so the caller can update its own view
 * without fetching the profile again.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EditAgeActivity extends BaseActivity implements View.OnClickListener {

    private TextView ageText;
    private Button mSubmit;
    private LinearLayout edit_age;
    /**
     * Stays null until a date is picked, and submit treats null as "nothing changed".
     */
    private String mSubmitBirthday;
    /**
     * Age worked out from the picked date; this local value, not one from the server, is what goes
     * back to the caller.
     */
    private int mAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        ageText = findViewById(R.id.age_text);
        mSubmit = findViewById(R.id.submit);
        edit_age = findViewById(R.id.edit_age);
        mSubmit.setOnClickListener(this);
        edit_age.setOnClickListener(this);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_edit_age;
    }

    @Override
    public void initData() {
        // Falls back to 0 when the caller sent no "age" extra; ageText must already be bound, so
        // this depends on initView having run first.
        int age = getIntent().getIntExtra("age",0);
        ageText.setText(String.valueOf(age));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit:
                submit();
                break;
            case R.id.edit_age:
                showDate();
                break;
        }
    }

    private void showDate() {
        // Selectable birthdays: from January 70 years ago up to 18 years ago
        Calendar startDate = Calendar.getInstance();
        // Setting YEAR keeps today's month and day, so the range starts on today's day-of-month in
        // January; endDate is exactly 18 years before today and is also the wheel's initial
        // position through setDate.
        startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 70);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);

        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) - 18);
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                mSubmitBirthday = getTime(date);
                try {
                    mAge = getAge(date);
                    ageText.setText(String.valueOf(mAge));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(getResources().getColor(R.color.colorApp))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.bar_text))//取消按钮文字颜色
                .setDate(endDate)
                .setRangDate(startDate,endDate)
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }

    /**
     * Formats as a four-digit year, two-digit month and two-digit day joined by hyphens, using the
     * default locale; this string is posted as "field".
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Counts whole years: the year difference, minus one if this year's birthday is still ahead.
     * Example: year difference 30, now month index 4 day 10; birth month index 4 day 12 gives
     * equal months and 10 < 12, so 29; birth month index 5 also gives 29; birth month index 3
     * keeps 30.
     */
    public int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Calendar months are zero-based, which does not matter here because only their order is
        // compared.
        if (monthNow <= monthBirth) {
            if ( monthNow != monthBirth)
            {
                age--;
            }
            else
            {
                if (dayOfMonthNow < dayOfMonthBirth){
                    age--;
                }
            }
        }
        return age;
    }

    private void submit(){
        // No date was picked, so no request is sent.
        if (TextUtils.isEmpty(mSubmitBirthday)){
            toastShort("未做任何修改");
            return;
        }
        Map<String,String> params = new HashMap<>();
        // The endpoint takes the name of the profile attribute under "type" and its new value
        // under "field".
        params.put("type","birthday");
        params.put("field",mSubmitBirthday);
        HttpUtil.getInstance().postRequest("https://api.service.example/v1/user/modify_profile.html", params, this, new MyStringCallBack() {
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
                        Intent intent = new Intent();
                        intent.putExtra("age",mAge);
                        // EditMyDataActivity reads the "age" extra back when it gets result code
                        // 102.
                        setResult(102,intent);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    toastShort(e.getMessage());
                }
            }
        });
    }
}
