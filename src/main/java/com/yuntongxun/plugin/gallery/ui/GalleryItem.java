/*
 * Holds the data types for the gallery. GalleryFolder pairs a folder name and item count with one
 * representative MediaItem. MediaItem is the abstract parcelable base that carries id, paths, mime
 * type and date. ImageMediaItem is the photo subtype.
 */
package com.yuntongxun.plugin.gallery.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;

public class GalleryItem {


    public static class GalleryFolder {
        public int count;
        public String mFolderName;

        public MediaItem mMediaItem;

        public GalleryFolder(String folderName, int _count) {
            // Null names are stored through nullAsNil so that comparisons such as
            // mCurFolder.equals(mFolderName) have a value to work with.
            this.mFolderName = BackwardSupportUtil.nullAsNil(folderName);
            this.count = _count;
        }

        public long getOrigId() {
            // Returns -1 when the folder has no representative item.
            return this.mMediaItem == null ? -1 : this.mMediaItem.origId;
        }

        public String getThumbPath() {
            return this.mMediaItem == null ? null : this.mMediaItem.getThumbPath();
        }
    }

    public static class ImageMediaItem extends MediaItem {
        public ImageMediaItem() {
            super(0);
        }

        public ImageMediaItem(long id) {
            super(id);
        }

        public ImageMediaItem(long id, String oriPath, String thumb, String mime) {
            super(id,oriPath,thumb,mime);
        }

        public String getThumbPath() {
            // Falls back to the original path when the thumb path is null or empty. For example,
            // thumb "" with original "/a.jpg" yields "/a.jpg".
            return BackwardSupportUtil.isNullOrNil(this.mThumbPath) ? this.mOrignalPath : this.mThumbPath;
        }

        // type 1 is a photo item
        public int getType() {
            return 1;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Field order is original path, thumb path, id, date, mime. Anything that reads this
         * parcel must read in the same order.
         */
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.mOrignalPath);
            parcel.writeString(this.mThumbPath);
            parcel.writeLong(this.origId);
            parcel.writeLong(this.addDate);
            parcel.writeString(this.mMimeType);
        }

        public int compareTo(@NonNull MediaItem next) {
            // Every pair compares equal, so a stable sort leaves the order of these items
            // unchanged.
            return 0;
        }
    }


    public static abstract class MediaItem implements Parcelable,Comparable<MediaItem> {
        public long origId;

        public String mOrignalPath;
        public String mThumbPath;
        public String mMimeType;
        public long addDate;

        public MediaItem() {
            // Paths and mime type default to empty strings, not null, with id 0.
            this(0, "", "", "");
        }

        public MediaItem(long id, String path,String thumb,String mime) {
            origId = id;
            mOrignalPath = path;
            mThumbPath = thumb;
            mMimeType = mime;
        }

        public MediaItem(long id) {
            this(id, "", "", "");
        }

        public abstract int getType();

        public abstract String getThumbPath();
    }
}
