package cn.com.galnevan.rcgl.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;

import java.io.File;

/**
 * Shows the image file named by the FILE_ABS_PATH extra.
 */
public class ReadImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcgl_activity_reader);
        File file = new File(getIntent().getStringExtra(EventLogicUtils.FILE_ABS_PATH));
        ToolbarHelper.initToolbar(this, file.getName(), true);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.iv_page)).setImageBitmap(bitmap);
        } else {
            ((TextView) findViewById(R.id.tv_message)).setText(R.string.rcgl_cannot_read);
        }
    }
}
