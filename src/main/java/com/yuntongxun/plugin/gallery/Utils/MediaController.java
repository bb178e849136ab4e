package com.yuntongxun.plugin.gallery.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's pictures and videos from the media store, grouped into albums (folders);
 * the first album of each kind holds everything of that kind, newest first.
 */
public class MediaController {

    public static class PhotoEntry {
        public int imageId;
        public String path;
        public String thumbPath;
        public int orientation;
        public boolean isVideo;
        public long dateTaken;
    }

    public static class AlbumEntry {
        public int bucketId;
        public String bucketName;
        public PhotoEntry coverPhoto;
        public ArrayList<PhotoEntry> photos = new ArrayList<>();
        public boolean isVideo;

        public AlbumEntry(int bucketId, String bucketName, boolean isVideo) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.isVideo = isVideo;
        }

        void add(PhotoEntry entry) {
            if (coverPhoto == null) {
                coverPhoto = entry;
            }
            photos.add(entry);
        }
    }

    public static List<AlbumEntry> loadAlbums(Context context, boolean video, String allName) {
        List<AlbumEntry> albums = new ArrayList<>();
        AlbumEntry all = new AlbumEntry(0, allName, video);
        SparseArray<AlbumEntry> byBucket = new SparseArray<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                PhotoEntry photo = new PhotoEntry();
                photo.imageId = cursor.getInt(0);
                photo.path = cursor.getString(3);
                photo.dateTaken = cursor.getLong(4);
                photo.isVideo = video;
                if (photo.path == null) {
                    continue;
                }
                all.add(photo);
                int bucketId = cursor.getInt(1);
                AlbumEntry album = byBucket.get(bucketId);
                if (album == null) {
                    album = new AlbumEntry(bucketId, cursor.getString(2), video);
                    byBucket.put(bucketId, album);
                    albums.add(album);
                }
                album.add(photo);
            }
        } catch (SecurityException e) {
            return albums;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (all.coverPhoto != null) {
            albums.add(0, all);
        }
        return albums;
    }
}
