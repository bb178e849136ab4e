/*
 * Holds the ordered list of chat input panel entries and turns them into Capability objects one
 * page at a time. Each Item carries a string resource id, a literal text, or either with an icon
 * resource. getCapabilities slices the list by page, and getCapability resolves the label and
 * icon, using a built-in icon per known string id when the item has none. The Context used to look
 * up strings comes from RongXinApplicationContext and is fetched again lazily if it was null at
 * construction.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.im.R;

import java.util.ArrayList;
import java.util.List;

public class AppPanelControl {

    /**
     * Panel entry; a txtResId of 0 means the label comes from txt instead of a string resource.
     */
    public static class Item implements Parcelable {

        private int txtResId;
        private int iconResId;
        private String txt;

        public Item(int txtResId, int iconResId) {
            this.txtResId = txtResId;
            this.iconResId = iconResId;
        }

        public Item(String txt, int iconResId) {
            this.txt = txt;
            this.iconResId = iconResId;
        }

        public Item(int txtResId) {
            this.txtResId = txtResId;
        }

        public int getTxtResId() {
            return txtResId;
        }

        public void setTxtResId(int txtResId) {
            this.txtResId = txtResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them (txtResId, txt, iconResId);
         * changing one order without the other would mix up the values.
         */
        protected Item(Parcel in) {
            txtResId = in.readInt();
            txt = in.readString();
            iconResId = in.readInt();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(txtResId);
            dest.writeString(txt);
            dest.writeInt(iconResId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    public List<Item> items = new ArrayList<>();

    private Context mContext;

    public AppPanelControl() {
        mContext = RongXinApplicationContext.getContext();
    }

    /**
     * Appends without the filtering that addItem applies, so null or id-less entries can enter
     * here and later produce null capabilities.
     */
    public void addItems(List<Item> items) {
        this.items.addAll(items);
    }

    public void addItem(Item... items) {
        for (Item item : items) {
            // Skips null items and items with neither a string id nor an icon, so a text-only item
            // built with icon 0 is dropped.
            if (item != null && (item.getTxtResId() > 0 || item.getIconResId() > 0)) {
                this.items.add(item);
            }
        }
    }

    public List<Capability> getCapabilities(int page, int pageSize) {
        List<Capability> capabilities = new ArrayList<>();
        // Pages are zero-based and clipped to the list: with 10 items and pageSize 8, page 0 gives
        // indices 0–7, page 1 gives 8–9, and page 2 starts at 16 and returns an empty list.
        int firstItem = page * pageSize;
        for (int i = firstItem; i < (firstItem + pageSize) && i < items.size(); i++) {
            Capability ca = getCapability(i, items.get(i));
            // Capabilities keep item order; a null from getCapability is added as it is.
            capabilities.add(capabilities.size(), ca);
        }
        return capabilities;
    }

    @Deprecated
    private static int[][] cap = {{R.string.app_panel_pic, R.drawable.chattingfooter_image_selector},
            {R.string.app_panel_file, R.drawable.chattingfooter_file_selector},
            {R.string.app_panel_call, R.drawable.chattingfooter_call_selector},
            {R.string.app_panel_p2pvideo, R.drawable.chattingfooter_video_selector},
            {R.string.app_panel_richtext, R.drawable.chattingfooter_richtxt_selector},
            {R.string.app_panel_location, R.drawable.chattingfooter_location_selector}};

    /**
     * Resolution order: text-only items use txt with their icon, then an explicit icon wins, and
     * otherwise the icon is picked from the string id, falling back to the image selector for ids
     * not listed.
     */
    private Capability getCapability(int pos, Item item) {
        // Returns null for items with no string id and no icon.
        if (!(item.getIconResId() > 0 || item.getTxtResId() > 0)) {
            return null;
        }

        Capability capability;
        if (item.getTxtResId() <= 0) {
            String text = item.getTxt();
            capability = new Capability(text, item.getIconResId());
        } else if (item.getIconResId() > 0) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    item.getIconResId());
        } else if (item.getTxtResId() == R.string.app_panel_pic) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_image_selector);
        } else if (item.getTxtResId() == R.string.app_panel_file) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_file_selector);
        } else if (item.getTxtResId() == R.string.app_panel_p2pvideo) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_video_selector);
        } else if (item.getTxtResId() == R.string.app_panel_talkroom) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_talkroom_selector);
        } else if (item.getTxtResId() == R.string.app_panel_call) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_call_selector);
        } else if (item.getTxtResId() == R.string.app_voice_meeting) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_call_selector);
        } else if (item.getTxtResId() == R.string.app_vedio_meeting) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_video_selector);
        } else if (item.getTxtResId() == R.string.app_panel_personcard) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_personcard_selector);
        } else if (item.getTxtResId() == R.string.app_panel_location) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_location_selector);
        } else if (item.getTxtResId() == R.string.app_panel_richtext) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_richtxt_selector);
        } else if (item.getTxtResId() == R.string.app_panel_burnmsg) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.fast_entry_burnafterread_icon);
        } else if (item.getTxtResId() == R.string.app_panel_photo) {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_photo_selector);
        } else {
            capability = new Capability(getContext().getString(item.getTxtResId()),
                    R.drawable.chattingfooter_image_selector);
        }
        // The id is the string resource id, so items built from plain text get id 0.
        capability.setId(item.txtResId);
        return capability;
    }

    private Context getContext() {
        // Re-fetches in case the application context was not yet available when this object was
        // constructed.
        if (mContext == null) {
            mContext = RongXinApplicationContext.getContext();
        }
        return mContext;
    }
}
