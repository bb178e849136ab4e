package com.yuntongxun.plugin.gallery.data;

import com.yuntongxun.plugin.gallery.Utils.MediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums the picker shows and which one is chosen (by kind and position in the list).
 */
public class MediasLogic {

    private static final MediasLogic INSTANCE = new MediasLogic();

    private final List<MediaController.AlbumEntry> mAlbums = new ArrayList<>();
    private boolean mChooseVideo;
    private int mChooseIndex;

    public static MediasLogic getInstance() {
        return INSTANCE;
    }

    public void setAlbums(List<MediaController.AlbumEntry> albums) {
        mAlbums.clear();
        mAlbums.addAll(albums);
        mChooseVideo = false;
        mChooseIndex = 0;
    }

    public List<MediaController.AlbumEntry> getChooseAlbum() {
        return mAlbums;
    }

    public void setChooIndex(boolean isVideo, int position) {
        mChooseVideo = isVideo;
        mChooseIndex = position;
    }

    public boolean isChooseAlbum(boolean isVideo, int position) {
        return mChooseVideo == isVideo && mChooseIndex == position;
    }

    /** The chosen album, or null when there is none. */
    public MediaController.AlbumEntry getChosen() {
        return mChooseIndex >= 0 && mChooseIndex < mAlbums.size() ? mAlbums.get(mChooseIndex) : null;
    }
}
