package cn.com.galnevan.ydpt.home.action;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.UserResponseById;
import galnevan.ydpt.base.frame.base.BaseActivity;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;

/**
 * A colleague's card: name, unit, mobile and mail from the hall, by the user id in "UserId"
 * (an IM account "zsy…" is taken without its prefix).
 */
public class UserInfoAction extends BaseActivity {

    private TextView mName;
    private TextView mUnit;
    private TextView mMobile;
    private TextView mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mName = add(layout, 20);
        mUnit = add(layout, 15);
        mMobile = add(layout, 15);
        mEmail = add(layout, 15);
        setContentView(layout);
        String userId = getIntent().getStringExtra("UserId");
        if (userId == null) {
            finish();
            return;
        }
        if (userId.startsWith("zsy")) userId = userId.substring(3);
        ApiManager.getUserInfoById(userId, new HttpObserver<TDataBean<UserResponseById>>(this) {
            @Override
            public void onSucceed(TDataBean<UserResponseById> bean) {
                UserResponseById user = bean.getData();
                mName.setText(user.getUsername());
                mUnit.setText(user.getOuFullName());
                mMobile.setText(user.getMobilePhone());
                mEmail.setText(user.getEmail());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mName.setText(e.getMessage());
            }
        });
    }

    private TextView add(LinearLayout layout, int size) {
        TextView tv = new TextView(this);
        tv.setTextSize(size);
        layout.addView(tv);
        return tv;
    }
}
