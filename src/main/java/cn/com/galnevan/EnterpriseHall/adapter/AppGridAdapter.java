package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The grid of installed apps in the app store. In edit mode each app shows its delete badge.
 */
public class AppGridAdapter extends BaseAdapter {

	public interface OnAppActionListener {
		void onAppClick(AppInfo app);

		void onAppDelete(AppInfo app);
	}

	private final Context context;
	private final List<AppInfo> apps;
	private OnAppActionListener listener;
	private boolean editMode;

	public AppGridAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	public void setListener(OnAppActionListener listener) {
		this.listener = listener;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void addApp(AppInfo app) {
		if (!apps.contains(app)) {
			apps.add(app);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_item_with_line, parent, false);
		}
		final AppInfo app = apps.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(app.getAppName());
		int lock = app.getHasKey() == BindConstants.BindFlag.TRUE.ordinal() ? View.VISIBLE : View.INVISIBLE;
		convertView.findViewById(R.id.iv_transparent).setVisibility(lock);
		convertView.findViewById(R.id.iv_lock).setVisibility(lock);
		View deleteView = convertView.findViewById(R.id.rl_delete);
		deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apps.remove(app);
				notifyDataSetChanged();
				if (listener != null) {
					listener.onAppDelete(app);
				}
			}
		});
		convertView.findViewById(R.id.line_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !editMode) {
					listener.onAppClick(app);
				}
			}
		});
		String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/")
				+ "App/DownloadAppResource?AppVerId=" + app.getAppVerId() + "&ResourceType="
				+ AppInfo.ResourceType.APPICON.getName();
		ImageLoader.getInstance().displayImage(url, (ImageView) convertView.findViewById(R.id.iv_avatar),
				EHApplication.getInstance().picOptions);
		return convertView;
	}
}
