/*
 * Describes one entry of the IM plugin's panel: a name, an icon resource ID, the chat type it
 * applies to, a sort index and a click callback. Instances are created only through PanelBuilder.
 * Its build() copies the builder's fields through a private constructor and then rejects
 * incomplete panels, so every IMPanel it returns has a non-empty name, a non-zero icon and a
 * non-null type. After creation the panel exposes getters only.
 */
package com.yuntongxun.plugin.im.manager;

import com.yuntongxun.plugin.common.common.utils.TextUtil;

/**
 * IM插件定义的面板对象
 */
public class IMPanel {
    private String panelName;
    /**
     * 应用图标资源ID
     */
    private int panelIcon;
    /**
     * 点击事件回调
     */
    private OnIMPanelClickListener onImPanelClicklistener;

    private PANELTYPE panelType;
    /**
     * Always overwritten by the builder's index, which is also 0 unless panelIndex was called.
     */
    private int index = 0;

    private IMPanel() {
    }

    /**
     * Copies the builder's values as they are when build() runs, so later setter calls on the same
     * builder do not change this panel.
     */
    private IMPanel(PanelBuilder builder) {
        index = builder.index;
        panelName = builder.panelName;
        panelIcon = builder.panelIcon;
        panelType = builder.panelType;
        onImPanelClicklistener = builder.onImPanelClicklistener;
    }

    public String getPannelName() {
        return panelName;
    }

    public int getPannelIcon() {
        return panelIcon;
    }
    public PANELTYPE getPanelType() {
        return panelType;
    }

    public int getIndex() {
        return index;
    }

    public OnIMPanelClickListener getOnimPannelClicklistener() {
        return onImPanelClicklistener;
    }

    @Override
    public String toString() {
        return "IMPanel{" +
                "index=" + index +
                ", panelName='" + panelName + '\'' +
                ", panelIcon=" + panelIcon +
                ", panelType=" + panelType +
                ", onImPanelClicklistener=" + onImPanelClicklistener +
                '}';
    }

    public static class PanelBuilder {
        private int index;
        private String panelName;
        private int panelIcon;
        private PANELTYPE panelType;
        private OnIMPanelClickListener onImPanelClicklistener;

        /**
         * The three required values are taken up front, but the setters below can still replace
         * them before build(); for example, panelName(null) makes build() fail.
         */
        public PanelBuilder(String panelName, int panelIcon, PANELTYPE type) {
            this.panelName = panelName;
            this.panelIcon = panelIcon;
            this.panelType = type;
        }

        public PanelBuilder panelIndex(int index) {
            this.index = index;
            return this;
        }

        public PanelBuilder panelName(String panelName) {
            this.panelName = panelName;
            return this;
        }

        public PanelBuilder panelIcon(int panelIcon) {
            this.panelIcon = panelIcon;
            return this;
        }
        public PanelBuilder panelType(PANELTYPE type) {
            this.panelType = type;
            return this;
        }

        public PanelBuilder setOnIMPannelClickListener(OnIMPanelClickListener clicklistener) {
            this.onImPanelClicklistener = clicklistener;
            return this;
        }


        /**
         * Validation runs on the already constructed panel, so a failing check throws
         * IllegalStateException and that panel is discarded. Index and listener are not checked,
         * so a panel can be built with no click listener.
         */
        public IMPanel build (){
            IMPanel pannel = new IMPanel(this);

            if(TextUtil.isEmpty(pannel.getPannelName())) {
                throw new IllegalStateException("Please Set PanelName");
            }
            // 0 counts as "no icon set" because it is the int default and the value left by
            // passing 0 to the constructor.
            if(pannel.getPannelIcon() == 0) {
                throw new IllegalStateException("Please Set PanelIcon");
            }
            if(pannel.getPanelType() == null) {
                throw new IllegalStateException("PanelType IS Exception");
            }
            return pannel;
        }

    }

    public enum PANELTYPE{
        BOTH(),// 2侧
        SINGLECHAT(),//单聊
        GROUPCHAT(), //群聊
        FILE_TRANSFER(),

    }

}
