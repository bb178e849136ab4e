package cn.com.galnevan.rcgl.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.bean.EventInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.eventBus.RefreshEvent;
import cn.com.galnevan.rcgl.net.AppHallCallback;
import cn.com.galnevan.rcgl.net.HttpManager;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import util.DateTimeUtils;

/**
 * A new event: subject, start, end and place, sent with HttpManager.addMeetNotice. Once saved the
 * calendar views refresh and the screen closes; a refusal shows the server's message.
 */
public class CreateEventActivity extends AppCompatActivity {
    EditText nameText, startText, endText, addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcgl_activity_create_event);
        ToolbarHelper.initToolbar(this, R.string.rcgl_create_event, true);
        nameText = findViewById(R.id.et_name);
        startText = findViewById(R.id.et_start);
        endText = findViewById(R.id.et_end);
        addressText = findViewById(R.id.et_address);
        // Opens on the next full hour, one hour long.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.add(Calendar.HOUR_OF_DAY, 1);
        startText.setText(DateTimeUtils.format(start.getTimeInMillis(), DateTimeUtils.DATE_TIME_FORMAT));
        start.add(Calendar.HOUR_OF_DAY, 1);
        endText.setText(DateTimeUtils.format(start.getTimeInMillis(), DateTimeUtils.DATE_TIME_FORMAT));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.rcgl_name_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        EventInfo info = new EventInfo();
        info.setConferenceName(name);
        info.setStartTime(startText.getText().toString().trim());
        info.setEndTime(endText.getText().toString().trim());
        info.setAddress(addressText.getText().toString().trim());
        HttpManager.getInstance().addMeetNotice(info, new AppHallCallback<HttpResult<List<EventInfo>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<EventInfo>>> call, Response<HttpResult<List<EventInfo>>> response) {
                HttpResult<List<EventInfo>> result = response.body();
                if (result == null || !result.isSuccess()) {
                    Toast.makeText(CreateEventActivity.this,
                            result == null ? getString(R.string.network_failed) : result.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(CreateEventActivity.this, R.string.rcgl_saved, Toast.LENGTH_SHORT).show();
                RefreshEvent.post(new RefreshEvent());
                finish();
            }

            @Override
            public void onFailure(Call<HttpResult<List<EventInfo>>> call, Throwable t) {
                super.onFailure(call, t);
                Toast.makeText(CreateEventActivity.this, R.string.network_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
