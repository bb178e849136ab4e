/*
 * Collapsible album picker that overlays the screen with a dimmed backdrop and a bottom-anchored
 * list of MediaController.AlbumEntry rows. The album list and the chosen index both live in
 * MediasLogic: the inner adapter reads albums from it, and onItemClick writes the choice back
 * before notifying the OnImageFolderCallback. startSwitch drives startExpand, which animates the
 * list and backdrop and uses mExpanded and mAnimation to ignore requests that arrive while an
 * animation is running. The overlay FrameLayout is visible only from the start of expansion until
 * the end of collapse. notifyChange reloads the albums and refreshes the rows.
 */
package com.yuntongxun.plugin.gallery.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.gallery.Gallery;
import com.yuntongxun.plugin.gallery.Utils.MediaController;
import com.yuntongxun.plugin.gallery.data.MediasLogic;
import com.yuntongxun.plugin.gallery.widget.BackupImageView;

import java.util.List;

public class ImageFolderMgrView extends LinearLayout implements AdapterView.OnItemClickListener {
    private static final String TAG = "RongXin.ImageFolderMgrView";
    /**
     * True from the start of an expand or collapse until its list animation ends, and used to drop
     * toggles that arrive meanwhile.
     */
    boolean mAnimation;
    OnImageFolderCallback mCallback;
    /**
     * Set only in the animation end callbacks, so it reflects the finished state rather than the
     * requested one.
     */
    public boolean mExpanded;
    FrameLayout mFrameLayout;
    private View mView;

    private GalleryAdapter mAdapter;
    private ListView mListView;

    public ImageFolderMgrView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mFrameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT);
        // The overlay starts hidden, and startExpand makes it visible before animating in.
        mFrameLayout.setVisibility(View.GONE);
        addView(mFrameLayout, layoutParams);

        mView = new View(getContext());
        // Semi-transparent black, with alpha 0xcc over an opaque black color.
        mView.setBackgroundColor(0xcc000000);
        mView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the dimmed area toggles the panel, which closes it when it is open.
                ImageFolderMgrView.this.startSwitch();
            }
        });

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(mView, layoutParams1);
        mListView = new ListView(getContext());
        mListView.setCacheColorHint(0);
        mListView.setBackgroundResource(R.color.white);
        mListView.setSelector(R.drawable.ytx_comm_list_item_selector);
        mListView.setOnItemClickListener(this);
        int padding = this.getResources().getDimensionPixelSize(R.dimen.NormalPadding);
        // Top and bottom padding are a third and two thirds of NormalPadding. For example, 30 px
        // gives 10 px on top and 20 px at the bottom.
        mListView.setPadding(padding, padding / 3, padding, padding * 2 / 3);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 80 is Gravity.BOTTOM, so the
        // list wraps its rows and sits at the bottom of the overlay.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
        // The top margin keeps a strip of backdrop visible above the list even when the list is
        // tall.
        layoutParams2.topMargin = this.getResources().getDimensionPixelSize(R.dimen.SmallListHeight);
        layoutParams2.gravity = 80;
        mFrameLayout.addView(mListView, layoutParams2);
        mAdapter = new GalleryAdapter(getContext());
        mAdapter.setAlbums(MediasLogic.getInstance().getChooseAlbum());
        mListView.setAdapter(mAdapter);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaController.AlbumEntry item = (MediaController.AlbumEntry) mAdapter.getItem(position);
        if (item == null) {
            LogUtil.e(TAG, "get folder failed:" + position);
            return;
        }
        // Stores the choice under the same (isVideo, position) pair that getView later checks to
        // draw the selection mark.
        MediasLogic.getInstance().setChooIndex(item.isVideo, position);
        if (this.mCallback != null) {
            this.mCallback.onFolder(item);
        }

        // Scrolls the list back to the top and refreshes the rows so the mark moves to the new
        // album.
        this.mListView.setSelection(0);
        mAdapter.notifyDataSetChanged();
        // Closes the panel through the backdrop's click handler. If an animation is still running,
        // the toggle is ignored.
        this.mView.performClick();
    }

    private void startExpand(boolean expand) {
        // Only an expand request while already expanded returns early. Otherwise the direction is
        // chosen by mExpanded alone.
        if ((mExpanded) && (expand)) {
            LogUtil.v(TAG, "want to expand, but same status, expanded " + mExpanded);
        } else {
            if (mAnimation) {
                LogUtil.v(TAG, "want to expand[" + expand + "], but now in animation");
            } else {
                Animation animation;
                Animation loadAnimation;
                if (mExpanded) {
                    mAnimation = true;
                    loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                    loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            ImageFolderMgrView.this.mFrameLayout.setVisibility(View.GONE);
                            ImageFolderMgrView.this.mExpanded = false;
                            ImageFolderMgrView.this.mAnimation = false;
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    mListView.startAnimation(loadAnimation);
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_out);
                    // Keeps the backdrop faded out after the animation, until the frame is hidden
                    // at the list animation's end.
                    animation.setFillAfter(true);
                    mView.startAnimation(animation);
                } else {
                    mAnimation = true;
                    // The frame must be visible before the animations start, or the slide-in would
                    // not be seen.
                    mFrameLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_in);

                    mView.startAnimation(animation);
                    loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                    loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            ImageFolderMgrView.this.mExpanded = true;
                            ImageFolderMgrView.this.mAnimation = false;
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    mListView.startAnimation(loadAnimation);
                }
            }
        }
    }

    public void notifyChange() {
        if (mAdapter != null) {
            // Re-reads the album list from MediasLogic because the adapter only holds the list it
            // was given.
            mAdapter.setAlbums(MediasLogic.getInstance().getChooseAlbum());
            mAdapter.notifyDataSetChanged();
        }
    }

    public void startSwitch() {
        // Asks to collapse when expanded and to expand otherwise.
        startExpand(this.mExpanded ? false : true);
    }

    public void setOnImageFolderCallback(OnImageFolderCallback callback) {
        mCallback = callback;
    }

    public interface OnImageFolderCallback {
        void onFolder(MediaController.AlbumEntry folder);
    }

    private class GalleryAdapter extends BaseAdapter {
        List<MediaController.AlbumEntry> mGalleryFolder;
        private Context mContext;

        GalleryAdapter(Context context) {
            mContext = context;
        }

        public void setAlbums(List<MediaController.AlbumEntry> folders) {
            mGalleryFolder = folders;
        }

        @Override
        public int getCount() {
            return mGalleryFolder.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no album list is set, which onItemClick logs and ignores.
            if (mGalleryFolder == null) {
                return null;
            }
            return mGalleryFolder.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.ytx_grally_folder_list_item, null);
                holder = new ViewHolder();
                holder.mImgThumb = (BackupImageView) convertView.findViewById(R.id.ytx_img_folder);
                holder.mFolderName = (TextView) convertView.findViewById(R.id.ytx_folder_name);
                holder.mVideoThumb = (ImageView) convertView.findViewById(R.id.ytx_video_folder);
                holder.count = (TextView) convertView.findViewById(R.id.ytx_folder_count);
                holder.mSelectView = (ImageView) convertView.findViewById(R.id.ytx_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MediaController.AlbumEntry entry = mGalleryFolder.get(position);
            holder.mFolderName.setText(entry.bucketName);
            String type = entry.isVideo ? "个视频" : "张图片";
            // The text is the number of entries in photos followed by a suffix chosen by isVideo.
            holder.count.setText(entry.photos.size() + type);
            if(entry.coverPhoto.thumbPath != null) {
                holder.mImgThumb.setImage(entry.coverPhoto.thumbPath, null, Gallery.applicationContext.getResources().getDrawable(R.drawable.ytx_nophotos));
            } else if(entry.coverPhoto.path != null) {
                // Orientation is applied only on the path-based branch, before the image key is
                // set.
                holder.mImgThumb.setOrientation(entry.coverPhoto.orientation, true);
                if(entry.coverPhoto.isVideo) {
                    holder.mImgThumb.setImage("vthumb://" + entry.coverPhoto.imageId + ":" + entry.coverPhoto.path, null, Gallery.applicationContext.getResources().getDrawable(com.yuntongxun.plugin.common.R.drawable.ytx_nophotos));
                } else {
                    holder.mImgThumb.setImage("thumb://" + entry.coverPhoto.imageId + ":" + entry.coverPhoto.path, null, Gallery.applicationContext.getResources().getDrawable(com.yuntongxun.plugin.common.R.drawable.ytx_nophotos));
                }
            } else {
                holder.mImgThumb.setImageResource(R.drawable.ytx_nophotos);
            }

            // The mark follows the choice held in MediasLogic, not the row that was last tapped in
            // this view.
            if (MediasLogic.getInstance().isChooseAlbum(entry.isVideo, position)) {
                holder.mSelectView.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }



        public class ViewHolder {
            BackupImageView mImgThumb;
            public TextView count;
            TextView mFolderName;
            ImageView mSelectView;
            ImageView mVideoThumb;
        }
    }
}
