/*
 * Shows a full-screen prompt for a newly assigned order. It reads the order model from the
 * launching intent, fills the card with vehicle, goods, service tags and address rows, puts start,
 * end and waypoint markers on an AMap view, and draws the first driving path that the asynchronous
 * route search returns. A text-to-speech announcement plays while voice is on. For orders with
 * assign type 3, a countdown runs and, when it ends, the order list is refreshed and the prompt
 * closes. Every exit goes through finishDialog, and map lifecycle calls are forwarded from the
 * activity's own lifecycle methods.
 */
package com.belredor.deliverydriver.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.SendAddrModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.OrderDoingEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.RefreshListEvent;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.belredor.deliverydriver.utils.AMapUtil;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.utils.baidutts.BaiduTTSUtil;
import com.belredor.deliverydriver.utils.overlayutil.DrivingRouteOverlay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.CircleLightShape;

/**
 * Handles call_view clicks through onClick. backView and soundControl are public and take a View,
 * so they fit the click-handler signature.
 */
public class ElectDialogActivity extends Activity implements OnClickListener, AMap.OnMapClickListener {
    private static final String TAG = "ElectDialogActivity";
    /**
     * Key in the tip preferences. It defaults to true, so the highlight guide shows for the first
     * assign-type-3 order and is then switched off in showDataToView.
     */
    private static final String SP_TIP_SYSTEM_ORDER = "guild_sys_order";
    private LinearLayout llayout_remarks,address_layout,llAppoint;
    private RelativeLayout rlayout_orderType,rlClose;
    private TextView mOrderType, mMarkViewReceipt, mMarkViewTransport,  good_type, car_type,mRemarks;
    private TextView backMoney,tvAppoint,tvTime;
    private SPHelper sp;
    private SPTipHelper spTip;
    private ImageView ivElect,ivTel;

    private SlidingDrawer mSlidingDrawer;
    private View mHandleView,call_view;
    private ImageView mUpDnView;
    private TextView mUpDntv;
    private Dialog dialog;
    private AMap aMap;//声明AMap类对象
    private LoadingDialog dialogLoading;

    private MainModelNew model;
    private TextView mDistance;


    /**
     * The driver's stored position, parsed from preference strings. The fixed fallbacks apply only
     * when no value has been stored.
     */
    private double mylon, mylat;
    private TextureMapView mapView;
    private DrivingRouteOverlay overlay;
    private RouteSearch mSearch;
    /**
     * Flags passed to setAddress to pick the row icon. PASSADDRESS also adds a waypoint marker to
     * the map.
     */
    private final int STARTADDRESS = 0;
    private final int PASSADDRESS = 1;
    private final int ENDADDRESS = 2;
    private HighLight mHightLight;

    /**
     * Keeps the creation bundle, because initMapView takes no arguments but must hand it to
     * mapView.onCreate.
     */
    private Bundle outState;
    private String mSampleDirPath;

    private String detailUrl

            = Config.namesPaceNew+"/v222/order/detail/driver/orderNum";
    //确认系统单请求road
    private String confirmSystemOrderUrl
            = Config.namesPaceNew+"/v321/order/confirmAssign";


    /**
     * TextureMapView needs the host's lifecycle calls forwarded, so onResume, onPause, onDestroy
     * and onSaveInstanceState all pass through to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The timer must exist before showDataToView starts
        // it; the model must be read before anything displays it; setContentView in initView must
        // run before initMapView looks up the map view; and aMap and mSearch must exist before
        // showDataToView adds waypoint markers and setMapView runs the route query.
        super.onCreate(savedInstanceState);
        outState = savedInstanceState;
        // Keeps the screen on while the prompt is visible, so a driver watching the countdown does
        // not lose the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Taps outside the window do not finish the activity. It closes only through the back key,
        // the buttons, the timer or the address tap.
        setFinishOnTouchOutside(false);
        // Marks that an unfinished order exists and tells listening fragments to refresh with the
        // "gradorderlog" tag before the prompt is built.
        Config.hasUnfinish = true;
        EventBus.getDefault().post(new RefreshFragmentEvent("gradorderlog"));

        dialogLoading = new LoadingDialog(this);
        sp = SPHelper.make(getApplicationContext());
        spTip = SPTipHelper.make(getApplicationContext());
        // Double.valueOf throws NumberFormatException if a stored value is not numeric. The
        // defaults are used only when the key is missing.
        mylon = Double.valueOf(sp.getStringData("longitude", "113.275995"));
        mylat = Double.valueOf(sp.getStringData("latitude", "23.268906"));
        initDownTimers();
        receiveDataFromPreActivity();
        initView();
        initMapView();
        showDataToView();
        setMapView(model);

    }

    /**
     * Close handler that takes a View. It runs the same exit path as the back key.
     */
    public void backView(View view) {
        finishDialog();
    }

    /**
     * When the intent carries no extras, model stays null and showDataToView returns without
     * filling the views.
     */
    private void receiveDataFromPreActivity() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        model = (MainModelNew) bundle.getSerializable("model");
    }



    /**
     * Voice state. It starts as true on every launch, so the announcement in showDataToView plays
     * once on create; soundControl toggles it.
     */
    private boolean open = true;
    /**
     * Holds the last drive result that contained at least one path.
     */
    private DriveRouteResult route = null;
    /**
     * Inflates the card and binds its views. Only call_view and address_layout get click listeners
     * here; the drawer listeners are attached in showDataToView.
     */
    private void initView() {
        setContentView(R.layout.dialog_view_elect);
        rlayout_orderType = (RelativeLayout) findViewById(R.id.rlayout_orderType);
        mOrderType = (TextView) findViewById(R.id.mOrderType);
        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        mUpDnView = (ImageView) findViewById(R.id.up_dn_view);
        mHandleView =  findViewById(R.id.handle);
        call_view = findViewById(R.id.call_view);
        mUpDntv = (TextView) findViewById(R.id.up_dn_tv);
        car_type = (TextView) findViewById(R.id.car_type);
        good_type = (TextView) findViewById(R.id.good_type);
        mDistance = (TextView) findViewById(R.id.mDistance);
        mMarkViewTransport = (TextView) findViewById(R.id.markview_transport);
        mMarkViewReceipt = (TextView) findViewById(R.id.markview_receipt);
        backMoney = (TextView) findViewById(R.id.backMoney);
        mRemarks = (TextView) findViewById(R.id.mRemarks);
        llayout_remarks = (LinearLayout) findViewById(R.id.llayout_remarks);
        ivElect = (ImageView) findViewById(R.id.iv_elect);
        rlClose = (RelativeLayout) findViewById(R.id.close_view);
        tvAppoint = (TextView) findViewById(R.id.iv_appoint);
        call_view.setOnClickListener(this);
        ivTel = (ImageView) findViewById(R.id.ivTel);
        llAppoint = (LinearLayout) findViewById(R.id.llAppoint);
        tvTime = (TextView) findViewById(R.id.tvTime);
        address_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goToOrderDetail();
                // finish() inside goToOrderDetail only schedules the close, so this confirmation
                // request still runs. It fires only for system orders (assign type 3) whose
                // confirm flag is 1.
                if(model.getAssignType()==3&&model.getConfirmAssignFlag()==1){
                    confirmSystemOrder();
                }



            }
        });

    }
    /**
     * Must run after setContentView. The null check reuses an existing AMap instead of fetching a
     * second one.
     */
    private void initMapView() {
        mapView = (TextureMapView)findViewById(R.id.bmapsView);
        mapView.onCreate(outState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Hides the zoom buttons and moves the map logo 50 below its default bottom margin.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-50);
        // The route search created here is used once, by setMapView.
        mSearch = new RouteSearch(this);
    }
    /**
     * Adds the start icon at the first point and the end icon at the second. Both parameters are
     * full coordinate points despite their names.
     */
    private void setfromandtoMarker(LatLonPoint lat, LatLonPoint lon) {

        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(lat))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.main_start)));
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(lon))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.main_end)));
    }

    private void makeDir(String dirPath) {

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 从assets目录中复制文件
     * @param isCover 若文件存在是否覆盖
     * @param source  原文件路径  如：/aa
     * @param dest  复制后路径  如：xx:/bb/cc
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source,  String dest) {
        File file = new File(dest);
        if (!isCover && file.exists()) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = getResources().getAssets().open(source);//文件名
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];

            int size = 0;
            while ((size = is.read(buffer, 0, 1024)) >= 0) {//循环从输入流读取 buffer字节
                fos.write(buffer, 0, size);//将读取的输入流写入到输出流
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends text to the shared TTS helper. Callers check open first, except soundControl when it
     * turns voice back on.
     */
    private void speak(String text) {
        BaiduTTSUtil.speak(text);

    }

    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    /**
     * 设置路线规划
     *
     * @param model
     */
    private void setMapView(MainModelNew model) {
        SendAddrModel startAddr = model.getStartAddress();
        SendAddrModel endAddr = model.getEndAddress();
        LatLonPoint fromLatLon = new LatLonPoint(
                Double.valueOf(startAddr.lat),
                Double.valueOf(startAddr.lng));
        LatLonPoint toLatLon = new LatLonPoint(
                Double.valueOf(endAddr.lat),
                Double.valueOf(endAddr.lng));
        setfromandtoMarker(fromLatLon,toLatLon);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                fromLatLon, toLatLon);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, 5, null,
                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        mSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        mSearch.setRouteSearchListener(listener);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from firing after destruction, which would otherwise
        // post RefreshListEvent and call finish again. The close flag is set here too, so it holds
        // even when the activity is destroyed without finishDialog.
        super.onDestroy();
        mapView.onDestroy();
        if (downTimer != null) {
            downTimer.cancel();
        }
        Config.iscloseDialog = true;

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state across recreation; onCreate passes the bundle back
        // through outState.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Only the driving callback does any work; bus, ride and walk results are ignored.
     */
    RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {

        @Override
        public void onBusRouteSearched(BusRouteResult arg0, int errorCode) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            // A null result, or one with no paths, draws nothing. The markers added in setMapView
            // stay on the map.
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                route = result;
                // Only the first path is drawn, even when the search returns several.
                DrivePath drivePath = route.getPaths().get(0);
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(
                        ElectDialogActivity.this, aMap,
                        drivePath,
                        route.getStartPos(),
                        route.getTargetPos(), null);
                overlay.setNodeIconVisibility(false);
                overlay.setIsColorfulline(true);
                overlay.setRouteWidth(12);
                overlay.removeFromMap();
                overlay.addToMap();
                overlay.zoomToSpan();

            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

        }

    };

    @Override
    public void onClick(View arg0) {
        // call_view opens the order detail and may confirm the assignment. Only orders whose
        // assign type is not 3 also open the dialer with the start address phone number;
        // ACTION_DIAL fills in the number without placing the call.
        switch (arg0.getId()) {

            case R.id.call_view://拨打电话
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("id", model.getOrderNum());
                startActivityForResult(intent, 0);
                if(model.getAssignType()==3&&model.getConfirmAssignFlag()==1){
                    confirmSystemOrder();
                }
                //普通单拨打电话
                if (model.getAssignType() != 3) {
                    startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+model.getStartAddress().tel)));
                }

                // ClickEvent(0) is posted here, and finishDialog then posts ClickEvent(1), so
                // listeners receive both in that order on this path.
                EventBus.getDefault().post(new OrderDoingEvent("FirstEvent btn clicked"));
                EventBus.getDefault().post(new ClickEvent(0));//打开精准定位

                BaiduTTSUtil.pause();
                finishDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示订单信息到view上
     */
    private void showDataToView() {
        // Fills every text and visibility from the model. Each call adds address rows and markers
        // again, so it is meant to run once per launch.
        if (model == null) {
            return;
        }
        car_type.setText(model.getCarName() + ((model.getCategory() != null) ? ("-"+model.getCategory()) : ""));

        // The vehicle line joins car name and category with "-" only when both are non-empty;
        // otherwise it shows whichever one exists. Example: name "A", category "B" gives "A-B";
        // name "A" with an empty category gives "A".
        if((model.getCarName()!=null&&!"".equals(model.getCarName()))
                ||(model.getCategory()!=null&&!"".equals(model.getCategory()))){
            car_type.setText(((model.getCarName()!=null)?model.getCarName():"")+
                    ((model.getCategory() != null) ?(model.getCategory()):""));
            if((model.getCarName() != null && !"".equals(model.getCarName()))
                    &&(model.getCategory()!=null&&!"".equals(model.getCategory()))){
                car_type.setText(((model.getCarName()!=null)?model.getCarName():"")+"-"+
                        ((model.getCategory() != null) ?(model.getCategory()):""));
            }
        }else{
            car_type.setText( "");
        }
        // mDistance actually shows the use date after getCaptureData trims it, not a distance.
        mDistance.setText(getCaptureData(model.getUseDate()));


        // The goods line puts "/" between name and volume only when a name exists, adds 方 after
        // the volume and 吨 after the weight, and skips empty parts. Example: name "N", volume "2",
        // weight "3" gives "N/2方3吨"; with no name it gives "2方3吨".
        if((model.getGoodsName()!=null&&!"".equals(model.getGoodsName()))
                ||(model.getGoodsVolume()!=null&&!"".equals(model.getGoodsVolume()))
                ||(model.getGoodsWeight()!=null&&!"".equals(model.getGoodsWeight()))){
            good_type.setText(
                    ((model.getGoodsName()!=null&&!"".equals(model.getGoodsName()))?model.getGoodsName():"")+
                    (((model.getGoodsName()!=null&&!"".equals(model.getGoodsName()))?((model.getGoodsVolume() != null&&!"".equals(model.getGoodsVolume()))?("/"+model.getGoodsVolume()+"方"):""):((model.getGoodsVolume() != null&&!"".equals(model.getGoodsVolume()))?(model.getGoodsVolume() + "方"):"")))+
                    ((model.getGoodsWeight() != null&&!"".equals(model.getGoodsWeight()))?(model.getGoodsWeight() + "吨"):""));
        }else if((model.getGoodsName()!=null&&!"".equals(model.getGoodsName()))
                &&((model.getGoodsVolume()!=null&&!"".equals(model.getGoodsVolume()))
                ||(model.getGoodsVolume()!=null&&!"".equals(model.getGoodsVolume())))){
            good_type.setText(
                    ((model.getGoodsName()!=null)?model.getGoodsName():"")+"/"+
                    ((model.getGoodsVolume() != null)?(model.getGoodsVolume() + "方"):"")+
                    ((model.getGoodsWeight() != null)?(model.getGoodsWeight() + "吨"):""));
        }else{
            good_type.setText( "");
        }
        //系统单立即订单显示
        if(model.getType()!=1) {
            mOrderType.setText("立即");
            llAppoint.setBackgroundResource(R.drawable.bg_order_oval_green);
        }
        else {
            mOrderType.setText("预约");
            rlayout_orderType.setBackgroundColor(Color.parseColor("#339dff"));
            mOrderType.setTextColor(Color.parseColor("#339dff"));
            mMarkViewReceipt.setBackgroundResource(R.drawable.round_shape_fast);
            mMarkViewTransport.setBackgroundResource(R.drawable.round_shape_fast);
            backMoney.setBackgroundResource(R.drawable.round_shape_fast);
            mMarkViewReceipt.setTextColor(Color.parseColor("#339dff"));
            mMarkViewTransport.setTextColor(Color.parseColor("#339dff"));
            backMoney.setTextColor(Color.parseColor("#339dff"));
            llAppoint.setBackgroundResource(R.drawable.bg_order_oval_blue);
        }

        //系统单，立即单显示
        if(model.getAssignType()==3) {
            downTimer.start();
            ivTel.setVisibility(View.GONE);
            llAppoint.setVisibility(View.VISIBLE);
            ivElect.setBackgroundResource(R.drawable.appoint_img2);
        }else{
            ivTel.setVisibility(View.VISIBLE);
            llAppoint.setVisibility(View.GONE);
            ivElect.setBackgroundResource(R.drawable.elect_img2);
        }

        // Rows are appended in route order: start, then each waypoint, then end. setAddress also
        // drops a map marker for each waypoint.
        setAddress(model.getStartAddress(),STARTADDRESS);
        if(model.getWayPoints()!=null&&model.getWayPoints().size()>0){
            for (int i = 0; i < model.getWayPoints().size(); i++) {
                setAddress(model.getWayPoints().get(i), PASSADDRESS);
            }
        }
        setAddress(model.getEndAddress(),ENDADDRESS);

        //回单
        if(model.getServiceBasic()!=null&&model.getServiceBasic().contains("R")){
            mMarkViewReceipt.setVisibility(View.VISIBLE);
        }else {
            mMarkViewReceipt.setVisibility(View.GONE);
        }
        //座驾转运
        if(model.getServiceBasic()!=null&&model.getServiceBasic().contains("Z")){
            mMarkViewTransport.setVisibility(View.VISIBLE);
        }else {
            mMarkViewTransport.setVisibility(View.GONE);
        }
        //带回款
        if(model.getOtherServiceBackmoney()>0){
            backMoney.setText("带回款"+model.getOtherServiceBackmoney()+"元");
            backMoney.setVisibility(View.VISIBLE);
        }else {
            backMoney.setVisibility(View.GONE);
        }
        //备注
        if(model.getDesc()==null){
            model.setDesc("");
        }
        if(!"".equals(model.getDesc())){
            mRemarks.setText(model.getDesc());
            mRemarks.setVisibility(View.VISIBLE);
            llayout_remarks.setVisibility(View.VISIBLE);
        }else {
            mRemarks.setVisibility(View.GONE);
        }

        // Reservation orders (type 1) announce the trimmed use date; other orders announce 现在.
        if (open) {
            speak("恭喜众单，"
                    + (model.getType()==1? getCaptureData(model.getUseDate()):"现在,") +
                    "用车，请及时联系货主");
        }
        // The drawer callbacks swap the arrow icon, the handle background and the hint text, so
        // the hint always names the opposite direction.
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                mUpDnView.setBackgroundResource(R.drawable.map_up_btn);
                mHandleView.setBackgroundResource(R.drawable.round_shape_bottom_white_r);
                mUpDntv.setText("向上滑动查看地图");
            }
        });
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mUpDnView.setBackgroundResource(R.drawable.map_dn_btn);
                mUpDntv.setText("向下滑动查看订单");
                mHandleView.setBackgroundResource(R.drawable.round_shape_white_top_r);
            }
        });

        // The guide is posted to call_view so it is built after the view has been laid out and has
        // bounds. The preference is cleared right after show, so it appears only once.
        if (model.getAssignType() == 3 && spTip.getBooleanData(SP_TIP_SYSTEM_ORDER, true)) {
            findViewById(R.id.call_view).post(new Runnable() {
                @Override
                public void run() {
                    mHightLight = new HighLight(ElectDialogActivity.this)
                            .maskColor(0xAA000000)//遮罩颜色
                            .addHighLight(R.id.call_view, R.layout.guild_sys_order,
                                    new HighLight.OnPosCallback() {
                                        @Override
                                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            // Places the guide layout relative to the highlighted
                                            // circle. Example: with right 500, width 100 and
                                            // height 80 and a bottomMargin of 20, leftMargin
                                            // becomes 300 and bottomMargin becomes 20+80+20=120.
                                            marginInfo.leftMargin = rectF.right - rectF.width() * 2;
                                            marginInfo.bottomMargin = bottomMargin + rectF.height() + rectF.height() / 4;
                                        }
                                    }, new CircleLightShape()).autoRemove(false)
                            .enableNext()
                            .setClickCallback(new HighLightInterface.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    if (mHightLight != null && mHightLight.isShowing()) {
                                        mHightLight.next();
                                    }
                                }
                            });
                    mHightLight.show();

                    spTip.setBooleanData(SP_TIP_SYSTEM_ORDER, false);

                }
            });
        }

    }

    /**
     * The remaining milliseconds from the latest tick, shown in tvTime as whole seconds.
     */
    private long leftTime = 0;
    CountDownTimerUtil downTimer;
    /** 开启取消计时器*/
    private void initDownTimers() {
        // The duration comes from the stored "cancelWaitTimer" value and defaults to 0. Ticks come
        // every 1000 ms. The timer is created for every order but started only for assign type 3
        // in showDataToView.
        long time = sp.getLongData("cancelWaitTimer",0);
        downTimer = new CountDownTimerUtil(time,1000) {
            @Override
            public void onTick(long timeLeft) {
                leftTime = timeLeft;
                // Integer division drops the fraction. Example: 15400 ms shows "15s".
                tvTime.setText(leftTime/1000+"s");
            }
            @Override
            public void onFinish() {
                //刷新列表
                EventBus.getDefault().post(new RefreshListEvent());
                downTimer.cancel();
                finishDialog();
            }
        };

    }
    //确认系统单请求road
    private void confirmSystemOrder(){
        // Sends the account stored under "userid" together with the order number. A failure is
        // ignored, and a success only logs the raw response. The reply usually arrives after the
        // prompt has finished.
        AjaxParams params = new AjaxParams();

        String account = sp.getStringData("userid","");
        params.put("account",account);
        params.put("orderNum",model.getOrderNum());
        String url = confirmSystemOrderUrl;
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>(){
            @Override
            public void onFailure(int errorNo, Throwable strMsg) {

            }

            @Override
            public void onSuccess(HttpResult t) {
                if(t!=null){
                    LogUtil.i("confirmSystemOrder", t.baseJson);
                }

            }

        }, 0);

    }
    //跳转订单详情页
    private void goToOrderDetail(){
        // Opens the detail screen for the order number with a slide-in transition. The transition
        // must be set right after startActivityForResult to apply. The prompt then closes.
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("id", model.getOrderNum());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        finishDialog();
    }
    private void showDataToView3() {

        if (model == null) {
            return;
        }
        if(model.getType()!=1) {
            mOrderType.setText("立即");
        }
        else {
            mOrderType.setText("预约");
            rlayout_orderType.setBackgroundColor(Color.parseColor("#339dff"));
            mOrderType.setTextColor(Color.parseColor("#339dff"));
        }

        setAddress(model.getStartAddress(),STARTADDRESS);

        if(model.getWayPoints()!=null&&model.getWayPoints().size()>0){
            for (int i = 0; i < model.getWayPoints().size(); i++) {
                setAddress(model.getWayPoints().get(i), PASSADDRESS);
            }
        }
        setAddress(model.getEndAddress(),ENDADDRESS);
        if (open) {
            LogUtil.d(TAG, open ? "语音状态 ：开启" : "语音状态 ：关闭");
            speak("恭喜众单，"
                    + (model.getType()==1? getCaptureData(model.getUseDate()):"现在,") +
                    "用车，请及时联系货主");
        }

        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                mUpDnView.setBackgroundResource(R.drawable.map_up_btn);
                mHandleView.setBackgroundResource(R.drawable.round_shape_bottom_white_r);
                mUpDntv.setText("向上滑动查看地图");
            }
        });
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mUpDnView.setBackgroundResource(R.drawable.map_dn_btn);
                mUpDntv.setText("向下滑动查看订单");
                mHandleView.setBackgroundResource(R.drawable.round_shape_white_top_r);
            }
        });

    }
    /**
     *
     * @param address
     *            页面需要显示的数据
     * @param addr_flag
     *            地址类型  0 起始 1，途径  2，结束
     */
    private void setAddress(SendAddrModel address,int addr_flag) {
        // Inflates one address row per call and appends it to address_layout. The flag picks the
        // start, pass or end icon.
        View view = this.getLayoutInflater().inflate(R.layout.address_item,
                null);
        ImageView start_img = (ImageView) view.findViewById(R.id.start_img);
        TextView mShortAddress = (TextView) view.findViewById(R.id.mShortAddress);
        TextView mAddress = (TextView) view.findViewById(R.id.mAddress);
        if (addr_flag==STARTADDRESS){
            start_img.setBackgroundResource(R.drawable.main_start);
        }else if (addr_flag==PASSADDRESS){
            start_img.setBackgroundResource(R.drawable.main_pass);
            // Waypoints get a map marker here, so aMap must already exist when this runs.
            setMarker(address.lat, address.lng, 1);
        }else if (addr_flag==ENDADDRESS){
            start_img.setBackgroundResource(R.drawable.main_end);
        }
        // The row reads name, then (custom address), then (full address with 广东省 removed); empty
        // parts are left out. For example, name "A", custom "B", address "广东省X" gives "A(B)(X)".
        // Without a name, the full address leads, followed by (custom address).
        if((address.addressName!=null&&!"".equals(address.addressName))){
            mShortAddress.setText(address.addressName
                    + ((address.customAddress != null&&!"".equals(address.customAddress)) ? ("(" + address.customAddress + ")") : "")+
                    ((address.address != null&&!"".equals(address.address)) ?("("+ ((address.address.contains("广东省"))? address.address.replace("广东省", "") :address.address) + ")") : ""));
        }else{
            mShortAddress.setText(((address.address != null) ? address.address : "")
                    + ((address.customAddress != null&&!"".equals(address.customAddress)) ? ("(" + address.customAddress + ")") : ""));
        }
        address_layout.addView(view);//该layout父类是ScrollView
    }
    /**
     * 在地图上添加marker
     */
    private void setMarker(double lat, double lon,int i) {
        LogUtil.d("pcw","setMarker : lat : "+lat+" lon : "+lon);
        LatLng latlon = new LatLng(lat, lon);
        BitmapDescriptor bd = null;
        if(i==1){
            bd = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_pass);
        }else{
            bd = BitmapDescriptorFactory
                    .fromResource(R.drawable.my_location);
        }
        MarkerOptions ooA = new MarkerOptions().position(latlon).icon(bd);
        aMap.addMarker(ooA);

    }

    /**
     * 语音控制
     *
     * @param view
     */
    public void soundControl(View view) {
        if (open) {
            BaiduTTSUtil.pause();
            open = false;
        } else {
            speak("恭喜众单，"
                    + (model.getType()==1? getCaptureData(model.getUseDate()):"现在,") +
                    "用车，请及时联系货主");
            open = true;
        }
        sp.setBooleanData("sound_control", open);
    }



    /**
     * Drops the first five characters, then turns the first "-" and each space into date markers.
     * Example: a "yyyy-MM-dd HH:mm" value becomes "MM月dd日 HH:mm". Null or input shorter than 5
     * gives "", and input of exactly 5 characters also ends up as "".
     */
    private String getCaptureData(String systemTime) {
        if(systemTime==null||systemTime.length()<5){
            return "";
        }else {
            String sub = systemTime.substring(5, systemTime.length());
            return sub.replace("-", "月").replace(" ", "日 ");
        }

    }
    /**
     * 返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishDialog, so the close flag and ClickEvent(1) are still
        // set. The event is then passed on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishDialog();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理抢单弹窗退出逻辑
     */
    private void finishDialog(){
        Config.iscloseDialog = true;
        //精准定位计时
        EventBus.getDefault().post(new ClickEvent(1));//关闭精准定位
        finish();
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }
}
