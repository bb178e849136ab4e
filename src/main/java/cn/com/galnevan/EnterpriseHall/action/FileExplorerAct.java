/*
 * Browses the file system in two tabs, a system root and a storage root, and returns the path of a
 * tapped file to the caller. Each tab keeps the directory last opened in it, in rootDir and
 * sdcardDir, and mType tells which tab the list currently shows. FileListAdapter holds the listed
 * parent and current directory; tab clicks and folder clicks replace both and refresh the list.
 * Tapping a file ends the screen with RESULT_OK and a chooseFilePath extra.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.adapter.FileListAdapter;
import cn.com.galnevan.EnterpriseHall.core.BaseBackActivity;
import cn.com.galnevan.EnterpriseHall.util.AppEnvironment;

import java.io.File;

/**
 * 文件管理界面，展示根目录及外部空间目录，并提供文件（夹）查看形式
 */
public class FileExplorerAct extends BaseBackActivity {

    private TextView rootTab;
    private View rootTabSelector;
    private TextView sdcardTab;
    private View sdcardTabSelector;
    private ListView fileListView;
    private File rootDir;
    private File sdcardDir;
    private File sdcardRoot;
    /**
     * 0 for the root tab, 1 for the storage tab; decides which remembered directory an opened
     * folder updates.
     */
    private int mType = 0;

    private FileListAdapter fileAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.file_explorer;
    }

    @Override
    public void initViews() {

        // The root tab starts at the system root directory, or at the data directory when the root
        // cannot be read and the data directory can; when neither is readable the system root is
        // kept anyway.
        File data = Environment.getRootDirectory();
        if (!data.canRead()) {
            File dataDir = Environment.getDataDirectory();
            if (dataDir.canRead()) {
                data = dataDir;
            }
        }
        rootDir = data;

        // External storage is used when present, else the download cache if it is readable. In any
        // other case sdcardRoot falls back to rootDir.
        if (AppEnvironment.hasExternalStorage()) {
            sdcardRoot = Environment.getExternalStorageDirectory();
        } else {
            File download = Environment.getDownloadCacheDirectory();
            if (download.canRead()) {
                sdcardRoot = download;
            }
        }
        if (sdcardRoot == null) {
            sdcardRoot = rootDir;
        }
        // sdcardRoot stays fixed from here on, while sdcardDir follows browsing in the storage
        // tab.
        sdcardDir = sdcardRoot;
    }

    @Override
    public void initData() {
        topBar.setTitle(R.string.plugin_file_explorer_ui_title);
        fileListView = (ListView) findViewById(R.id.file_explorer_list_lv);
        rootTab = (TextView) findViewById(R.id.root_tab);
        rootTabSelector = findViewById(R.id.root_tab_selector);
        sdcardTab = (TextView) findViewById(R.id.sdcard_tab);
        sdcardTabSelector = findViewById(R.id.sdcard_tab_selector);
    }

    @Override
    public void setListeners() {

        // The storage tab is selected and listed first.
        switchTab(1);

        // create adapter
        fileAdapter = new FileListAdapter(this);

        // initalize list content
        fileAdapter.setPath(sdcardRoot.getPath());
        // The adapter gets both the parent and the directory itself; onItemClick compares tapped
        // items against that parent to go up a level.
        fileAdapter.showDirectory(sdcardRoot.getParentFile(), sdcardRoot);

        fileListView.setAdapter(fileAdapter);

        fileListView.setOnItemClickListener(onItemClickListener);

        rootTab.setOnClickListener(new TabClickListener(0, rootDir));
        // Targets are captured now, so each listener keeps its starting directory as the adapter
        // path while showing whatever directory its tab was last left in.
        sdcardTab.setOnClickListener(new TabClickListener(1, sdcardDir));
    }

    private void switchTab(int type) {
        mType = type;
        if (type == 1) {
            sdcardTab.setTextColor(getResources().getColor(R.color.red_btn_color_normal));
            rootTab.setTextColor(getResources().getColor(R.color.text_title));
            rootTabSelector.setVisibility(View.GONE);
            sdcardTabSelector.setVisibility(View.VISIBLE);
        } else {
            rootTab.setTextColor(getResources().getColor(R.color.red_btn_color_normal));
            sdcardTab.setTextColor(getResources().getColor(R.color.text_title));
            rootTabSelector.setVisibility(View.VISIBLE);
            sdcardTabSelector.setVisibility(View.GONE);
        }
    }

    private class TabClickListener implements View.OnClickListener {

        private int type;
        private File currentDir, targetDir;

        public TabClickListener(int type, File targetDir) {
            this.type = type;
            this.targetDir = targetDir;
        }

        @Override
        public void onClick(View v) {

            // Read at click time so a tab reopens where it was left; for example, after opening a
            // Download folder in the storage tab, tapping that tab again lists Download.
            currentDir = (type == 1 ? sdcardDir : rootDir);

            switchTab(type);

            fileAdapter.setPath(targetDir.getPath());
            fileAdapter.showDirectory(currentDir.getParentFile(), currentDir);
            fileAdapter.notifyDataSetInvalidated();
            fileAdapter.notifyDataSetChanged();
            fileListView.setSelection(0);
        }
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = (File) fileAdapter.getItem(position);

            // A folder opens in place and becomes the remembered directory of the current tab. The
            // adapter's parent entry is matched by reference: tapping it moves up one level with
            // the grandparent as new parent, while any other folder is listed with the current
            // directory as its parent.
            if (!file.isFile()) {
                if (mType == 0) {
                    rootDir = file;
                } else {
                    sdcardDir = file;
                }
                if (file != fileAdapter.getParentFile()) {
                    fileAdapter.showDirectory(fileAdapter.getCurrentDir(), file);
                } else {
                    fileAdapter.showDirectory(fileAdapter.getParentFile().getParentFile(), fileAdapter.getParentFile());
                }
                fileAdapter.notifyDataSetChanged();
                fileListView.setSelection(0);
            } else {
                // A file ends the chooser, returning its absolute path under chooseFilePath with
                // RESULT_OK before leaving through onLeftClick.
                Intent intent = new Intent();
                intent.putExtra("chooseFilePath", file.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
                onLeftClick();
            }


        }
    };
}
