package cn.com.galnevan.rcgl.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;

import java.io.File;
import java.io.IOException;

/**
 * Shows the first page of the PDF file named by the FILE_ABS_PATH extra; a file that is no PDF
 * shows that it cannot be read.
 */
public class ReaderPdfActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcgl_activity_reader);
        File file = new File(getIntent().getStringExtra(EventLogicUtils.FILE_ABS_PATH));
        ToolbarHelper.initToolbar(this, file.getName(), true);
        ImageView page = findViewById(R.id.iv_page);
        TextView message = findViewById(R.id.tv_message);
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page first = null;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            first = renderer.openPage(0);
            Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            first.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.setImageBitmap(bitmap);
            message.setText(getString(R.string.rcgl_pages, renderer.getPageCount()));
        } catch (Exception e) {
            e.printStackTrace();
            message.setText(R.string.rcgl_cannot_read);
        } finally {
            if (first != null) {
                first.close();
            }
            if (renderer != null) {
                renderer.close();
            } else if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
