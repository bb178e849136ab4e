/*
 * Lets the user pick one avatar from the AvatarImage constants shown in a grid, and saves it to
 * the server. The current choice is kept in selectedIndex: loadSelectedAvatar fills it from the
 * avatar stored for the user, grid taps change it, and the adapter reads it to place the check
 * mark. On confirm, the chosen value goes to ApiClient, and the callback posts 1 or -1 to
 * mHandler. On 1, mHandler writes the value into both local stores; on -1 it shows an error.
 * initContentView sets up the user id and DAOs that the loading and saving paths use.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

public class AvatarChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener {

    private CommonTopBar topBar;
    private GridView avatarGrid;
    private AvatarAdapter avatarAdapter;
    /**
     * Position of the chosen avatar in AvatarImage.values(). It is also the grid position, because
     * the adapter lists the constants in declaration order.
     */
    private int selectedIndex;
    private String userId;
    private UserDao userDao;
    /**
     * Second local store that receives the saved avatar alongside userDao.
     */
    private OrgDao avatarCache;

    @Override
    public void onArgsReceived(Object args) {
        super.onArgsReceived(args);

        // Before initContentView has built the grid, the adapter is null and setupGrid will load
        // the selection itself. After that, new arguments re-read the stored avatar and redraw the
        // check marks.
        if (avatarAdapter != null) {
            loadSelectedAvatar();
            avatarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // After this reset, the next visit selects the first avatar unless loadSelectedAvatar
        // finds a stored match.
        selectedIndex = 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.avatar_choose_fragment;
    }

    /**
     * Sets selectedIndex to the first constant whose value equals the stored avatar string; for
     * example, a match on the third constant gives 2. An empty string or no match leaves
     * selectedIndex unchanged.
     */
    private void loadSelectedAvatar() {
        String avatar = userDao.getAvatar(userId);

        if (!TextUtils.isEmpty(avatar)) {

            int len = AvatarImage.values().length;

            for (int i = 0; i < len; i++) {
                if (avatar.equals(AvatarImage.values()[i].getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    private void initUserData() {
        userId = PreferenceUtils.getString(getHostActivity(), "UserId");
        userDao = new UserDao(getHostActivity());
        avatarCache = new OrgDao(getHostActivity());
    }

    @Override
    public void initContentView(View view) {
        initUserData();

        topBar = (CommonTopBar) view.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.avatar_choose);
        topBar.setRightTextId(R.string.ensure);
        topBar.setOnRightClickListener(this);

        avatarGrid = (GridView) view.findViewById(R.id.avatar_grid);
        avatarGrid.setOnItemClickListener(this);

        // Standalone pages get a back arrow with its listener and four columns. Embedded pages get
        // neither and use six columns.
        if (!getBaseActivity().pageConfig.isEmbedded) {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setOnLeftClickListener(this);
            avatarGrid.setNumColumns(4);
        } else {
            avatarGrid.setNumColumns(6);
        }

        setupGrid();
    }

    private void setupGrid() {
        loadSelectedAvatar();

        avatarAdapter = new AvatarAdapter();
        avatarGrid.setAdapter(avatarAdapter);
    }

    @Override
    public void onLeftClick() {
        // The check is repeated here because the success dialog's confirm calls this method
        // directly. On an embedded page, confirming therefore leaves the page where it is.
        if (!getBaseActivity().pageConfig.isEmbedded) {
            getBaseActivity().goBack();
        }
    }

    @Override
    public void onRightClick() {
        String avatar = avatarAdapter.getAvatarItem(selectedIndex).getValue();

        // The outcome is posted to mHandler. A non-null response with status SUCCESS posts 1; a
        // failed request or any other status posts -1.
        ApiClient.getInstance().setAvatar(avatar, new RequestHandler() {

            @Override
            public Object processOriginData(JsonData result) {
                return parseResult(result);
            }

            @Override
            public void onRequestFinish(Object result) {
                onSuccess((JsonData) result);
            }

            public JsonData parseResult(JsonData result) {

                return null;
            }

            @Override
            public void onRequestFail(FailData error) {
                mHandler.sendEmptyMessage(-1);
            }

            public void onSuccess(JsonData result) {
                ApiResponse base = ApiResponse.parse(result.toString());
                if (base != null && base.getStatus() == ApiResponse.ApiResponseStatus.SUCCESS) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(-1);
                }
            }

        });
    }

    // 1: avatar saved on the server, -1: saving failed
    private Handler mHandler = new Handler() {

        // Messages are handled on the looper of the thread that created this Handler. On success,
        // the selected avatar value is written to both userDao and avatarCache before the dialog
        // appears, and confirming the dialog leaves through onLeftClick.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String avatar = avatarAdapter.getAvatarItem(selectedIndex).getValue();
                    userDao.updateAvatar(userId, avatar);
                    avatarCache.updateAvatar(userId, avatar);
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), "头像设置成功", new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            onLeftClick();
                        }

                    });
                    break;
                case -1:
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), "头像设置失败", null);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps that arrive before the adapter exists are ignored. Otherwise the whole grid
        // redraws, so the old check mark disappears and the new one shows.
        if (avatarAdapter != null) {
            selectedIndex = position;
            avatarAdapter.notifyDataSetChanged();
        }
    }

    private class AvatarAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return AvatarImage.values().length;
        }

        @Override
        public Object getItem(int position) {

            return getAvatarItem(position);
        }

        public AvatarImage getAvatarItem(int position) {
            return AvatarImage.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            AvatarItemHolder holder = null;
            // A row is inflated only when there is no view to reuse. The holder kept in its tag
            // spares repeated findViewById lookups.
            if (v == null) {
                holder = new AvatarItemHolder();
                v = getHostActivity().getLayoutInflater().inflate(R.layout.avatar_choose_item, null);
                holder.avatarIcon = (ImageView) v.findViewById(R.id.iv_avatar);
                holder.chooseIcon = (ImageView) v.findViewById(R.id.iv_choose);
                v.setTag(holder);
            } else {
                holder = (AvatarItemHolder) v.getTag();
            }

            holder.avatarIcon.setBackgroundResource(getAvatarItem(position).getKey());

            // The check mark is hidden first because a recycled view may still show it from its
            // previous position. Only the selected position turns it back on.
            holder.chooseIcon.setVisibility(View.INVISIBLE);

            if (selectedIndex == position) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            }

            return v;
        }

    }

    private class AvatarItemHolder {

        ImageView avatarIcon, chooseIcon;

    }

}
