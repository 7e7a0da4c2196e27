/*
 * Binds a list of brand entries to list rows whose sizes are computed from the screen width,
 * picking one of two layouts per row. The constructor creates four image loaders that differ only
 * in their placeholder drawable, builds shared layout params from the screen width, and records
 * the network type once. getView inflates or reuses a row, applies those params, then either shows
 * only a full-width background picture (type "2") or a product picture, logo, discount and end
 * time. Because rows are recycled, each branch resets the visibility and images the other branch
 * may have changed.
 */
package com.xm_4399.cashback.brand.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.brand.entity.ListTeMaiInfo;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 品牌适配器
 */

public class BrandAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Each loader shows its own placeholder: product picture, logo, ad picture, or a transparent
     * drawable that is used to blank views.
     */
    private ImageLoaderHelper picLoader, logoLoader, adLoader, transparentLoader;
    private Context context;
    private ArrayList<ListTeMaiInfo.BrandInfo> brands;
    private ViewHolder holder = null;
    /**
     * These params are built once in the constructor and shared by every inflated row, so all rows
     * get the same sizes.
     */
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams contentParams;
    private LinearLayout.LayoutParams bgLayoutParams;
    private RelativeLayout.LayoutParams bgImageParams;
    /**
     * Read only once, in the constructor, so a network change after the adapter is created does
     * not change which picture size loadImage requests.
     */
    private String networkType = "";

    /**
     * 代表每个item的布局
     */
    private class ViewHolder {

        ImageView bgImage; //整个item背景
        ImageView image; //图片
        ImageView logo; //logo
        TextView name; //标题
        TextView discount; //折扣
        TextView time; //剩余时间
        LinearLayout contentLayout; //文字布局
        RelativeLayout bgLayout; //背景布局
    }

    /**
     * The caller keeps ownership of brands; the adapter reads the list on every getView and never
     * copies it, so later changes show after notifyDataSetChanged.
     */
    public BrandAdapter(Context context, ArrayList<ListTeMaiInfo.BrandInfo> brands) {
        this.context = context;
        this.brands = brands;
        inflater = LayoutInflater.from(context);
        //图片加载
        picLoader = getPicLoader(context);
        logoLoader = getLogoLoader(context);
        adLoader = getAdLoader(context);
        transparentLoader = getTransparentLoader(context);
        //给listview item 布局适配宽高
        int sc_width = CommonUtils.getScreenSize(this.context, 0);
        // Integer division truncates before multiplying: with a width of 1080, 1080 / 5 = 216,
        // giving a 432x432 picture, a 628x402 text block (216*3-20, 432-30) and a 1080x432
        // background.
        imageParams = new RelativeLayout.LayoutParams(sc_width / 5 * 2, sc_width / 5 * 2);
        contentParams = new RelativeLayout.LayoutParams(sc_width / 5 * 3 - 20, sc_width / 5 * 2 - 30);
        bgLayoutParams = new LinearLayout.LayoutParams(sc_width, sc_width / 5 * 2);
        bgImageParams = new RelativeLayout.LayoutParams(sc_width, sc_width / 5 * 2);
        //当前网络环境
        networkType = CommonUtils.getNetworkType(this.context);
    }

    /**
     * 产品图片加载器
     */
    private ImageLoaderHelper getPicLoader(Context context) {
        // The fields are still null when the constructor calls this, so exactly one loader is
        // created per adapter; the same holds for the other three getters.
        if (picLoader == null) {
            picLoader = new ImageLoaderHelper(context, R.drawable.default_image_brand);
        }
        return picLoader;
    }

    /**
     * On WIFI this shows the 290x290 variant and also requests the 180x180 variant without a
     * target view. On any other network it shows only 180x180. The value baseUrl gets a size
     * suffix appended.
     */
    private void loadImage(String network, String baseUrl, ImageView img) {
        if ("WIFI".equals(network)) {
            picLoader.displayImage(baseUrl + "_290x290q90.jpg", img, 0);
            picLoader.loadBitmap(baseUrl + "_180x180q90.jpg", null);
        } else {
            picLoader.displayImage(baseUrl + "_180x180q90.jpg", img, 0);
        }
    }

    /**
     * 产品logo加载器
     */
    private ImageLoaderHelper getLogoLoader(Context context) {
        if (logoLoader == null) {
            logoLoader = new ImageLoaderHelper(context, R.drawable.default_logo);
        }
        return logoLoader;
    }

    /**
     * 广告图片加载器
     */
    private ImageLoaderHelper getAdLoader(Context context) {
        if (adLoader == null) {
            adLoader = new ImageLoaderHelper(context, R.drawable.brand_ad_default);
        }
        return adLoader;
    }

    private ImageLoaderHelper getTransparentLoader(Context context) {
        if (transparentLoader == null) {
            transparentLoader = new ImageLoaderHelper(context, R.drawable.transparent);
        }
        return transparentLoader;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the list view never calls
        // getView in either case.
        return (brands == null || brands.size() <= 0) ? 0 : brands.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list still throws from ArrayList.get; only a null list is turned
        // into null.
        return brands != null ? brands.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Building a row happens only when the list view has no view to recycle; otherwise the
        // holder stored in the tag is reused and all the find calls are skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with no parent means the XML root gets no layout params here, which is why
            // the code sets sized params on the row's views right after.
            convertView = inflater.inflate(R.layout.fragment_brand_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.brand_item_image);
            holder.logo = (ImageView) convertView.findViewById(R.id.brand_item_logo);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.brand_item_bg_img);
            holder.name = (TextView) convertView.findViewById(R.id.brand_item_name);
            holder.discount = (TextView) convertView.findViewById(R.id.brand_item_discount);
            holder.time = (TextView) convertView.findViewById(R.id.brand_item_time);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.brand_item_content_layout);
            holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.brand_item_bg);
            //适配宽高
            holder.image.setLayoutParams(imageParams);
            holder.bgLayout.setLayoutParams(bgLayoutParams);
            holder.bgImage.setLayoutParams(bgImageParams);
            // The rule places the text block right of the picture by its id, so the picture's id
            // in the layout must stay fixed.
            contentParams.addRule(RelativeLayout.RIGHT_OF, holder.image.getId());
            contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            contentParams.setMargins(10, 0, 0, 0);
            holder.contentLayout.setLayoutParams(contentParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // brand may be null, in which case the recycled row keeps whatever content it last showed.
        ListTeMaiInfo.BrandInfo brand = brands.get(position);
        if (brand != null) {
            String type = brand.getType();
            String show_pic = brand.getShow_pic();
            // Type "2" rows hide the logo, discount and time and show the background picture
            // instead; the picture and logo are reset first so a recycled product row does not
            // leave its images behind.
            if ("2".equals(type)) {
                transparentLoader.displayImage("", holder.image, 0);
                transparentLoader.displayImage("", holder.logo, 0);
                holder.image.setImageDrawable(null);
                holder.logo.setVisibility(View.GONE);
                holder.discount.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.bgImage.setVisibility(View.VISIBLE);
                // With a null or empty show_pic, no ad load is started and a recycled picture is cleared.
                if (show_pic != null && show_pic.length() > 0) {
                    adLoader.displayImage(show_pic, holder.bgImage, 0);
                } else {
                    transparentLoader.displayImage("", holder.bgImage, 0);
                }
            } else {
                String brand_logo = brand.getBrand_logo();
                String discount = brand.getDiscount();
                String end_time = brand.getEnd_time();
                // Visibility is restored here because a recycled view may last have been a type-2
                // row with these views hidden.
                holder.logo.setVisibility(View.VISIBLE);
                holder.discount.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                holder.bgImage.setVisibility(View.GONE);
                // show_pic is passed as a base URL that loadImage extends with a size suffix,
                // unlike the type-2 branch, which uses it as a full URL.
                logoLoader.displayImage(brand_logo, holder.logo, 0);
                holder.discount.setText(discount);
                holder.time.setText("距活动结束还有：" + end_time);
                //加载图片
                loadImage(networkType, show_pic, holder.image);
            }

            // The title is set for both row types, so the name view is never hidden.
            String title = brand.getTitle();
            holder.name.setText(title);
        }
        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed to the base class.
        if (null != observer)
            super.unregisterDataSetObserver(observer);
    }

}
