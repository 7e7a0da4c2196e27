/*
 * Holds a response with a code and a result, where the result groups banner, brand and channel
 * lists into one object. BrandInfo entries from the brand list are what BrandAdapter turns into
 * rows: type "2" selects its picture-only layout, and show_pic serves as a full URL there and as a
 * base URL with a size suffix otherwise. All values are kept as strings, discount and end_time
 * included, and nothing here parses or checks them. Every class is a plain holder of fields with
 * matching getters and setters.
 */
package com.xm_4399.cashback.brand.entity;

import com.xm_4399.cashback.main.entity.ListHomeInfo;

import java.util.ArrayList;

/**
 * code and result are set only through the setters; nothing here fills in defaults, so either can
 * be null.
 */
public class ListTeMaiInfo {

    private String code;
    private TeMaiInfo result;

    public String getCode() {
        return code;
    }

    public TeMaiInfo getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setResult(TeMaiInfo result) {
        this.result = result;
    }

    /**
     * Static nested, so instances can be created without an enclosing ListTeMaiInfo.
     */
    public static class BrandInfo {

        /**
         * discount is shown as given, and end_time is appended to a fixed prefix by BrandAdapter,
         * so their text must already be in display form.
         */
        private String discount;
        private String link;
        private String total;
        private String tid;
        private String title;
        private String brand_logo;
        private String show_pic;
        /**
         * Compared by BrandAdapter against the string "2"; any other value, null included, gets
         * the product layout.
         */
        private String type;
        private String end_time;

        public String getBrand_logo() {
            return brand_logo;
        }

        public String getDiscount() {
            return discount;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getLink() {
            return link;
        }

        public String getShow_pic() {
            return show_pic;
        }

        public String getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public String getTotal() {
            return total;
        }

        public String getType() {
            return type;
        }

        public void setBrand_logo(String brand_logo) {
            this.brand_logo = brand_logo;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setShow_pic(String show_pic) {
            this.show_pic = show_pic;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


    /**
     * Static nested like BrandInfo; the two color fields are stored as strings and are not
     * converted here.
     */
    public static class ChannelInfo {

        private String desc;
        private String desc_color;
        private String link;
        private String pic;
        private String title;
        private String title_color;

        public String getDesc() {
            return desc;
        }

        public String getDesc_color() {
            return desc_color;
        }

        public String getLink() {
            return link;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_color() {
            return title_color;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDesc_color(String desc_color) {
            this.desc_color = desc_color;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle_color(String title_color) {
            this.title_color = title_color;
        }
    }

    /**
     * Not static, so each instance is tied to an enclosing ListTeMaiInfo object and cannot be
     * created without one.
     */
    public class TeMaiInfo {

        /**
         * Banner entries reuse the home screen's banner type rather than a type defined here.
         */
        private ArrayList<ListHomeInfo.HomeBanner> banner;
        private ArrayList<BrandInfo> brand;
        private ArrayList<ChannelInfo> channel;

        public ArrayList<ListHomeInfo.HomeBanner> getBanner() {
            return banner;
        }

        public ArrayList<BrandInfo> getBrand() {
            return brand;
        }

        public ArrayList<ChannelInfo> getChannel() {
            return channel;
        }

        public void setBanner(ArrayList<ListHomeInfo.HomeBanner> banner) {
            this.banner = banner;
        }

        public void setBrand(ArrayList<BrandInfo> brand) {
            this.brand = brand;
        }

        public void setChannel(ArrayList<ChannelInfo> channel) {
            this.channel = channel;
        }
    }

    /**
     * Also an inner, non-static class; it wraps only a brand list as its result, without banners
     * or channels.
     */
    public class TemaiBrandInfo{

        private ArrayList<BrandInfo> result;

        public ArrayList<BrandInfo> getResult() {
            return result;
        }

        public void setResult(ArrayList<BrandInfo> result) {
            this.result = result;
        }
    }
}
