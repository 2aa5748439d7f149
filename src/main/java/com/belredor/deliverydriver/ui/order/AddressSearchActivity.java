/*
 * Lets the user choose an address with AMap input tips and return it to the calling activity. At
 * startup a location client takes one fix to learn the current city, district and province. Typing
 * sends an input-tip query for that city and shows the matches, and clearing the box shows the
 * history list, which is read from LitePal newest id first. Tapping a tip that has coordinates
 * saves it as a history row, and tapping a history row reuses it. Either way the result intent
 * carries "short_address" and a SearchLocation under RESULT_POIINFO with RESULT_OK, and the
 * visibility of the tips list decides which list a tap belongs to.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.data.HistoryAddressMode;
import com.belredor.deliverydriver.data.SearchLocation;
import com.belredor.deliverydriver.ui.order.adapter.HistoryAddressAdapter;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.ui.order.adapter.PoiInfoAdapter;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 高德搜索地址组件
 */
public class AddressSearchActivity extends BaseActivity implements Init,
        AdapterView.OnItemClickListener, View.OnFocusChangeListener, AMapLocationListener {

    /**
     * Extra key under which the chosen SearchLocation is returned.
     */
    public static final String RESULT_POIINFO = "RESULT_POIINFO";
    public static final String RESULT_ADDRESS = "RESULT_ADDRESS";

    /**
     * Intent extra key read in onCreate; when the extra is missing the type defaults to
     * EXTRA_TYPE_START.
     */
    private static final String EXTRA_TYPE = "TYPE";
    private static final int EXTRA_TYPE_START = 1;
    private static final int EXTRA_TYPE_END = 2;

    private AutoCompleteTextView act;
    private String strKeyWord;
    /**
     * Stays null until the first location fix. While it is null, typing shows a toast instead of
     * sending a tip query.
     */
    public String strCity;
    private ListView mPoiInfoList;
    private ListView mhistoryList;
    private List<Tip> poiInfoList;
    private PoiInfoAdapter adapter;
    private int mActivityType;
    /**
     * Set by getLocation so that only the first fix afterwards writes the city, province and area
     * fields.
     */
    private boolean isFirstLoc;
    private SPHelper sp;
    private AMapLocationClient mLocClient;
    HistoryAddressAdapter historyAdapter;
    public String area;
    public double lat;
    public double lng;
    public String address;
    public String addressName; //地址名称
    public String city;
    public String province;
    List<HistoryAddressMode> modes;
    private static final String TAG = "AddressSearchActivity";

    // 输入提示监听
    Inputtips.InputtipsListener listener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> list, int i) {
            dismissLoading();
            // 1000 表示请求成功
            if (i == 1000) {
                List<Tip> listString = new ArrayList<Tip>();
                // Old tips are cleared only when the new result is non-empty. For example, if [A,
                // B] is showing and a successful reply returns no tips, [A, B] stays on screen.
                if (list != null && list.size() > 0) {
                    poiInfoList.clear();
                    for (int j = 0; j < list.size(); j++) {
                        listString.add(list.get(j));
                    }
                }
                poiInfoList.addAll(listString);
                adapter.notifyDataSetChanged();
                mPoiInfoList.setVisibility(View.VISIBLE);

            } else {
                // Any code other than 1000 is passed to ToastUtil, and the list is left unchanged.
                ToastUtil.showToastLong(AddressSearchActivity.this, i);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.address_search_activity);
        mActivityType = getIntent().getIntExtra(EXTRA_TYPE, EXTRA_TYPE_START);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        act = (AutoCompleteTextView) findViewById(R.id.act_search);
        mPoiInfoList = (ListView) findViewById(R.id.mPoiInfoList);
        mhistoryList = (ListView) findViewById(R.id.mhistoryList);
        // The client must exist before initLocation, because initLocation applies its options to
        // this instance.
        mLocClient = new AMapLocationClient(getApplicationContext());
        initLocation();
        mLocClient.setLocationListener(this);
        // The loading dialog is made cancelable, because it is dismissed only by a location or tip
        // callback, and neither may arrive.
        if (dialogLoading != null) {
            dialogLoading.setCancelable(true);
        }
        showLoading();
        // Location is started here and again through getLocation in initData, so onCreate issues
        // two start calls.
        mLocClient.startLocation();
        setListener();
        // The adapter wraps this same list instance, so the tip callback can clear and refill it
        // and then only needs notifyDataSetChanged.
        poiInfoList = new ArrayList<>();
        adapter = new PoiInfoAdapter(AddressSearchActivity.this, poiInfoList);
        mPoiInfoList.setAdapter(adapter);// 给ListView设置ListViewAdapter
    }
    /**
     * 初始化定位参数配置
     */
    private void initLocation(){
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置不优先使用gps
        option.setGpsFirst(false);
        //设置网络请求超时时间为30秒
        option.setHttpTimeOut(30000);
        //设置定位间隔为5秒
        option.setInterval(5000);
        //设置返回逆地理地址信息
        option.setNeedAddress(true);
        //设置为持续定位
        option.setOnceLocation(false);
        //设置不等待wifi刷新
        option.setOnceLocationLatest(false);
        //设置网络请求的协议为HTTPS
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //设置不使用传感器
        option.setSensorEnable(false);
        //设置开启wifi扫描
        option.setWifiScan(true);
        //设置使用缓存定位
        option.setLocationCacheEnable(true);
        //设置定位参数
        mLocClient.setLocationOption(option);
    }

    @Override
    public void setListener() {
        mPoiInfoList.setOnItemClickListener(this);
        mhistoryList.setOnItemClickListener(this);
        act.setOnFocusChangeListener(this);
        // 编辑框的监听，包括EditTextView
        act.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty box swaps back to the history list and sends no query.
                if (s.length() <= 0) {
                    mPoiInfoList.setVisibility(View.GONE);
                    mhistoryList.setVisibility(View.VISIBLE);
                } else {
                    mPoiInfoList.setVisibility(View.VISIBLE);
                    mhistoryList.setVisibility(View.GONE);
                    if (strCity != null) {
                        // The query uses the current text and the located city. With city limit
                        // off, the city guides the results without restricting them to it.
                        InputtipsQuery query = new InputtipsQuery(s.toString(),
                                strCity);
                        query.setCityLimit(false);
                        Inputtips inputTips = new Inputtips(
                                AddressSearchActivity.this, query);
                        inputTips.setInputtipsListener(listener);
                        // A separate async request is sent on every text change, and each reply
                        // refills the shared tip list.
                        inputTips.requestInputtipsAsyn();
                    } else {
                        Toast.makeText(activity, "无法获取检索城市", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        tvTitle.setText("定位地点");
        sp = SPHelper.make(this);
        modes = new ArrayList<>();
        // 按id倒序查询历史地址
        modes = DataSupport.order("id desc").find(HistoryAddressMode.class);
        // With no history the tips list is made visible, so taps are routed to the tip branch of
        // onItemClick.
        if (modes.size() > 0) {
            historyAdapter = new HistoryAddressAdapter(AddressSearchActivity.this, modes);
            mhistoryList.setAdapter(historyAdapter);// 给ListView设置ListViewAdapter
        } else {
            mPoiInfoList.setVisibility(View.VISIBLE);
            mhistoryList.setVisibility(View.GONE);
        }
        getLocation();
    }

    /**
     * 启动自动定位
     */
    private void getLocation(){
        // The flag is set before starting, so the next non-null fix fills in the city fields.
        isFirstLoc=true;
        mLocClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        dismissLoading();
        // A null fix returns before stopLocation, so the client keeps running in continuous mode
        // until a non-null fix or onDestroy.
        if (location == null) {
            return;
        }
        if(isFirstLoc){
            isFirstLoc=false;
            // strCity drives the tip queries, while city, province and area are copied into the
            // saved history rows.
            strCity = location.getCity();
            city = location.getCity();
            province = location.getProvince();
            area = location.getDistrict();
        }
        // Stopping after the first non-null fix means the 5 second continuous interval yields a
        // single update in practice.
        mLocClient.stopLocation();
    }

    public void onReceivePoi(AMapLocation location){
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped before it is destroyed, releasing it together with the activity.
        mLocClient.stopLocation();
        mLocClient.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Tips list visibility decides whether the position indexes poiInfoList or modes. The
        // history branch relies on modes matching the history adapter's rows.
        if(mPoiInfoList.getVisibility() == View.VISIBLE) {
            Tip tip = poiInfoList.get(position);
            LogUtil.i(tip.toString());
            // A tip with no coordinates is ignored: nothing is saved and the activity stays open.
            if (tip.getPoint() == null) {
                return;
            }
            // The address is the tip's district followed by its address. City, area and province
            // come from the location fix, not the tip, so they are null if no fix arrived.
            HistoryAddressMode mode = new HistoryAddressMode(tip.getDistrict() + tip.getAddress(), city, tip.getName(), tip.getPoint().getLatitude(), tip.getPoint().getLongitude(), area, province);
            LogUtil.d(TAG,"HistoryAddressMode: "+ mode.toString());
            // Each tap inserts a new row, even for a tip chosen before. Because history loads by
            // id descending, the latest choice lists first next time.
            mode.save();

            Intent intent = new Intent();

            intent.putExtra("short_address", tip.getName());
            intent.putExtra(RESULT_POIINFO, new SearchLocation(tip));
            setResult(RESULT_OK, intent);
            doFinish();
        }else{
            // Reused history rows are returned as they are and not saved again.
            HistoryAddressMode mode = modes.get(position);
            Intent intent = new Intent();

            intent.putExtra("short_address", mode.getAddressName());
            intent.putExtra(RESULT_POIINFO, new SearchLocation(mode));
            setResult(RESULT_OK, intent);
            doFinish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)// hasFocus为true表示获取了焦点
        {
            // On focus a new adapter is bound over the same poiInfoList, so the tips already
            // fetched stay shown.
            adapter = new PoiInfoAdapter(AddressSearchActivity.this, poiInfoList);
            mPoiInfoList.setAdapter(adapter);// 给ListView设置ListViewAdapter
        } else {
            // Losing focus hides the tips and shows history, which also sends later taps to the
            // history branch.
            mPoiInfoList.setVisibility(View.GONE);
            mhistoryList.setVisibility(View.VISIBLE);
        }
    }
}
