/*
 * Shows a horizontally paging banner of images from a list of FindHeadItemModel entries, and opens
 * an entry's link in WebViewActivity when its image is tapped. The list arrives through refresh,
 * which rebuilds every page; until then getCount reports zero pages. With two or more entries the
 * pager reports an effectively endless page count, and each page position maps back to an entry
 * modulo the list size. Each page is inflated fresh, loads its image through ImageLoader and
 * records its position in the shared static currentItem.
 */
package com.belredor.deliverydriver.ui.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.data.FindHeadItemModel;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.List;

public class SlideAdapter extends PagerAdapter {
    /**
     * Built once from the constructor's context and read on each tap to fill the account
     * placeholder in the link.
     */
    SPHelper spHelper;
    /**
     * Static, so it is shared by all adapters; it holds the position most recently instantiated,
     * which is not necessarily the page on screen.
     */
    public static int currentItem;
    private Context context;
    private List<FindHeadItemModel> list;
    public SlideAdapter(Context context) {
        this.context = context;
        spHelper = SPHelper.make(context);
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        // Two or more entries report Integer.MAX_VALUE so paging never reaches an end; with 3
        // entries, page 7 shows entry 7 % 3 = 1.
        return list.size() <=1 ? list.size(): Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages on
        // notifyDataSetChanged, so refresh shows the new list.
        return POSITION_NONE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_ad_list, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        if (list.size() > 0) {
            if (position == 1) {
                ImageLoader.getInstance().displayImage(list.get(position).getIconUrl(), imageView,
                        getImageOptions());
            } else {
                // Wraps the large page position back into the list range.
                ImageLoader.getInstance().displayImage(list.get(position % list.size()).getIconUrl(), imageView,
                        getImageOptions());
            }
        }
        container.addView(view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (list != null && list.size() > 0) {
                        String linkUrl = list.get(position % list.size()).getLinkUrl();
                        String orderTile = list.get(position % list.size()).getName();
                        // True when the link contains "hasTitle=false"; it is passed unchanged as
                        // the last argument to WebViewActivity.
                        boolean hasTitle = linkUrl.contains("hasTitle=false");
                        // Links not starting with "http" are ignored, so nothing opens.
                        if (!linkUrl.startsWith("http")) {
                            return;
                        }
                        // Fills the link's placeholders with the stored account, a fixed user type
                        // "D", the current authorization and the origin "hd".
                        String webUrl = linkUrl.replace("#{account}", ApiParamsHelper.getAccount(spHelper))
                                .replace("#{userType}", "D")
                                .replace("#{authorization}", ApiParamsHelper.getAuth())
                                .replace("#{origin}", "hd");
                        // log the template only, so the authorization value stays out of the log
                        LogUtil.i("BaseWebViewActivity1", linkUrl);
                        WebViewActivity.actionActivity(context, orderTile, webUrl, hasTitle);
                    }
                } catch (Exception e) {
                    // Any failure during the tap, including a missing link, is only logged, so the
                    // banner stays usable.
                    Log.e("SlideAdapter", "banner click failed", e);
                }
            }
        });
        currentItem = position;
        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    public void refresh(List<FindHeadItemModel> list){
        // No pages appear until this is called, because getCount returns zero while the list is
        // null.
        this.list = list;
        notifyDataSetChanged();
    }

    private DisplayImageOptions getImageOptions() {
        // Built fresh for each page: ad_de shows while loading and for an empty URL, and images
        // are cached in memory and on disk, left unscaled and decoded as ARGB_8888.
        return new DisplayImageOptions.Builder().showStubImage(R.drawable.ad_de) // resource
                // or drawable
                .showImageForEmptyUri(R.drawable.ad_de) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }
}
