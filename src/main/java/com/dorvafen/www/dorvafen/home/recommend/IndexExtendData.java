/*
 * Gson fills this from the whole body of the fragment's extend request. It carries the popup
 * switch and content, the banner switch and its pages, and the avatar image and chat id behind the
 * floating avatar.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import java.util.List;

/**
 * 扩展信息
 * popup_status  int  type|0 1   1:是0:否
 * popup_images  string
 * popup_h5  string    跳转连接
 * popup_type int 1 h5 , 2 优惠券
 * bear_yunxin_accid string 小熊云信Id
 *
 */
public class IndexExtendData {

    private int popup_status;
    private int popup_type;
    /**
     * Only the value 1 makes the fragment fill and show the banner.
     */
    private int activity_status;
    private String popup_images;
    private String popup_h5;
    private String bear_yunxin_accid;
    private String bear_avatar;

    /**
     * Banner pages, in display order. A banner click index points into this same list to choose
     * the url or the coupon route.
     */
    private List<ActivityData> activity;

    public int getPopup_status() {
        return popup_status;
    }

    public int getPopup_type() {
        return popup_type;
    }

    public int getActivity_status() {
        return activity_status;
    }

    public String getPopup_images() {
        return popup_images;
    }

    public String getPopup_h5() {
        return popup_h5;
    }

    public String getBear_yunxin_accid() {
        return bear_yunxin_accid;
    }

    public String getBear_avatar() {
        return bear_avatar;
    }

    public List<ActivityData> getActivity() {
        return activity;
    }

    class ActivityData {
        private String images;
        private String url;
        private int type; // type 1 h5 2 优惠券

        public String getImages() {
            return images;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }
    }
}
