package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.galnevan.EnterpriseHall.xmpp.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The files of one directory, folders first; the first row ("..") goes up to the parent.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private String rootPath;
    private File parentFile;
    private File currentDir;
    private final List<File> files = new ArrayList<File>();

    public FileListAdapter(Context context) {
        this.context = context;
    }

    /** The tab's starting directory, shown as the path the rows are under. */
    public void setPath(String path) {
        this.rootPath = path;
    }

    public void showDirectory(File parent, File dir) {
        parentFile = parent;
        currentDir = dir;
        files.clear();
        if (parent != null) {
            files.add(parent);
        }
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            files.addAll(Arrays.asList(children));
        }
    }

    public File getParentFile() {
        return parentFile;
    }

    public File getCurrentDir() {
        return currentDir;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row = RowViews.of(context, convertView, parent);
        File file = files.get(position);
        boolean up = file == parentFile;
        row.name.setText(up ? ".." : file.getName());
        row.avatar.setText(file.isDirectory() ? "/" : "F");
        row.content.setText(up ? rootPath : file.isFile() ? FileUtil.formatSize(file.length()) : file.getPath());
        row.time.setText("");
        row.badge.setVisibility(View.GONE);
        row.check.setVisibility(View.GONE);
        return row.root;
    }
}
