/*
 * Runs the driver's home tab. It switches the driver between on-duty grab mode, on-duty assigned
 * mode and off duty, sends each change to the server, and keeps a paged list of nearby orders up
 * to date from location fixes, pull gestures, timers and EventBus events. A location fix stores
 * coordinates and address in SPHelper preferences. getOrderList sends them with the page number,
 * and parseOrderList merges the returned page into the adapter's list and starts setDistance.
 * setDistance chains one asynchronous drive-route query per order through onDriveRouteSearched.
 * sendRequestOrderNum fetches today's summary, which picks the banner state and the stored ongoing
 * status that decides which order screen a tap opens.
 */
package com.belredor.deliverydriver.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BFragment;
import com.belredor.deliverydriver.common.BListFragment;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.Bean;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.FirstEvent;
import com.belredor.deliverydriver.model.OrderDoingEvent;
import com.belredor.deliverydriver.model.PointOrderEvent;
import com.belredor.deliverydriver.model.RefreshHomePageEvent;
import com.belredor.deliverydriver.model.RefreshListEvent;
import com.belredor.deliverydriver.model.SetOrderListCurrentEvent;
import com.belredor.deliverydriver.model.UpdataDistantEvent;
import com.belredor.deliverydriver.model.UpdataListEven;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.service.LocationService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.home.adapter.HomeListAdapter;
import com.belredor.deliverydriver.ui.order.LoadingActivity;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.belredor.deliverydriver.ui.order.PayViewActivity2;
import com.belredor.deliverydriver.ui.order.TransportActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.baidutts.BaiduTTSUtil;
import com.belredor.deliverydriver.view.MuliCheckBox;
import com.belredor.deliverydriver.view.PullToRefreshView;
import com.belredor.deliverydriver.view.SeismicWaveView;
import com.belredor.deliverydriver.view.VerticalMarqueeLayout;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab fragment that acts as its own click, location and three-state switch listener;
 * callbacks share the page, i, lst, list and status fields below.
 */
public class HomeListFragment extends BListFragment implements View.OnClickListener, AMapLocationListener, MuliCheckBox.OnMuliCheckBoxListener, ITabFragment {

    private static final String TAG="HomeListFragment";
    private int count;
    private TextView mOrderNum;
    private TextView mWorkStatus;
    private ImageView close;
    private ImageView mGoOffWork;
    private PullToRefreshView p2rv;
    private ListView lv;
    /**
     * Nearby-order endpoint; getOrderList sends the stored position, the page number and a page
     * size of 10.
     */
    private String indexUrl = Config.namesPaceNew + "/v222/order/nearorder";
    private String ishasnopaymentorder = Config.namesPaceNew + "/v235/order/ishasnopaymentorder";
    /**
     * Holds a driverAccount placeholder that sendRequestOrderNum replaces with the stored user id
     * and writes back to this field, so later calls find no placeholder and keep the first id.
     */
    private String numUrl = Config.namesPaceNew + "/v230/order/driver/todaysummary/driverAccount";
    /**
     * Receives status and assignFlag from updateDriverWorkingStatus.
     */
    private String updateDriverUrl=Config.namesPaceNew +"/v321/user/driver/updateDriverWorkingStatus";
    private String force_update = null;
    private HomeListAdapter adapter;
    /**
     * Current page of the nearby list: every refresh path sets it to 1, the footer pull raises it,
     * and a failed page request lowers it again.
     */
    private int page;
    /**
     * Set when a page comes back empty; it blocks the footer listener and turns off
     * pull-to-load-more.
     */
    private boolean isLast;
    private int totalPage;
    /**
     * Ongoing order number from the summary, or null when there is none; non-null makes a status
     * tap open an order screen instead of switching tabs.
     */
    private String unFinishOrderNum = null;
    /**
     * Y while on duty and N when off; most refresh paths check for N and skip, or clear the list.
     * It is sent with assignStatus, which is Y in assigned mode and N in grab mode.
     */
    private String workingStatus = null;
    private String assignStatus = null;
    /**
     * Rows shown by the adapter; it gathers all loaded pages, while lst holds only the latest
     * page.
     */
    private List<MainModelNew> list = new ArrayList<MainModelNew>();
    private Context context;
    private SPHelper sp;
    private AMapLocationClient mLocationClient;
    private TextView mUpdataTime;
    private TextView mUpdataAddress;
    /**
     * Cleared by the first parsed list response; until then the timer and the status callback do
     * not fetch the list.
     */
    private boolean isFirstIn = true;
    /**
     * Makes sure only the first non-empty page is handed to DialogService.
     */
    private boolean isFirstInGetListData = true;
    private boolean loadLocalData = false;
    private LinearLayout  llayout_noGoodsData;
    /**
     * Latest page parsed from the server; the distance chain walks this list by index i.
     */
    private List<MainModelNew> lst = new ArrayList<MainModelNew>();
    private ProgressBar loading_pb;
    private TextView mUpdata;
    private RelativeLayout rlayout_address;
    /**
     * Set when the refresh link or the timer starts a refresh; refreshFinish then shows the link
     * again and hides the spinner.
     */
    private boolean isClickRefresh = false;
    private boolean isPauseCancleTimer = false;
    /**
     * Set when the last status update failed; onResume then resends the saved pair.
     */
    private boolean requestWorkFail = false;
    /**
     * True while a list request is in flight; getOrderList drops calls made in the meantime.
     */
    private boolean isListRequest = false;
    private boolean isRefresh = false;
    /**
     * Limits the loading dialog to the first list request.
     */
    private boolean isFristshowDialog = true;
    private boolean quickLocUpload = false;
    /**
     * Set when the user closes the unpaid banner, so later unpaid checks keep it hidden.
     */
    private boolean isClose = false;
    private RouteSearch mSearch;
    /**
     * Index into lst of the row whose drive distance is being computed; onDriveRouteSearched
     * advances it.
     */
    private int i;
    /**
     * Row whose route query is in flight; the callback compares it with lst.get(i) to detect a
     * replaced page.
     */
    private MainModelNew distanceOrder;
    /**
     * True between sending a route query and its callback; parseOrderList does not start a second
     * chain while it is set.
     */
    private boolean isDistancePending = false;
    /**
     * Size of lst when it was parsed; setDistance ends the chain when i reaches it.
     */
    private int listSize;
    private LinearLayout llayout_orderStatus;
    private TextView orderStatusTex;
    private RadioGroup rg_group;
    private TextView tvOrderStatus;
    private Drawable drawable;
    private Button goOffWorkBtn;
    private RelativeLayout goWorkBtn;
    private LinearLayout grabBtn;
    private RadioButton rb_huodi;
    private VerticalMarqueeLayout<Bean> vmLayout;
    private TextView title;
    private List<Bean> beans = new ArrayList<>();
    private View unPayView,toGoing;
    /**
     * Ongoing order's status code, payer and pay type from the summary; together they pick the
     * screen opened for that order. Each keeps its last value when the summary omits its key.
     */
    private int ongoingStatus;
    private int ongoingPayer;
    private int ongoingPayType;
    /**
     * Pending grab records from the summary; when there is no ongoing order, a value above zero
     * sends status taps to the grab-record tab.
     */
    private int waitElectCount;

    private TextView tvGoWork;
    private TextView tvGrab;
    private MuliCheckBox mWordCheck;
    private SeismicWaveView seismicwaveview;

    /**
     * Pull-down handler: off duty it shows a toast and closes the header; otherwise it reloads
     * page 1 and the summary unless isRequest is set.
     */
    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            isRefresh = true;
            if ("N".equals(workingStatus)) {
                Toast.makeText(getActivity(),"亲，已经收车下班了！",Toast.LENGTH_LONG).show();
                p2rv.setRefreshComplete();
                isRefresh = false;
                return;
            }
            if (!isRequest) {
                page = 1;
                getOrderList();
                sendRequestOrderNum();
                LogUtil.d(TAG, "下拉刷新，暂停定时器，再启动定时器");
            }
        }
    };
    private boolean isLoadMore = false;
    /**
     * Pull-up handler: it loads the next page unless the last page was reached or a request is
     * running. It resets i so the distance chain starts from the first row of the coming page.
     */
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            if (!isLast && !isRequest) {
                isLoadMore = true;
                page++;
                i = 0;
                getOrderList();
            }
        }
    };
    /**
     * Route search callbacks; only the drive result is used, and the other modes do nothing.
     */
    RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

        }

        // Finishes one step of the chain started by setDistance. It formats the distance, stores
        // it on the queried row, refreshes that row's view, advances i and calls setDistance for
        // the next row. Off duty it clears the list instead and does not call setDistance, which
        // ends the chain.
        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int index) {
            isDistancePending = false;
            if ("N".equals(workingStatus)) {
                list.clear();
                adapter.notifyDataSetChanged();
            } else {
                // The result belongs to row i only if lst was not replaced and i was not reset
                // while the query was pending.
                boolean isCurrent = lst != null && i < lst.size() && lst.get(i) == distanceOrder;
                if (result != null && result.getPaths() != null
                        && result.getPaths().size() > 0) {
                    // Distance of the first path in meters. Above 1000 it is shown in kilometers
                    // with one decimal, otherwise in whole meters: 1534.0 gives 1.5公里, 860.4 gives
                    // 860米, and exactly 1000 gives 1000米.
                    double distance = (result.getPaths().get(0)).getDistance();
                    LogUtil.d(TAG, "第" + i + "个值，算出距离为：" + distance);
                    String dis;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0"); //保留1位小数
                    DecimalFormat decimal = new DecimalFormat("0");
                    if (distance > 1000) {
                        distance /= 1000;
                        dis = decimalFormat.format(distance) + "公里";
                    } else {
                        dis = decimal.format(distance) + "米";
                    }
                    // The isCurrent check guards against lst being replaced by a newer page or i
                    // being reset while this query was pending. Only the queried row gets its
                    // distance.
                    if (isCurrent) {
                        // The row matching Config.currentOrderNum also has its distance posted as
                        // an UpdataDistantEvent for subscribers.
                        if (lst.get(i).getOrderNum().equals(Config.currentOrderNum)) {
                            LogUtil.d(TAG, "更新具体距离");
                            EventBus.getDefault().post(new UpdataDistantEvent(dis));
                        }
                        lst.get(i).setDistanceDesc(dis);           //存储距离描述的String
                        lst.get(i).setDistance(distance);           //存储距离的Double
                        lst.get(i).setCalculated(true);                //标记此距离已计算
                        // Gives the displayed position of this row, or -1 when it has since left
                        // list (for example through UpdataListEven); then no view is touched.
                        int position = list.indexOf(lst.get(i));
                        if (position >= 0) {
                            updateView(position);               //只刷新对应的item
                        }
                    }
                }
                // A current result moves i on even when no path came back, so that row keeps no
                // distance. A stale result leaves i unchanged, so setDistance below queries row i
                // of the current lst, which restarts the chain on a page that arrived while the
                // query was pending.
                if (isCurrent) {
                    i++;
                }
                setDistance();
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int arg1) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

        }
    };
    /**
     * Checked by both pull handlers; the summary callback clears it.
     */
    private boolean isRequest;
    /**
     * Picking the rb_banche option sends off duty, opens the web page and closes the main activity
     * through its static activity field.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getCheckedRadioButtonId() == R.id.rb_banche) {
                workingStatus="N";
                assignStatus="N";
                updateDriverWorkingStatus();
                startActivity(new Intent(getActivity(), BancheWebViewActivity.class));
                NMainActivity.activity.finish();
            }
        }
    };
    /**
     * Debounce window in milliseconds, shared by the refresh link and the marquee refresh: a click
     * within 1000 ms of the last accepted click is ignored.
     */
    private static final int MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime;

    /**
     * List refresh timer with a 3-minute setting, started by setUpData and cancelled on going off
     * duty and in onDestroy. Each tick shows the spinner, but it fetches page 1 only after the
     * first list response and while workingStatus is Y.
     */
    CountDownTimerUtil downTimer = new CountDownTimerUtil(System.currentTimeMillis(), 3 * 60 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.d(TAG, "定时刷新列表");
            isClickRefresh = true;
            mUpdata.setVisibility(View.GONE);
            loading_pb.setVisibility(View.VISIBLE);
            page = 1;
            if (!isFirstIn && "Y".equals(workingStatus)) {
                getOrderList();
            }
        }

        @Override
        public void onFinish() {
            downTimer.cancel();
        }
    };

    /**
     * Location timer with a 1-minute setting, started by setLocation. onLocationChanged stops the
     * client after each good fix, so later fixes come from these ticks or from the refresh links.
     */
    CountDownTimerUtil downTimer2 = new CountDownTimerUtil(System.currentTimeMillis(), 1 * 60 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.d(TAG, "定时获取定位");
            mLocationClient.startLocation();
        }

        @Override
        public void onFinish() {
            downTimer2.cancel();
        }
    };


    /**
     * Calls getInit before inflating, while the activity it needs is attached, so location,
     * preferences, EventBus registration and route search are all set up by the time the view
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OnlineConfigAgent.getInstance().updateOnlineConfig(getActivity());//集成友盟在线参数
        getInit();
        return inflater.inflate(R.layout.activity_home,null,false);
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the application context; parseOrderList checks it for null before starting
        // DialogService, and onDetach clears it.
        context = activity.getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    @Override
    public void setUpView(View view) {
        speak("开始上班啦，好好努力吧。");
        // Finds every view and wires the listeners; the adapter, the pull handlers and the radio
        // listener are all set here.
        mOrderNum = (TextView) view.findViewById(R.id.mOrderNum);
        mWorkStatus = (TextView) view.findViewById(R.id.mWorkStatus);
        close = view.findViewById(R.id.close);
        unPayView = view.findViewById(R.id.unPayView);
        toGoing = view.findViewById(R.id.toGoing);
        mWordCheck = view.findViewById(R.id.mWordCheck);
        mGoOffWork = view.findViewById(R.id.ivGoOffWork);
        llayout_orderStatus = (LinearLayout) view.findViewById(R.id.llayout_orderStatus);
        orderStatusTex = (TextView) view.findViewById(R.id.orderStatusTex);
        llayout_noGoodsData = (LinearLayout) view.findViewById(R.id.llayout_noGoodsData);
        rlayout_address = (RelativeLayout) view.findViewById(R.id.rlayout_address);
        mUpdataAddress = (TextView) view.findViewById(R.id.mUpdataAddress);
        mUpdataTime = (TextView) view.findViewById(R.id.mUpdataTime);
        mUpdata = (TextView) view.findViewById(R.id.mUpdata);
        seismicwaveview = view.findViewById(R.id.seismicwaveview);
        seismicwaveview.start();
        seismicwaveview.handleDelay(69);
        loading_pb = (ProgressBar) view.findViewById(R.id.loading_pb);
        p2rv = (PullToRefreshView) view.findViewById(R.id.p2rv);
        // The adapter shares list, so every change to list is followed by notifyDataSetChanged or
        // a single-row updateView.
        adapter = new HomeListAdapter(getActivity(), list);
        lv = (ListView) view.findViewById(R.id.common_lv);
        lv.setAdapter(adapter);
        lv.setVisibility(View.VISIBLE);
        toGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ongoing-order banner posts index 0 with SetOrderListCurrentEvent, followed
                // by ClickHasOrderEvent.
                EventBus.getDefault().post(new SetOrderListCurrentEvent(0));
                EventBus.getDefault().post(new ClickHasOrderEvent());
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unPayView.setVisibility(View.GONE);
                // isClose keeps this banner hidden when ishasnopaymentorder runs again.
                isClose = true;
            }
        });
        mUpdata.setOnClickListener(this);
        p2rv.setOnHeaderRefreshListener(onHeaderRefreshListener);
        p2rv.setOnFooterRefreshListener(onFooterRefreshListener);
        llayout_orderStatus.setOnClickListener(this);
        rg_group = (RadioGroup) view.findViewById(R.id.rg_group);
        rg_group.setOnCheckedChangeListener(onCheckedChangeListener);
        rb_huodi = (RadioButton) view.findViewById(R.id.rb_huodi);
        // Checking it fires the listener registered just above, which ignores every id except
        // rb_banche.
        rb_huodi.setChecked(true);
        grabBtn = view.findViewById(R.id.grabBtn);
        grabBtn.setOnClickListener(this);
        tvGrab = (TextView) view.findViewById(R.id.tvGrab);
        tvGoWork = view.findViewById(R.id.tvGoWork);
        goWorkBtn = view.findViewById(R.id.goWorkBtn);
        goWorkBtn.setOnClickListener(this);
        goOffWorkBtn = view.findViewById(R.id.goOffWorkBtn);
        goOffWorkBtn.setOnClickListener(this);
        vmLayout = view.findViewById(R.id.vmLayout);
    }

    /**
     * Shows the cached address and time, then puts the driver on duty in grab mode (Y/N) and sends
     * that status. It also starts the 3-minute list timer and requests the summary, the
     * unpaid-order flag and the marquee rows.
     */
    @Override
    public void setUpData() {
        mUpdataAddress.setText(sp.getStringData("addrStr", ""));
        mUpdataTime.setText(sp.getStringData("time", ""));
        // Three drawables for the three-state switch; onChange treats index 0 as grab mode, 1 as
        // assigned mode and any other index as off duty.
        mWordCheck.init(new int[]{R.drawable.icon_l,R.drawable.icon_m,R.drawable.icon_r});
        mWordCheck.setOnMuliCheckBoxListener(this);
        sendRequestOrderNum();
        page = 1;
        downTimer.start();
        workingStatus = "Y";
        assignStatus="N";
        updateDriverWorkingStatus();
        ishasnopaymentorder();
        getVerticalMarqueeData(orderStatusTex.getText().toString());
        vmLayout.commit();
    }


    /**
     * Resends a failed status update from the pair saved by saveClickWorkFail; an empty saved
     * status skips it. The marquee rows are rebuilt on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (requestWorkFail) {
            workingStatus = sp.getStringData("failWorkStatus", "");
            assignStatus = sp.getStringData("failAssignStatus", "");
            if (workingStatus != null && !"".equals(workingStatus)) {
                updateDriverWorkingStatus();
            }
        }
        getVerticalMarqueeData(orderStatusTex.getText().toString());
        if (beans.size() <= 0) {
            vmLayout.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases what getInit and setLocation acquired: the location client and its listener, both
     * timers and the EventBus registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.onDestroy();
        }
        downTimer.cancel();
        downTimer2.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pauses any current speech before speaking the new text.
     */
    private void speak(String content) {
        BaiduTTSUtil.pause();
        BaiduTTSUtil.speak(content);
    }

    /**
     * Maps a list position to a child view by subtracting the first visible position: position 7
     * with first visible 5 uses child 2. Off duty it clears the list instead.
     */
    private void updateView(int i) {
        int visiblePositon = lv.getFirstVisiblePosition();
        View view = lv.getChildAt(i - visiblePositon);
        if (!"N".equals(workingStatus)) {
            adapter.updateView(view, i);
        } else {
            list.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Off duty: stops the wave and the list timer, sends N/N, empties the list and stops
            // DialogService. It also sets the go-to-work label to the text that goWorkBtn checks
            // for.
            case R.id.goOffWorkBtn:
                seismicwaveview.stop();
                downTimer.cancel();
                workingStatus="N";
                assignStatus="N";
                updateDriverWorkingStatus();
                vmLayout.setVisibility(View.GONE);
                rlayout_address.setVisibility(View.GONE);
                tvGoWork.setText("点击出车");
                tvGoWork.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white));
                goWorkBtn.setBackgroundResource(R.drawable.home_green_oval_btn);
                mWorkStatus.setText("收车下班");
                speak("收车下班啦，好好休息吧。");
                Config.isOffDuty=true;
                list.clear();
                adapter.notifyDataSetChanged();
                mGoOffWork.setVisibility(View.VISIBLE);
                llayout_noGoodsData.setVisibility(View.GONE);
                goOffWorkBtn.setVisibility(View.GONE);
                getActivity().stopService(new Intent(getActivity(), DialogService.class));
                break;
            case R.id.goWorkBtn:
                // workingStatus becomes Y on every tap, but the status is sent and the screen
                // changes only when the label is the off-duty text set by goOffWorkBtn;
                // assignStatus keeps its last value. Any other label only restarts the wave.
                String goWork=tvGoWork.getText().toString().trim();
                workingStatus="Y";
                if (goWork.contains("点击出车")){
                    goWorkBtn.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.bg_color));
                    tvGoWork.setText("出车上班中");
                    tvGoWork.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.bt_orange_pressed));
                    seismicwaveview.start();
                    goOffWorkBtn.setVisibility(View.VISIBLE);
                    mWorkStatus.setText("抢单出车");
                    speak("开始上班啦，好好努力吧。");
                    Config.isOffDuty=false;
                    rlayout_address.setVisibility(View.VISIBLE);
                    mGoOffWork.setVisibility(View.GONE);
                    updateDriverWorkingStatus();
                    getActivity().startService(new Intent(getActivity(), DialogService.class));
                    return;
                }
                seismicwaveview.start();
                break;
            case R.id.grabBtn:
                // The label toggles: a label containing 模式 switches to assigned mode (Y), and one
                // containing 指派 switches back to grab mode (N). In every case the current pair is
                // sent and DialogService is started.
                String grab =tvGrab.getText().toString().trim();
                if (grab.contains("模式")){
                    tvGrab.setText("指派\n抢单");
                    assignStatus="Y";
                    mWorkStatus.setText("抢单指派");
                    speak("指派抢单出车，中单率会更高哦!");
                }else if (grab.contains("指派")){
                    tvGrab.setText("抢单\n模式");
                    assignStatus="N";
                    speak("切换成抢单模式");
                }
                Config.isOffDuty=false;
                updateDriverWorkingStatus();
                getActivity().startService(new Intent(getActivity(), DialogService.class));
                break;
            case R.id.llayout_orderStatus:
                sp.setStringData("currentType", "ongoing");
                // With an ongoing order, its status picks the screen: 5 opens the detail for a
                // result; 6, 10, or 9 with payer 2 open transport; 7 or 11 open loading; 13, or 9
                // with payer 1, open payment. Other codes open nothing. The conditions do not
                // overlap, so at most one screen starts: status 9 with payer 1 opens only the
                // payment view.
                if (unFinishOrderNum != null) {
                    if (ongoingStatus == 5) {
                        Intent i = new Intent(getActivity(), OrderDetailActivity.class);
                        i.putExtra("id", unFinishOrderNum);
                        startActivityForResult(i, 0);
                    } else if (ongoingStatus == 6 || ongoingStatus == 10 || (ongoingStatus == 9 && ongoingPayer == 2)) {
                        Intent i = new Intent(getActivity(), TransportActivity.class);
                        i.putExtra("id", unFinishOrderNum);
                        startActivity(i);
                    }
                    if (ongoingStatus == 7 || ongoingStatus == 11) {
                        Intent i = new Intent(getActivity(), LoadingActivity.class);
                        i.putExtra("id", unFinishOrderNum);
                        startActivity(i);
                    }
                    if (ongoingStatus == 13 || (ongoingStatus == 9 && ongoingPayer == 1)) {
                        Intent i = new Intent(getActivity(), PayViewActivity2.class);
                        i.putExtra("id", unFinishOrderNum);
                        i.putExtra("tempNotPay", true);
                        i.putExtra("status", ongoingStatus);
                        i.putExtra("payType", ongoingPayType);
                        i.putExtra("payer", ongoingPayer);
                        startActivity(i);
                    }
                } else {
                    // 如果有抢单记录
                    if (waitElectCount > 0) {
                        // With no ongoing order, pending grab records select tab index 3 and set
                        // currentType to gradorderlog; otherwise index 0 is selected and
                        // currentType stays ongoing.
                        EventBus.getDefault().post(new ClickHasOrderEvent());
                        sp.setStringData("currentType", "gradorderlog");
                        EventBus.getDefault().post(new setCurrentEvent(3));
                    } else {
                        EventBus.getDefault().post(new ClickHasOrderEvent());
                        EventBus.getDefault().post(new setCurrentEvent(0));
                    }
                }
                break;
            case R.id.mUpdata: {
                // Example: clicks at 10000 and 10600 ms; the second is dropped because 600 is
                // below 1000, and lastClickTime stays 10000.
                long currentClickTime = System.currentTimeMillis();
                if ((currentClickTime - lastClickTime) < MIN_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = currentClickTime;
                if ("N".equals(workingStatus)) {
                    Toast.makeText(getActivity(),"亲，已经收车下班了！",Toast.LENGTH_LONG).show();
                    return;
                }
                sendRequestOrderNum();
                page = 1;
                isClickRefresh = true;
                mUpdata.setVisibility(View.GONE);
                loading_pb.setVisibility(View.VISIBLE);
                // onLocationChanged reloads page 1 once this fix succeeds, if the switch is in a
                // working position; refreshFinish then shows the link again.
                mLocationClient.startLocation();
            }
            break;
        }

    }

    /**
     * Starts location first, which also starts the one-minute timer. It then creates preferences,
     * registers for EventBus, stores the startService flag, starts LocationService and creates the
     * route search whose listener runs the distance chain.
     */
    private void getInit() {
        setLocation();
        sp = SPHelper.make(getActivity());
        EventBus.getDefault().register(this);
        sp.setBooleanData("startService", true);
        getActivity().startService(new Intent(getActivity(), LocationService.class));
        mSearch = new RouteSearch(getActivity());
        mSearch.setRouteSearchListener(listener);
    }

    /**
     * Refreshes only the summary counts and banners.
     */
    @Subscribe
    public void onEventMainThread(FirstEvent firstEvent) {
        LogUtil.d(TAG, "onEventMainThread收到了消息：" + firstEvent.getMsg());
        sendRequestOrderNum();
    }

    /**
     * Shows the scrolling marquee in place of the address row and the status bar, with the
     * ongoing-order text.
     */
    @Subscribe
    public void onEventMainThread(OrderDoingEvent orderDoingEvent) {
        rlayout_address.setVisibility(View.GONE);
        llayout_orderStatus.setVisibility(View.GONE);
        getVerticalMarqueeData(orderStatusTex.getText().toString());
        vmLayout.setVisibility(View.VISIBLE);
        orderStatusTex.setText("您当前有正在进行的订单 >>");
        vmLayout.startScroll();
    }


    /**
     * Index 0 refreshes the summary and the unpaid flag; it is ignored off duty.
     */
    @Subscribe
    public void onEventMainThread(ClickEvent clickEvent) {
        if ("N".equals(workingStatus)) {
            return;
        }
        if (clickEvent.getIndex() == 0) {
            LogUtil.d(TAG, "onEventMainThread收到了消息：ClickEvent ");
            sendRequestOrderNum();
            ishasnopaymentorder();
        }
    }

    /**
     * Reloads page 1 unless off duty.
     */
    @Subscribe
    public void onEventMainThread(RefreshHomePageEvent refreshHomePageEvent) {
        if ("N".equals(workingStatus)) {
            return;
        }
        LogUtil.d(TAG, "RefreshHomePageEvent：ClickEvent ");
        page = 1;
        getOrderList();
    }

    /**
     * Reloads page 1 unless off duty.
     */
    @Subscribe
    public void onEventMainThread(PointOrderEvent pointOrderEvent) {
        if ("N".equals(workingStatus)) {
            return;
        }
        page = 1;
        getOrderList();
    }

    /**
     * Unlike the other list events, this one does not check workingStatus; parseOrderList still
     * empties the list when off duty.
     */
    @Subscribe
    public void onEventRefreshThread(RefreshListEvent refreshEvent) {
        page = 1;
        getOrderList();
        sendRequestOrderNum();
    }

    /**
     * Removes the first row whose order number equals the event's id. The break stops the loop
     * right after the removal, so the shifted indexes are never visited.
     */
    @Subscribe
    public void onEventMainThread(UpdataListEven even) {
        if (list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            MainModelNew mainModel = list.get(i);
            if (even.getOrderId().equals(mainModel.getOrderNum())) {
                list.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 定位 获取参数
     */
    private void setLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //定位参数
        initLocation();
        //启动定位
        mLocationClient.startLocation();
        // Restarts location every minute, because onLocationChanged stops the client after each
        // good fix.
        downTimer2.start();
    }

    /**
     * Sets continuous high-accuracy location with address lookup and a 5-second interval. In
     * practice each start yields one good fix, because onLocationChanged stops the client.
     */
    private void initLocation() {
        //设置定位参数
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Network results are not held back while waiting for GPS.
        clientOption.setGpsFirst(false);
        //超时时间，单位是毫秒
        clientOption.setHttpTimeOut(30000);
        //定位间隔，单位是毫秒
        clientOption.setInterval(5 * 1000);
        //返回地址信息
        clientOption.setNeedAddress(true);
        //连续定位
        clientOption.setOnceLocation(false);
        //设置是否使用传感器
        clientOption.setSensorEnable(false);
        //设置是否开启wifi扫描
        clientOption.setWifiScan(true);
        //开启定位缓存机制
        clientOption.setLocationCacheEnable(true);
        clientOption.setOnceLocationLatest(false);
        //使用https协议进行网络定位
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);

        mLocationClient.setLocationOption(clientOption);
    }

    /**
     * A fix with error code 0 saves coordinates, address and a yyyy-MM-dd HH:mm:ss timestamp to
     * preferences and shows them. When the switch is in a working position it also reloads page 1.
     * It then stops location until the next timer tick or refresh. Failed fixes change nothing.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LogUtil.d(TAG, "定时检测定位" + amapLocation.getDescription());
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            sp.setStringData("longitude", String.valueOf(amapLocation.getLongitude()));
            sp.setStringData("latitude", String.valueOf(amapLocation.getLatitude()));
            // The address is preferred; otherwise the description is stored with 在 removed. When
            // both are empty, the stored address from earlier stays.
            if (!StringUtil.isEmpty(amapLocation.getAddress()) || !StringUtil.isEmpty(amapLocation.getDescription())) {
                if (!StringUtil.isEmpty(amapLocation.getAddress())) {
                    sp.setStringData("addrStr", String.valueOf(amapLocation.getAddress()));
                } else {
                    sp.setStringData("addrStr", String.valueOf(amapLocation.getDescription()).replaceAll("在", ""));
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date());
            sp.setStringData("time", time);

            LogUtil.i("onReceiveLocation", amapLocation.getAddress());
            // With both texts empty, the stored address is shown. In each case only the text after
            // the first 省 is shown: an address of the form A省B市C路 shows B市C路.
            if (StringUtil.isEmpty(amapLocation.getAddress()) && StringUtil.isEmpty(amapLocation.getDescription())) {
                String addrStr = sp.getStringData("addrStr", "");
                if (!StringUtil.isEmpty(addrStr) && addrStr.contains("省")) {
                    mUpdataAddress.setText(addrStr.substring(addrStr.indexOf("省") + 1, addrStr.length()));
                } else {
                    mUpdataAddress.setText(sp.getStringData("addrStr", ""));
                }
                mUpdataTime.setText("更新时间：" + time);
            } else {
                if (!StringUtil.isEmpty(amapLocation.getAddress())) {
                    // Without 省, indexOf returns -1, so the substring starts at 0 and the whole
                    // address is shown.
                    mUpdataAddress.setText(amapLocation.getAddress().substring(amapLocation.getAddress().indexOf("省") + 1, amapLocation.getAddress().length()));
                } else {
                    mUpdataAddress.setText(amapLocation.getDescription().replaceAll("在", ""));
                }
                mUpdataTime.setText("更新时间：" + time);
            }
            // 出车状态下请求抢单列表
            if (mWordCheck.getStatus() == 0 || mWordCheck.getStatus() == 1) {
                // Status 0 and 1 are the grab and assigned positions that onChange puts on duty.
                LogUtil.d(TAG, "获取定位 请求抢单列表");
                page = 1;
                getOrderList();
            }
            // Stopping here leaves later fixes to downTimer2 and the refresh links.
            mLocationClient.stopLocation();
        }
    }

    private void sendRequestOrderNum() {
        AjaxParams ajaxParams = new AjaxParams();
        // Substitutes the stored user id into the summary URL path.
        numUrl = numUrl.replace("driverAccount", sp.getStringData("userid", ""));
        getOrderNum(numUrl, ajaxParams);
    }

    private void getOrderNum(String url, AjaxParams ajaxParams) {
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(url, ajaxParams, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, result.which + "--result->" + result.baseJson);
                isRequest = false;
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    return;
                }
                // 2000000 is the success code checked by every response handler in this class; any
                // other code shows the server message.
                if (jobj.optInt("code") == 2000000) {
                    JSONObject data = jobj.optJSONObject("data");
                    count = data.optInt("finishCount");
                    mOrderNum.setText(String.valueOf(count));
                    LogUtil.d(TAG, "ongoingCount: " + data.optInt("ongoingCount"));
                    // 显示当前订单的订单编号或者 被抢单记录
                    if (data.has("ongoingOrderNum") && (data.opt("ongoingOrderNum") != null) && (!"".equals(data.optString("ongoingOrderNum")))) {
                        // An absent, null or empty number leaves unFinishOrderNum null, which
                        // sends status taps to the order tabs instead.
                        unFinishOrderNum = data.optString("ongoingOrderNum");
                    } else {
                        unFinishOrderNum = null;
                    }
                    // A missing key keeps the previous value, so an old status can stay after
                    // unFinishOrderNum becomes null; routing only reads these values when the
                    // number is set.
                    if (data.has("ongoingStatus")) {
                        ongoingStatus = data.optInt("ongoingStatus");
                    }
                    if (data.has("ongoingPayer")) {
                        ongoingPayer = data.optInt("ongoingPayer");
                    }
                    if (data.has("ongoingPayType")) {
                        ongoingPayType = data.optInt("ongoingPayType");
                    }
                    if (data.has("waitElectCount")) {
                        waitElectCount = data.optInt("waitElectCount");
                    }
                    if (data.has("quickLocUpload")) {
                        // Copied to preferences under the same key for other readers.
                        quickLocUpload = data.optBoolean("quickLocUpload");
                        sp.setBooleanData("quickLocUpload", quickLocUpload);
                    }
                    // Three display states: ongoing orders set Config.hasUnfinish and show the
                    // ongoing marquee; pending grab records show the grab-record marquee; with
                    // neither, the flag is cleared, the address row shows and the marquee stops.
                    // The grab-record branch leaves Config.hasUnfinish unchanged.
                    if (data.optInt("ongoingCount") > 0) {
                        Config.hasUnfinish = true;
                        llayout_orderStatus.setVisibility(View.GONE);
                        rlayout_address.setVisibility(View.GONE);
                        // The marquee rows take their text from orderStatusTex when built, so
                        // the text is set first, as in the waitElectCount branch.
                        orderStatusTex.setText("您当前有正在进行的订单 >>");
                        getVerticalMarqueeData(orderStatusTex.getText().toString());
                        vmLayout.setVisibility(View.VISIBLE);
                        vmLayout.startScroll();
                    } else {
                        if (waitElectCount > 0) {
                            llayout_orderStatus.setVisibility(View.GONE);
                            rlayout_address.setVisibility(View.GONE);
                            orderStatusTex.setText("点击可查看抢单记录 >>");
                            getVerticalMarqueeData(orderStatusTex.getText().toString());
                            vmLayout.setVisibility(View.VISIBLE);
                            vmLayout.startScroll();
                        } else {
                            Config.hasUnfinish = false;
                            llayout_orderStatus.setVisibility(View.GONE);
                            rlayout_address.setVisibility(View.VISIBLE);
                            vmLayout.setVisibility(View.GONE);
                            vmLayout.stopScroll();
                        }
                    }
                } else {
                    showToast(jobj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                showToast("网络有误");
            }
        }, 0);
    }

    /**
     * Shows the unpaid banner when the server reports an unpaid order and the user has not closed
     * it. A response without the key leaves the banner as it was.
     */
    private void ishasnopaymentorder() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("account", sp.getStringData("account", ""));
        ApiParamsHelper.addUserType(ajaxParams);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(ishasnopaymentorder, ajaxParams, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jobj.optInt("code") == 2000000) {
                    JSONObject data = jobj.optJSONObject("data");
                    if (data.has("isHasNoPaymentOrder")) {
                        if (data.optBoolean("isHasNoPaymentOrder") && !isClose) {
                            unPayView.setVisibility(View.VISIBLE);
                        } else {
                            unPayView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Requests one page of nearby orders for the stored position; a success response goes to
     * parseOrderList.
     */
    private void getOrderList() {
        // A call made while a request is in flight only closes the refresh indicators, so
        // overlapping triggers (timer, fix, events, pulls) merge into the pending request.
        if (isListRequest) {
            refreshFinish();
            if (isRefresh) {
                p2rv.setRefreshComplete();
                isRefresh = false;
            }
            if (isLoadMore) {
                p2rv.setRefreshComplete();
                isLoadMore = false;
            }
            LogUtil.d(TAG, "进了这里 不请求了");
            return;
        }

        // Shows the saved address, from after 省, and its time before sending.
        if (!StringUtil.isEmpty(sp.getStringData("addrStr", ""))) {
            String addrStr = sp.getStringData("addrStr", "");
            if (!StringUtil.isEmpty(addrStr) && addrStr.contains("省")) {
                mUpdataAddress.setText(addrStr.substring(addrStr.indexOf("省") + 1, addrStr.length()));
            } else {
                mUpdataAddress.setText(addrStr);
            }
            mUpdataTime.setText("更新时间：" + sp.getStringData("time", ""));
        }
        AjaxParams params = new AjaxParams();
        LogUtil.i(TAG, "list: longitude-" + sp.getStringData("longitude", ""));
        LogUtil.i(TAG, "list: latitude-" + sp.getStringData("latitude", ""));
        // Fixed fallback coordinates are sent when no position is stored.
        params.put("lng", sp.getStringData("longitude", "113.364490"));
        params.put("lat", sp.getStringData("latitude", "23.268906"));
        params.put("pageNo", "" + page);
        params.put("pageSize", "10");
        params.put("account", sp.getStringData("account", ""));
        // Set before sending; both callbacks clear it, and so does parseOrderList.
        isListRequest = true;
        if (isFristshowDialog) {
            showLoading();
            isFristshowDialog = false;
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(indexUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                refreshFinish();
                dismissLoading();
                p2rv.setRefreshComplete();
                isListRequest = false;
                if (isRefresh) {
                    p2rv.setRefreshComplete();
                    isRefresh = false;
                }
                if (isLoadMore) {
                    p2rv.setRefreshComplete();
                    isLoadMore = false;
                }
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the page increase of a failed load-more: page 3 goes back to 2, while
                    // page 1 stays 1.
                    if (page > 1) {
                        page--;
                    }
                    return;
                }
                if (jobj.optInt("code") == 2000000) {
                    parseOrderList(jobj, 0);
                } else {
                    if (page > 1) {
                        page--;
                    }
                    showToast(jobj.optString("msg"));
                    p2rv.setRefreshComplete();
                    if (isRefresh) {
                        isRefresh = false;
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                refreshFinish();
                p2rv.setRefreshComplete();
                // Load-more stays enabled only if the last page has not been reached.
                p2rv.setEnablePullLoadMoreDataStatus(!isLast);//获取数据失败
                isListRequest = false;
                if (page > 1) {
                    page--;
                }
                if (isRefresh) {
                    isRefresh = false;
                }
                if (isLoadMore) {
                    isLoadMore = false;
                }
            }
        }, 0);
    }

    /**
     * Posts the current workingStatus and assignStatus, so callers set both fields first. On
     * success the pair is saved and requestWorkFail cleared. A parse error, an error code or a
     * network failure sets requestWorkFail so that onResume resends.
     */
    private void updateDriverWorkingStatus() {
        AjaxParams params = new AjaxParams();
        params.put("account",sp.getStringData("userid",""));
        params.put("status",workingStatus);
        params.put("assignFlag",assignStatus);
        LogUtil.i("updateDriverWorkingStatus", "workingStatus=" + workingStatus + ",assignStatus=" + assignStatus);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.post(updateDriverUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                JSONObject jobj= null;
                try {
                    jobj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    saveClickWorkFail();
                    e.printStackTrace();
                    return;
                }
                if (jobj.optInt("code") == 2000000) {
                    requestWorkFail = false;
                    // The fail keys also hold the last accepted pair, so onResume always reads the
                    // most recent pair.
                    sp.setStringData("failWorkStatus", workingStatus);
                    sp.setStringData("failAssignStatus", assignStatus);
                    page = 1;
                    // Before the first list response the list is not fetched here.
                    if (!isFirstIn && "Y".equals(workingStatus)) {
                        LogUtil.d(TAG, "isFirstIn:" + isFirstIn);
                        page = 1;
                        getOrderList();
                    }
                } else {
                    saveClickWorkFail();
                    showToast(jobj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                saveClickWorkFail();
            }
        },0);
    }

    /**
     * Marks the failure and saves the pair that onResume resends.
     */
    private void saveClickWorkFail() {
        requestWorkFail = true;
        sp.setStringData("failWorkStatus", workingStatus);
        sp.setStringData("failAssignStatus", assignStatus);
    }

    /**
     * Runs on the UI thread through the activity; only refreshes started by a click or the timer
     * change the link and the spinner.
     */
    private void refreshFinish() {
        if (isClickRefresh) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUpdata.setVisibility(View.VISIBLE);
                    loading_pb.setVisibility(View.GONE);
                    isClickRefresh = false;
                }
            });
        }
    }

    private void parseOrderListforLocal(String data) {
        LogUtil.d(TAG, "读取缓存成功");
        Gson gson = new Gson();
        lst = gson.fromJson(data, new TypeToken<List<MainModelNew>>() {
        }.getType());
        if (page == 1) {
            isLast = false;
            list.clear();
        }
        if (lst.size() != 0) {
            i = 0;
            listSize = lst.size();
            LogUtil.i("suye", "add list");
            llayout_noGoodsData.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            p2rv.setVisibility(View.VISIBLE);
            list.addAll(lst);
            if (page != 0 && lst.size() == 0) {
                isLast = true;
            }
        } else {
            isLast = true;
        }
        if (!"N".equals(workingStatus)) {
            p2rv.setEnablePullLoadMoreDataStatus(!isLast);
        } else {
            list.clear();
        }
        LogUtil.d(TAG, "list长度： " + list.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Merges one parsed page into list: page 1 clears it first, and later pages append. A
     * non-empty page resets the distance chain to its first row, hides the empty view and, the
     * first time, is handed to DialogService if no order is unfinished. An empty page sets isLast.
     * Off duty the list ends up empty.
     */
    private void parseOrderList(JSONObject jobj, int nullData) {
        LogUtil.d(TAG, "读取线上数据");
        isListRequest = false;
        if (isFirstIn) {
            isFirstIn = false;
        }
        JSONObject data = jobj.optJSONObject("data");
        Gson gson = new Gson();
        // lst is replaced here; onDriveRouteSearched treats a query still pending for the old page
        // as stale.
        lst = gson.fromJson(data.optString("list"), new TypeToken<List<MainModelNew>>() {
        }.getType());
        totalPage = data.optInt("totalPage");
        if (page == 1) {
            LogUtil.d(TAG, "获取第一页数据");
            isLast = false;
            list.clear();
            if (workingStatus.equals("Y")) {
                // The empty view shows first and is hidden again below if the page has rows.
                llayout_noGoodsData.setVisibility(View.VISIBLE);
            }
            p2rv.setVisibility(View.VISIBLE);
            p2rv.setOnHeaderRefreshListener(onHeaderRefreshListener);
        }
        if (lst != null && lst.size() != 0) {
            LogUtil.d(TAG, "列表有数据");
            i = 0;
            listSize = lst.size();
            if (isFirstInGetListData) {
                isFirstInGetListData = false;
                if (!Config.hasUnfinish) {
                    LogUtil.d(TAG, "第一次请求列表");
                    // DialogService gets the page as an order_list extra with firstIn set, only
                    // when the context is still attached.
                    if (context != null) {
                        Intent intent = new Intent(context, DialogService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_list", (Serializable) lst);
                        intent.putExtra("firstIn", true);
                        intent.putExtras(bundle);
                        getActivity().startService(intent);
                    }
                }
            }
            // While a query is pending, no second chain starts; the pending callback moves on to
            // this new page instead.
            if (!loadLocalData && !isDistancePending) {
                setDistance();
            }
            llayout_noGoodsData.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            p2rv.setVisibility(View.VISIBLE);
            list.addAll(lst);
        } else {
            if (page != 0 && (lst == null || lst.size() == 0)) {
                isLast = true;
            }
            isLast = true;
        }

        if (!"N".equals(workingStatus)) {
            adapter.notifyDataSetChanged();
        } else {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        p2rv.setEnablePullLoadMoreDataStatus(!isLast);
    }

    /**
     * 计算距离
     */
    private void setDistance() {
        // End of the chain: when i reaches listSize, a first page is cached as JSON under
        // orderListDataNew.
        if (i >= listSize) { //所有距离已计算完，第一页时写入缓存
            if (page == 1) {
                Gson gson = new Gson();
                sp.setStringData("orderListDataNew", gson.toJson(lst));
            }
            return;
        }
        if (lst != null && i < lst.size()) {
            // Rows of type Y get no query; each one skipped costs one recursive call.
            if ("Y".equals(lst.get(i).getType())) {
                i++;
                setDistance();
                return;
            }
        }
        if (lst != null && i < lst.size()) {
            String lng = sp.getStringData("longitude", "113.275995");
            String lat = sp.getStringData("latitude", "23.268906");
            // The route runs from the driver's stored position, or fixed fallback coordinates, to
            // the order's start address.
            double startLat = lst.get(i).getStartAddress().lat;
            double startLng = lst.get(i).getStartAddress().lng;
            LogUtil.d(TAG, "我的位置lng：" + lng + "  我的位置lat：" + lat);
            LogUtil.d(TAG, "起始地lng：" + startLng + "  起始地lat：" + startLat);
            LatLonPoint mStartPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
            LatLonPoint mEndPoint = new LatLonPoint(startLat, startLng);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            // Drive query with no waypoints, avoid areas or avoid road.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                    5, null, null, "");
            // distanceOrder and the pending flag let the callback tell whether this query still
            // matches lst.
            distanceOrder = lst.get(i);
            isDistancePending = true;
            mSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * Handles the three-state switch: 0 is on duty in grab mode, 1 is on duty in assigned mode,
     * and any other index is off duty. Off duty also cancels the list timer, empties the list and
     * stops DialogService. Each branch sends the new pair, and the off-duty image shows only in
     * the last case.
     */
    @Override
    public void onChange(int index) {
        mGoOffWork.setVisibility((index==0 || index==1) ? View.GONE : View.VISIBLE);
        if (index==0) {
            workingStatus="Y";
            assignStatus="N";
            mWorkStatus.setText("抢单出车");
            speak("开始上班啦，好好努力吧。");
            Config.isOffDuty=false;
            updateDriverWorkingStatus();
            getActivity().startService(new Intent(getActivity(), DialogService.class));
        } else if (index==1) {
            workingStatus="Y";
            assignStatus="Y";
            mWorkStatus.setText("抢单指派");
            speak("指派抢单出车，中单率会更高哦!");
            Config.isOffDuty=false;
            updateDriverWorkingStatus();
            getActivity().startService(new Intent(getActivity(), DialogService.class));
        }  else {
            downTimer.cancel();
            workingStatus="N";
            assignStatus="N";
            updateDriverWorkingStatus();
            mWorkStatus.setText("收车下班");
            speak("收车下班啦，好好休息吧。");
            Config.isOffDuty=true;
            list.clear();
            adapter.notifyDataSetChanged();
            llayout_noGoodsData.setVisibility(View.GONE);
            getActivity().stopService(new Intent(getActivity(), DialogService.class));
        }
    }

    /**
     * Rebuilds the marquee rows from the stored address, the time and the status text. The loop
     * adds an address row (index 0) and a status row (index 1) twice, giving four rows at
     * positions 0 to 3.
     */
    public void getVerticalMarqueeData(String text) {
        beans.clear();
        String addrStr = sp.getStringData("addrStr", "");
        if (!StringUtil.isEmpty(addrStr) && addrStr.contains("省")) {
            addrStr = addrStr.substring(addrStr.indexOf("省") + 1, addrStr.length());
        }
        for (int i = 0; i < 2; i++) {
            beans.add(new Bean(0, addrStr, "更新时间：" + sp.getStringData("time", "")));
            beans.add(new Bean(1, orderStatusTex.getText().toString(), ""));
        }
        vmLayout.datas(beans, R.layout.item_address).builder(vmLayout.new OnItemBuilder() {
            // Fills one row view. Status rows show only their text, in orange, with no refresh
            // icon or spinner. Address rows show the address, the time and a refresh link with the
            // refresh icon.
            @TargetApi(23)
            @Override
            public void assemble(View itemView, final Bean ban) {
                TextView mUpdataTime = (TextView) itemView.findViewById(R.id.mUpdataTime);
                title = (TextView) itemView.findViewById(R.id.mUpdataAddress);
                final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
                final TextView updateLoc = (TextView) itemView.findViewById(R.id.mUpdata);
                tvOrderStatus = (TextView) itemView.findViewById(R.id.orderStatusTex);
                // Colors and the icon are only loaded while the fragment is attached to its
                // activity.
                if (isAdded())  {
                    drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.home_refresh_icon_bg);
                    title.setTextColor(ban.getIndex()== 1 ? ContextCompat.getColor(getActivity().getApplicationContext(),R.color.bt_orange_pressed) : ContextCompat.getColor(getActivity().getApplicationContext(),R.color.color_666666));
                    tvOrderStatus.setTextColor(ban.getIndex()== 1 ? ContextCompat.getColor(getActivity().getApplicationContext(),R.color.bt_orange_pressed) : ContextCompat.getColor(getActivity().getApplicationContext(),R.color.color_ffffcd));
                }
                mUpdataTime.setText(ban.getIndex()== 1 ? "" : ban.getTime());
                updateLoc.setText(ban.getIndex()== 1 ? "" : "刷新");
                title.setText(ban.getIndex() == 1 ? "" : ban.getTitle());
                tvOrderStatus.setText(ban.getTitle());
                if (ban.getIndex() == 1){
                    updateLoc.setCompoundDrawables(null,null, null,null);
                }else {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    updateLoc.setCompoundDrawables(null, null, drawable, null);
                }
                if (ban.getIndex()==0){
                    // Same debounce and off-duty check as the refresh link in onClick, but
                    // location is restarted before the summary request.
                    updateLoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long currentClickTime = System.currentTimeMillis();
                            if ((currentClickTime - lastClickTime) < MIN_CLICK_INTERVAL) {
                                return;
                            }
                            lastClickTime = currentClickTime;
                            if ("N".equals(workingStatus)) {
                                Toast.makeText(getActivity(),"亲，已经收车下班了！",Toast.LENGTH_LONG).show();
                                return;
                            }
                            mLocationClient.startLocation();
                            sendRequestOrderNum();
                            page = 1;
                            isClickRefresh = true;
                            updateLoc.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }).listener(new VerticalMarqueeLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions 1 and 3 are the two status rows added by the loop above.
                if (position==1 || position==3){
                    getClickJum();
                }
            }
        });
    }
    /**
     * Same routing as a tap on llayout_orderStatus in onClick: an ongoing order opens the screen
     * for its status, otherwise events switch to the grab-record tab or to tab 0.
     */
    public void getClickJum() {
        sp.setStringData("currentType", "ongoing");
        if (unFinishOrderNum != null) {
            if (ongoingStatus == 5) {
                Intent i = new Intent(getActivity(), OrderDetailActivity.class);
                i.putExtra("id", unFinishOrderNum);
                startActivityForResult(i, 0);
            } else if (ongoingStatus == 6 || ongoingStatus == 10 || (ongoingStatus == 9 && ongoingPayer == 2)) {
                Intent i = new Intent(getActivity(), TransportActivity.class);
                i.putExtra("id", unFinishOrderNum);
                startActivity(i);
            }
            if (ongoingStatus == 7 || ongoingStatus == 11) {
                Intent i = new Intent(getActivity(), LoadingActivity.class);
                i.putExtra("id", unFinishOrderNum);
                startActivity(i);
            }
            if (ongoingStatus == 13 || (ongoingStatus == 9 && ongoingPayer == 1)) {
                Intent i = new Intent(getActivity(), PayViewActivity2.class);
                i.putExtra("id", unFinishOrderNum);
                i.putExtra("tempNotPay", true);
                i.putExtra("status", ongoingStatus);
                i.putExtra("payType", ongoingPayType);
                i.putExtra("payer", ongoingPayer);
                startActivity(i);
            }
        } else {
            // 如果有抢单记录
            if (waitElectCount > 0) {
                EventBus.getDefault().post(new ClickHasOrderEvent());
                sp.setStringData("currentType", "gradorderlog");
                EventBus.getDefault().post(new setCurrentEvent(3));
            } else {
                EventBus.getDefault().post(new ClickHasOrderEvent());
                EventBus.getDefault().post(new setCurrentEvent(0));
            }
        }
    }

    @Override
    public BFragment getFragment() {
        return this;
    }

}
