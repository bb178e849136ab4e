package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.AppDetail;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.xmpp.util.FileUtil;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

import org.json.JSONObject;

/**
 * A pad's app details: the store's detail of the app, shown in a dialog.
 */
public class AppDetailDialog extends Dialog {

	private final Activity activity;
	private final String appName;

	public AppDetailDialog(Activity activity, int theme, String bundleId) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.app_description);
		findViewById(R.id.cpb_download).setVisibility(android.view.View.GONE);
		AppInfo app = new AppDao(activity).getAppByBundleId(bundleId);
		appName = app == null ? bundleId : app.getAppName();
		((TextView) findViewById(R.id.tv_name)).setText(appName);
		ApiClient.getInstance().requestAppDetail(bundleId, new RequestHandler() {
			@Override
			public Object processOriginData(JsonData data) {
				return data;
			}

			@Override
			public void onRequestFinish(Object data) {
				ApiResponse response = ApiResponse.parse(String.valueOf(data));
				if (response == null || !response.isSuccess()) {
					showFailure();
					return;
				}
				try {
					bind(AppDetail.parse(new JSONObject(response.getData()), appName));
				} catch (Exception e) {
					showFailure();
				}
			}

			@Override
			public void onRequestFail(FailData error) {
				showFailure();
			}
		});
	}

	private void bind(AppDetail detail) {
		((TextView) findViewById(R.id.tv_ouName)).setText(text(detail.getOuName()));
		((TextView) findViewById(R.id.tv_category)).setText(text(detail.getCategoryType()));
		((TextView) findViewById(R.id.tv_developer)).setText(text(detail.getDeveloper()));
		((TextView) findViewById(R.id.tv_version)).setText(text(detail.getAppVerNo()));
		((TextView) findViewById(R.id.tv_size)).setText(FileUtil.formatFileSize(detail.getSize()));
		((TextView) findViewById(R.id.tv_publishTime)).setText(text(detail.getPublishTime()));
		((TextView) findViewById(R.id.tv_description)).setText(text(detail.getAppDescription()));
	}

	private void showFailure() {
		((TextView) findViewById(R.id.tv_description)).setText(activity.getString(R.string.get_app_description_failure));
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
