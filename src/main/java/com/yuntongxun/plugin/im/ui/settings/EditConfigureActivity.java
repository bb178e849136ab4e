/*
 * Edits a group's name or notice text and returns the result to the caller. The config-type extra
 * selects a character limit (16 for the name, 150 for the notice) and a title. A text watcher
 * keeps a remaining-count label current and trims input that goes over the limit. Owners get a
 * commit button, which stays disabled until the first edit and then, through handleEditCommit,
 * returns the trimmed text under EXTRA_RESULT_DATA. Non-owners see the text read-only.
 */
package com.yuntongxun.plugin.im.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.im.R;

public class EditConfigureActivity extends ECSuperActivity {

    private static final String TAG = LogUtil.getLogUtilsTag(EditConfigureActivity.class);
    public static final String EXTRA_DEFAULT_DATA = "edit_default_data";
    public static final String EXTRA_RESULT_DATA = "result_data";
    public static final String EXTRA_CONFIG_TYPE = "config_type";
    public static final String EXTRA_EDIT_HINT = "edit_edit_hint";
    public static final String EXTRA_IS_OWNER = "is_owner";

    private EditText mContent;

    public static final int CONFIG_TYPE_GROUP_NAME = 1;

    public static final int CONFIG_TYPE_GROUP_NOTICE = 2;

    /**
     * Stays -1 when the extra is missing. Any value other than 1 or 2 leaves limitCount at 0 and
     * sets no title.
     */
    private int mSettingType = -1;

    private TextView mWordcounts;
    /**
     * 限制输入字体的上限
     */
    private int limitCount;
    private boolean isOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingType = getIntent().getIntExtra(EXTRA_CONFIG_TYPE, -1);
        // limitCount has to be set here, before initView, because initView uses it for the count
        // label and the length filter.
        if (mSettingType == CONFIG_TYPE_GROUP_NAME) {
            limitCount = 16;
            setActionBarTitle(getString(R.string.group_title_name));
        } else if (mSettingType == CONFIG_TYPE_GROUP_NOTICE) {
            limitCount = 150;
            setActionBarTitle(getString(R.string.str_group_notice_tips));
        }
        isOwner = getIntent().getBooleanExtra(EXTRA_IS_OWNER, false);
        // Only owners get the button. Inside this branch !isOwner is false, so the label is
        // "modify" for a group name and "finish" for a notice.
        if (isOwner) {
            setActionMenuItem(0, !isOwner || mSettingType == CONFIG_TYPE_GROUP_NAME ?
                            getString(R.string.app_modify) : getString(R.string.app_finish)
                    , new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Text with emoji is rejected with a toast and never committed.
                            // Returning false does not consume the click.
                            if (DemoUtils.isEmoji(mContent.getText().toString())) {
                                ToastUtil.showMessage(getString(R.string.app_illegal_input));
                            } else {
                                handleEditCommit();
                            }
                            return false;
                        }
                    }, ActionMenuItem.ActionType.BUTTON);
        }

        initView();
        // initView sets the default text before attaching the watcher, so loading it does not
        // count as an edit. The button stays disabled until the user first changes the text.
        setAllActionBarMenuItemEnabled(false);
    }
    /**
     * The watcher is created with the activity object, before onCreate sets limitCount. So
     * filterCounts starts at 0, and the log line prints the value left from the previous edit.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        private CharSequence temp;
        private int start;
        private int end;
        /**
         * 根据输入类型过滤后的剩余字数
         */
        private int filterCounts = limitCount ;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change at all enables the commit button, even one that puts the text back to its
            // original value.
            setAllActionBarMenuItemEnabled(true);
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.d(LogUtil.getLogUtilsTag(textWatcher.getClass()), "filterCounts=" + filterCounts);
            // Remaining count = limit - length, floored at 0. For example, a limit of 16 with 10
            // characters leaves 6.
            filterCounts = limitCount - s.length();
            if(filterCounts < 0) {
                filterCounts = 0;
            }
            start = mContent.getSelectionStart();
            end = mContent.getSelectionEnd();

            // On overflow, the character just before the cursor is removed. For example, typing a
            // 17th character at the end of a name gives start = end = 17, so delete(16, 17)
            // removes it. Any exception from the fix-up is caught and printed.
            if (temp.length() > limitCount)
            {
                try {
                    s.delete(start - 1, end);
                    int tempSelection = start;
                    mContent.setText(s);
                    mContent.setSelection(tempSelection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mWordcounts == null) {
                return ;
            }
            mWordcounts.setText(getString(R.string.edit_group_info_rest_count,filterCounts));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    private void initView() {
        mContent = (EditText) findViewById(R.id.content);
        mWordcounts = (TextView) findViewById(R.id.wordCountTv);

        // The default text takes priority over the hint. The hint is applied only when there is no
        // default text.
        String data = getIntent().getStringExtra(EXTRA_DEFAULT_DATA);
        if (mSettingType == CONFIG_TYPE_GROUP_NAME) {
            // Group names are kept to one line. Notices may span several lines.
            mContent.setSingleLine();
        }

        if (!TextUtils.isEmpty(data)) {
            mContent.setText(data);
        }else {
            if (getIntent().hasExtra(EXTRA_EDIT_HINT)) {
                mContent.setHint(getIntent().getStringExtra(EXTRA_EDIT_HINT));
            }
        }

        mContent.setSelection(mContent.getText().length());

        if (mWordcounts != null) {
            mWordcounts.setText(getString(R.string.edit_group_info_rest_count, limitCount - mContent.length() < 0 ? 0 :limitCount - mContent.length()));
        }
        // With this flag set, a LengthFilter caps the text at limitCount before the watcher ever
        // sees it.
        if (RXConfig.LOGIN_FACE) {
            mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitCount)});
        }

        mContent.addTextChangedListener(textWatcher);

        // Non-owners can read the text but not edit it, and they do not see the remaining-count
        // label.
        if (!isOwner) {
            mContent.setEnabled(false);
            findViewById(R.id.inputLayout).setEnabled(false);
            mWordcounts.setVisibility(View.GONE);
        }

        mContent.requestFocus();
        // Tapping anywhere in the input area moves focus to the text field and brings up the
        // keyboard.
        findViewById(R.id.inputLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.requestFocus();
                showSoftKeyboard();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard is requested on every start, including when returning to this screen.
        showSoftKeyboard();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_configure;
    }


    public void handleEditCommit() {
        hideSoftKeyboard();
        // Surrounding whitespace is dropped before checking and returning the text.
        String newname = mContent.getText().toString().trim();
        // An empty group name is refused with a toast and the screen stays open. An empty notice
        // is allowed.
        if (mSettingType == CONFIG_TYPE_GROUP_NAME && TextUtils.isEmpty(newname)) {
            ToastUtil.showMessage(R.string.edit_group_notice_save);
            return ;
        }

        // Only the two known types set RESULT_OK with the text. Any other type finishes without
        // setting a result.
        if (mSettingType == CONFIG_TYPE_GROUP_NAME || mSettingType == CONFIG_TYPE_GROUP_NOTICE) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_DATA, newname);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 获取要输入的字数（按照要求类型）
     *
     * @param content 输入内容的字符串
     * @return 当前要输入的字数
     */
    public int filterCounts(CharSequence content) {

        // Returns the limit minus the length. With the flag off, the length is weighted through
        // calculateCounts and rounded. For example, a limit of 16 with 3 Chinese characters gives
        // 16 - round(1.5) = 14.
        int count = (limitCount - Math.round(RXConfig.LOGIN_FACE ? content.length() : calculateCounts(content)));
        LogUtil.v(TAG, "count " + count);
        return count;
    }

    /**
     * Counts each character that TextUtil.characterChinese accepts as 0.5 and every other
     * character as 1. For example, "ab" plus two Chinese characters gives 3.0. Empty content gives
     * 0.
     */
    public static float calculateCounts(CharSequence content) {

        float count = 0;
        for (int i = 0; i < content.length(); i++) {

            if (!TextUtil.characterChinese(content.charAt(i))) {
                count++;
            } else {
                count += 0.5;
            }
        }
        return count;
    }


    private static class InnerInputFilter implements android.text.InputFilter {

        /**
         * 限制的总字数，中文字符按半个字计算
         */
        private int limit = 0;

        public InnerInputFilter(int limit) {
            this.limit = limit;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            LogUtil.i(TAG, source + " setMonthCalendar:" + start + " end:" + end + " " + dest + " dstart:" + dstart + " dend:" + dend);

            float destlen = calculateCounts(dest);
            int prv = limit - Math.round(destlen) - (dend - dstart);

            if (prv <= 0) {

                if (Float.compare(destlen,limit - 0.5f) == 0) {
                    if (source.length() > 0) {
                        if (!TextUtil.characterChinese(source.charAt(0))) {
                            return source.subSequence(0, 1);
                        }
                    }
                }
                return "";
            } else if (prv >= end - start) {
                return null;
            } else {
                end = prv + start;
                if (Character.isHighSurrogate(source.charAt(end - 1))) {
                    --end;
                    if (end == start) {
                        return "";
                    }
                }
                return source.subSequence(start, end);
            }
        }
    }
}
