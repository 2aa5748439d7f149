/*
 * Shows the discover tab: a three-column grid of function entries under a header carousel of
 * slides, both filled from one GET request to Config.URL_POST_FIND. loadData parses the reply into
 * findItems and slideshowses, refreshes both adapters and rebuilds the dot indicators. It runs on
 * first setup, on pull-to-refresh, and when an EventBus ClickEvent with index 2 arrives. While the
 * fragment is resumed, a Runnable posted every 4 seconds advances the carousel. Tapping a grid
 * cell goes through onAllItemClick, which opens native car-sticker screens for two custom links,
 * or a web view for http links once their placeholders are filled in.
 */
package com.belredor.deliverydriver.ui.find;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BFragment;
import com.belredor.deliverydriver.common.BListFragment;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.FindHeadItemModel;
import com.belredor.deliverydriver.data.FindItemModel;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.FindMode;
import com.belredor.deliverydriver.ui.home.ITabFragment;
import com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask.CarStickerTaskActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarRecordActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.view.GridViewWithHeaderAndFooter;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 描述：发现
 */

public class FindFragment extends BListFragment implements PullToRefreshView.OnHeaderRefreshListener, ITabFragment {

    public static final String TAG = "FindFragment";

    /**
     * Stops loadData from starting overlapping requests; every callback path clears it again.
     */
    private boolean isLoading = false;
    /**
     * Holds the slides from the last successful load and stays null until then. addIndicator and
     * the page listener both depend on that.
     */
    private List<FindHeadItemModel> slideshowses;

    private PullToRefreshView p2rv;
    private LinearLayout mLayout;
    private SlideAdapter mSlideAdapter;
    /**
     * Created in onCreateView on the main thread, so the carousel Runnable also runs there.
     */
    private Handler handler;
    private RelativeLayout rlViewPager;
    private ViewPager mViewPager;
    private List<FindItemModel> findItems;
    private SPHelper spHelper;

    private GridViewWithHeaderAndFooter gvFind;

    protected TextView tvTitle;
    protected ImageView ivRight;
    protected ImageView ivBack;

    /**
     * Moves the pager forward one animated page by bumping the shared SlideAdapter.currentItem,
     * then reposts itself after 4000 ms. It keeps rescheduling even when there are no slides,
     * until onPause clears the handler.
     */
    private Runnable AdScrollRun = new Runnable() {
        @Override
        public void run() {
            if (slideshowses != null && slideshowses.size() > 0) {
                if (SlideAdapter.currentItem < Integer.MAX_VALUE) {
                    mViewPager.setCurrentItem(SlideAdapter.currentItem++, true);
                }
            }
            handler.postDelayed(this, 4000);
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("lina", "bbbbbbb");
        spHelper = SPHelper.make(getActivity());
        handler = new Handler();
        return inflater.inflate(R.layout.fragment_find, null, false);
    }

    @Override
    public void setUpView(View view) {
        // Pairs with the unregister call in onDestroy; while registered, onEventMainThread
        // receives ClickEvent posts.
        EventBus.getDefault().register(this);
        p2rv = (PullToRefreshView) view.findViewById(R.id.p2rv);

        gvFind = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gv_find);
        p2rv.setOnHeaderRefreshListener(this);
        mSlideAdapter = new SlideAdapter(getActivity());
        gvFind.setNumColumns(3);
        tvTitle = (TextView) view.findViewById(R.id.title_view_tv_text);
        ivRight = (ImageView) view.findViewById(R.id.title_view_iv_right);
        ivBack = (ImageView) view.findViewById(R.id.title_view_iv_left);
        ivBack.setVisibility(View.INVISIBLE);
        // The carousel is a separately inflated layout added as the grid's header, so it scrolls
        // with the grid.
        rlViewPager = (RelativeLayout) View.inflate(getActivity(), R.layout.item_goods_find_slide, null);
        mViewPager = (ViewPager) rlViewPager.findViewById(R.id.find_ViewPager);
        mLayout = (LinearLayout) rlViewPager.findViewById(R.id.indicatorContainer);//获得indicator的 容器控件

        mViewPager.setAdapter(mSlideAdapter);
        gvFind.addHeaderView(rlViewPager);
        gvFind.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    for (int i = 0; i < mLayout.getChildCount(); i++) {
                        // Maps the unbounded pager position onto a dot, for example position 7
                        // with 5 slides lights dot 2. A null or empty slide list throws here, and
                        // the catch leaves the dots unchanged.
                        if (i == position % slideshowses.size()) {
                            mLayout.getChildAt(i).setBackgroundResource(R.drawable.origin_press_icon);
                        } else {
                            mLayout.getChildAt(i).setBackgroundResource(R.drawable.origin_norma_icon);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tvTitle.setText("发现");
        ivRight.setImageResource(R.drawable.fragment_find_activity);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the activity-center URL by adding the user type, then auth, then origin
                // through ApiParamsHelper, appends the account, and opens it in a web view.
                String orginUrl = ApiParamsHelper.addOrign(ApiParamsHelper.addAuth(ApiParamsHelper.addUserType(Config.URL_ACTIVITE_CENTER + "?")));
                orginUrl += "&account=" + ApiParamsHelper.getAccount(spHelper);
                WebViewActivity.actionActivity(getActivity(), "活动中心", orginUrl);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-scroll and redraws the dots that onPause removed.
        handler.post(AdScrollRun);
        addIndicator();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLayout.removeAllViews();
        // A null token removes every pending post, which stops auto-scroll while the tab is
        // hidden.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void setUpData() {
        showLoading();
        LogUtil.i("setUpData=loadData");
        loadData();
    }

    private void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (findItems == null) {
            findItems = new ArrayList<>();
        }
        String url = Config.URL_POST_FIND;
        AjaxParams params = new AjaxParams();

        // The account comes from preferences, and an empty string is sent when it is missing.
        params.put("account", spHelper.getStringData("account", ""));

        ApiParamsHelper.addUserType(params);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson.toString());
                // When isAddActivity() is false the reply is dropped, but the flag is still
                // cleared so a later load can run.
                if (!isAddActivity()) {
                    isLoading = false;
                    return;
                }
                try {
                    dismissLoading();
                    JsonResult<FindMode> jsonResult = new Gson().fromJson(result.baseJson,
                            new TypeToken<JsonResult<FindMode>>() {
                            }.getType());
                    if (null != jsonResult) {
                        // 2000000 is the success code; any other code shows the server's msg.
                        if (jsonResult.code == 2000000) {
                            synchronized (FindFragment.class) {
                                // The list reference is replaced, not copied, so after the notify
                                // the grid adapter reads the new list directly.
                                findItems = jsonResult.data.functions;
                                mAdapter.notifyDataSetChanged();
                            }
                            synchronized (FindFragment.class) {
                                slideshowses = jsonResult.data.slideshows;
                                mSlideAdapter.refresh(slideshowses);
                            }

                            // Rebuilds the dots to match the new slide count.
                            addIndicator();

                        } else {
                            Toast.makeText(getActivity(), jsonResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse or UI errors clear the flag, close the pull header and return early,
                    // skipping the lines below.
                    isLoading = false;
                    p2rv.setRefreshComplete();
                    Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
                // Reached after success, after a non-success code and after a null parse:
                // load-more is turned off and the pull header closes.
                p2rv.setEnablePullLoadMoreDataStatus(false);
                p2rv.setRefreshComplete();
                isLoading = false;
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                if (!isAddActivity()) {
                    isLoading = false;
                    return;
                }
                dismissLoading();
                p2rv.setEnablePullLoadMoreDataStatus(false);
                p2rv.setRefreshComplete();
                Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
                isLoading = false;
            }
        }, 0);
    }

    // 添加轮播图指示器
    private void addIndicator() {
        // Clears the old dots first so repeated calls from onResume and loadData don't stack them.
        mLayout.removeAllViews();
        if (slideshowses == null) {
            return;
        }
        for (int i = 0; i < slideshowses.size(); i++) {
            ImageView image = new ImageView(getActivity());
            // Each dot is 25 by 25 px with a 5 px left margin, and dot 0 starts highlighted.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
            params.setMargins(5, 0, 0, 0);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setPadding(20, 20, 20, 20);

            if (i == 0)
                image.setBackgroundResource(R.drawable.origin_press_icon);
            else
                image.setBackgroundResource(R.drawable.origin_norma_icon);

            mLayout.addView(image);  //往容器中添加图片
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reuses loadData; if a load is already running the pull is dropped, and that load's
        // callback closes the header.
        loadData();
    }


    /**
     * 适配器
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Null-safe, so the grid shows nothing until the first load.
            return findItems == null ? 0 : findItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; getView reads findItems directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder = null;
            // Reuses the recycled row view and its ItemHolder so rows aren't inflated and looked
            // up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_find_gridview, null, false);
                itemHolder = new ItemHolder();
                itemHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivImgageBtn);
                itemHolder.tvName = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            final FindItemModel findItem = findItems.get(position);
            ImageLoader.getInstance().displayImage(findItem.getIconUrl(), itemHolder.ivIcon, options);
            itemHolder.tvName.setText(findItem.getName());
            // The listener is set again on every bind, so a recycled view opens the item it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAllItemClick(findItem.getName(), findItem.getLinkUrl());
                }
            });
            return convertView;
        }

        class ItemHolder {
            public ImageView ivIcon;
            public TextView tvName;
        }
    };


    /**
     * Used by getView; ARGB_4444 takes half the memory per pixel of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_4444)
            .build();

    @Subscribe
    public void onEventMainThread(ClickEvent event) {

        LogUtil.i("ClickEvent=" + event.getIndex());
        // Index 2 reloads this tab unless a load is already running; other indices are ignored.
        if (event.getIndex() == 2 && !isLoading) {
            LogUtil.i("ClickEvent=loadData");
            showLoading();
            loadData();
        }
    }

    public void onAllItemClick(String name, String linkUrl) {
        if (StringUtil.isEmpty(linkUrl)) {
            return;
        }
        // Checked before the placeholders are replaced and passed to WebViewActivity as the
        // noTitle flag.
        boolean noTitle = linkUrl.contains("hasTitle=false");
        if ("huodi://carpaste/apply".equals(linkUrl)) {//车贴申请
            // Both car-sticker links require the preference "status" to equal "Y"; otherwise a
            // notice is shown.
            if (spHelper.getStringData("status", "").equals("Y")) {
                getApplyDerail();
            } else {
                Toast.makeText(getActivity(), "您的资料尚未审核通过，暂不能使用该功能", Toast.LENGTH_LONG).show();
            }
            return;
        }
        if ("huodi://carpaste/task".equals(linkUrl)) {//车贴任务
            if (spHelper.getStringData("status", "").equals("Y")) {
                openActivityNotClose(CarStickerTaskActivity.class, null);
            } else {
                Toast.makeText(getActivity(), "您的资料尚未审核通过，暂不能使用该功能", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Any other link that doesn't start with http is ignored.
        if (!linkUrl.startsWith("http")) {
            return;
        }
        // Fills in the placeholders; here userType is always "D" and origin is always "hd".
        linkUrl = linkUrl.replace("#{account}", ApiParamsHelper.getAccount(spHelper));
        linkUrl = linkUrl.replace("#{userType}", "D");
        linkUrl = linkUrl.replace("#{authorization}", ApiParamsHelper.getAuth());
        linkUrl = linkUrl.replace("#{origin}", "hd");
        LogUtil.i("BaseWebViewActivity1", linkUrl);
        WebViewActivity.actionActivity(getActivity(), name, linkUrl, noTitle);
    }

    private void getApplyDerail() {
        showLoading();
        MineAPI.getInstance().getApplyDerail(spHelper.getStringData("account", ""), new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                try {
                    JSONObject jo = new JSONObject(result.baseJson);
                    int code = jo.optInt("code");
                    if (code == 2000000) {
                        JSONObject jObject = jo.optJSONObject("data");
                        int id = jObject.optInt("id");
                        // A positive id opens the application record screen; otherwise the
                        // application form opens. A missing data object throws into the catch,
                        // which only prints the stack trace.
                        if (id > 0) {
                            openActivityNotClose(ApplyCarRecordActivity.class, null);
                        } else {
                            openActivityNotClose(ApplyCarActivity.class, null);
                        }
                    } else {
                        Toast.makeText(getActivity(), jo.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public BFragment getFragment() {
        // Lets ITabFragment callers get this fragment as a BFragment.
        return this;
    }


}
