/*
 * Shows a scanned result as plain text on its own screen, with a tip line naming the app.
 */
package com.yuntongxun.plugin.zxing;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;

public class ZXingPromptActivity extends ECSuperActivity {

    private String zXingResult;

    private TextView zxingresult;
    private TextView zxingResultTips;

    private LinearLayout zxingtextll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("扫描结果");
        // The text comes from the zxing_result intent extra. If the extra is absent,
        // String.valueOf in initialize displays the word null.
        zXingResult = getIntent().getStringExtra("zxing_result");
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_activity_zxing_prompt;
    }

    private void initialize() {
        zxingresult = (TextView) findViewById(R.id.zxing_result);
        zxingtextll = (LinearLayout) findViewById(R.id.zxing_text_ll);
        zxingresult.setText(String.valueOf(zXingResult));
        zxingResultTips = (TextView) findViewById(R.id.zxing_result_tip);
        // The tip string is formatted with RXConfig.APP_NAME as its single argument.
        zxingResultTips.setText(getString(R.string.ytx_zxing_prompt_tip, RXConfig.APP_NAME));
    }
}
