/*
 * Shows the detail page of a single app, identified by the BundleId intent extra. initViews reads
 * the bundle id and takes the app name from the local AppDao, initData looks up the views, and
 * setListeners turns the loading indicator on and starts the detail request through ApiClient. The
 * request callbacks parse the reply and post message 1 or -1 to uiHandler, which hides the loader
 * and then either binds the data or shows an error dialog. bindData fills the text fields, loads
 * the icon and builds one promo image view per comma-separated image id; tapping an image opens
 * its disk-cached file in ImageGalleryAct.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.core.BaseBackActivity;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.AppDetail;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.DeviceUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.view.progress.button.CircularProgressButton;
import cn.com.galnevan.EnterpriseHall.xmpp.util.FileUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.request.FailData;
import in.srain.cube.request.IRequest;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDescriptionAct extends BaseBackActivity {

	/**
	 * Taken from the BundleId extra; it keys both the local AppDao lookup and the detail request.
	 */
	private String bundleId;
	/**
	 * Comes from the local database, not from the server reply; it is passed into AppDetail.parse
	 * and shown as the name.
	 */
	private String appName;
	private AppDao appDao;
	/**
	 * Stays null when neither parse attempt succeeds, and in that case bindData blanks every text
	 * field.
	 */
	private AppDetail appDetail;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private ImageView iconView;
	private TextView nameView;
	private TextView ouNameView;
	private TextView categoryView;
	private TextView developerView;
	private TextView publishTimeView;
	private TextView versionView;
	private TextView sizeView;
	private TextView descriptionView;
	private LinearLayout imagesLayout;
	private CircularProgressButton downloadButton;

	/**
	 * Kept so that onBackPressed and onDestroy can cancel the detail request.
	 */
	private IRequest<Object> requestHandle;

	/**
	 * Message 1 means parsing has finished, although appDetail may still be null; -1 means the
	 * request or its status failed. The loader is hidden for every message.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			topBar.setLoadingVisible(false);

			switch (msg.what) {
			case 1:
				bindData();
				break;

			case -1:
				dialogManager.showMessage(AppDescriptionAct.this,
						getString(R.string.get_app_description_failure), null);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int getContentLayoutId() {
		return R.layout.app_description;
	}

	@Override
	public void initViews() {
		bundleId = getIntent().getStringExtra("BundleId");
		appDao = new AppDao(this);
		// The lookup result is used directly, so the app has to exist in the local database before
		// this screen opens.
		appName = appDao.getAppByBundleId(bundleId).getAppName();

		inflater = getLayoutInflater();
	}

	@Override
	public void initData() {
		topBar.setTitle(R.string.app_description);

		iconView = (ImageView) findViewById(R.id.iv_icon);

		downloadButton = (CircularProgressButton) findViewById(R.id.cpb_download);
		// The download button stays hidden, so this screen only describes the app.
		downloadButton.setVisibility(View.GONE);

		nameView = (TextView) findViewById(R.id.tv_name);
		ouNameView = (TextView) findViewById(R.id.tv_ouName);
		categoryView = (TextView) findViewById(R.id.tv_category);
		versionView = (TextView) findViewById(R.id.tv_version);
		developerView = (TextView) findViewById(R.id.tv_developer);
		sizeView = (TextView) findViewById(R.id.tv_size);
		publishTimeView = (TextView) findViewById(R.id.tv_publishTime);
		descriptionView = (TextView) findViewById(R.id.tv_description);

		imagesLayout = (LinearLayout) findViewById(R.id.line_images);
	}

	@Override
	public void setListeners() {
		// Turned on here and turned off in uiHandler for both success and failure.
		topBar.setLoadingVisible(true);
		requestHandle = ApiClient.getInstance().requestAppDetail(bundleId, new RequestHandler() {

			@Override
			public Object processOriginData(JsonData result) {
				return convert(result);
			}

			@Override
			public void onRequestFinish(Object result) {
				handleResult((JsonData) result);
			}

			public JsonData convert(JsonData result) {
				return null;
			}

			@Override
			public void onRequestFail(FailData error) {
				uiHandler.sendEmptyMessage(-1);
			}

			public void handleResult(JsonData httpResult) {
				// A null parse or any status other than SUCCESS counts as a failure and posts -1.
				ApiResponse response = ApiResponse.parse(httpResult.toString());
				if (null == response || ApiResponse.ApiResponseStatus.SUCCESS != response.getStatus()) {
					uiHandler.sendEmptyMessage(-1);
					return;
				}

				// The data is first read as a JSON object; if that throws, it is read as an array
				// and the first element is used. An empty array, or a failure of both reads,
				// leaves appDetail as it was.
				try {
					JSONObject object = new JSONObject(response.getData());
					appDetail = AppDetail.parse(object, appName);
				} catch (JSONException e) {
					in.srain.cube.util.CLog.d("BaseActivity", "解析应用详情JSONObject数据失败：" + e.getLocalizedMessage());

					try {
						JSONArray array = new JSONArray(response.getData());
						if (null != array && array.length() > 0) {
							appDetail = AppDetail.parse(array.getJSONObject(0), appName);
						}
					} catch (JSONException e1) {
						in.srain.cube.util.CLog.d("BaseActivity", "解析应用详情JSONArray数据失败：" + e1.getLocalizedMessage());
					}
				}
				// Posted even when both parses fail, so the screen is bound or blanked instead of
				// showing the error dialog.
				uiHandler.sendEmptyMessage(1);
			}

		});
	}

	private void bindData() {
		// Old promo views are removed first, so a repeated call does not duplicate them.
		imagesLayout.removeAllViews();
		if (null != appDetail) {
			// The icon URL is the API base, taken from the system property eh.enterprise.api.url
			// or a built-in default, followed by the resource path with the version id and the
			// name of the APPICON resource type.
			String url = System.getProperty("eh.enterprise.api.url", "https://mdm.enterprise.example/ZEMMInterfaceExt/api/") + "App/DownloadAppResource?AppVerId="
					+ appDetail.getAppVerId()
					+ "&ResourceType=" + AppInfo.ResourceType.APPICON.getName();
			imageLoader.displayImage(url, iconView, application.picOptions);
			// Null fields are shown as empty text.
			ouNameView.setText(null == appDetail.getOuName() ? "" : appDetail.getOuName());
			nameView.setText(appName);
			categoryView.setText(null == appDetail.getCategoryType() ? "" : appDetail.getCategoryType());
			publishTimeView.setText(null == appDetail.getPublishTime() ? "" : appDetail.getPublishTime());
			versionView.setText(null == appDetail.getAppVerNo() ? "" : appDetail.getAppVerNo());
			sizeView.setText(FileUtil.formatFileSize(appDetail.getSize()));
			developerView.setText(null == appDetail.getDeveloper() ? "" : appDetail.getDeveloper());
			descriptionView.setText(null == appDetail.getAppDescription() ? "" : appDetail.getAppDescription());

			if (!TextUtils.isEmpty(appDetail.getImageIds())) {
				// Ids are comma-separated, so a value such as "12,15" produces two image views.
				String[] imageIds = appDetail.getImageIds().split(",");
				if (null != imageIds && imageIds.length > 0) {
					for (String imageId : imageIds) {
						View view = inflater.inflate(R.layout.app_description_image, null);
						final ImageView promoView = (ImageView) view.findViewById(R.id.iv_promotion);
						// Each promo view starts at full screen width and 240 dp high until its
						// bitmap arrives.
						promoView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth(this),
								DensityUtils.dpToPx(this, 240.0F)));
						url = System.getProperty("eh.enterprise.api.url", "https://mdm.enterprise.example/ZEMMInterfaceExt/api/") + "App/DownloadFile?FileId=" + imageId;
						// The URL is also stored as the view's tag, so the click handler can find
						// the same file in the disk cache.
						promoView.setTag(url);
						imageLoader.displayImage(url, promoView, application.thumbOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

								// The image is rescaled to keep its aspect ratio: a landscape
								// image keeps the 240 dp height and widens, and any other keeps
								// the 180 dp width and grows taller. With dpToPx giving 180 and
								// 240, an 800x400 bitmap becomes 2.0 * 240 = 480 wide and 240
								// high, and a 300x600 bitmap becomes 180 wide and 2.0 * 180 = 360
								// high.
								if (null != bitmap) {
									int width = DensityUtils.dpToPx(getBaseContext(), 180.0F);
									int height = DensityUtils.dpToPx(getBaseContext(), 240.0F);
									if (bitmap.getWidth() > bitmap.getHeight()) {
										width = (int) (((double) bitmap.getWidth() / (double) bitmap.getHeight()) * height);
									} else {
										height = (int) (((double) bitmap.getHeight() / (double) bitmap.getWidth()) * width);
									}
									bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
									promoView.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});

						promoView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// The gallery opens only when the image is already in the disk
								// cache; a tap before the download has finished does nothing.
								File imageFile = imageLoader.getDiskCache().get((String) promoView.getTag());
								if (null != imageFile && imageFile.exists()) {
									Bundle bundle = new Bundle();
									bundle.putString("pic_file_path", imageFile.getAbsolutePath());
									IntentHelper.startActivity(AppDescriptionAct.this, ImageGalleryAct.class, bundle);
									// The new screen slides in from the right while this one
									// slides out to the left.
									overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
								}
							}
						});
						imagesLayout.addView(view);
					}
				}
			}
		} else {
			ouNameView.setText("");
			nameView.setText("");
			categoryView.setText("");
			publishTimeView.setText("");
			versionView.setText("");
			sizeView.setText("");
			developerView.setText("");
			descriptionView.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// The request is cancelled through ApiClient before leaving; onDestroy repeats this for
		// exits that do not go through the back key.
		if (null != requestHandle)
			ApiClient.getInstance().cancelRequest(requestHandle);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (null != requestHandle)
			ApiClient.getInstance().cancelRequest(requestHandle);
		super.onDestroy();
	}
}
