/*
 * Shows the driver's current car sticker task and a list of past ones, and opens the detail screen
 * for either. Each time the screen resumes, it requests the task data for the stored account. On
 * success it fills in the month, the date list with expired dates greyed, the reward and the
 * progress bar. It then loads the history list into the adapter and separately requests the reward
 * settlement text. The history list is kept in the static datas field, and item clicks read it by
 * position, so they map to the entries the last response delivered.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.CarStickerTask;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask.adapter.CarStickerTaskAdapter;
import com.belredor.deliverydriver.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车贴任务
 */

public class CarStickerTaskActivity extends BaseActivity implements Init, View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Views are looked up once in initViews and written later by the response handlers, so
     * initViews must run before any request.
     */
    private TextView tvMonth, tvProgress, tvTime, tvIsClose, tvReward, tvRewardDay;
    private ProgressBar progress;
    private ListView listView;
    private LinearLayout ll_IsClose, ll_currentTak;
    private CarStickerTaskAdapter adapter;

    /**
     * Month label from the last current-task response, passed on as rewardMonth when the current
     * task is opened; null until the first successful response.
     */
    private String currentYearMonth;

    /**
     * Static, so it is shared by all instances and outlives the activity; each successful response
     * replaces it with that response's history list, and onItemClick reads it.
     */
    public static ArrayList<CarStickerTask> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_car_sticker_task);

        // Views must exist before listeners are attached; initData is empty here because loading
        // happens in onResume.
        initViews();
        setListener();
        initData();
    }

    @Override
    public void initViews() {
        tvTitle.setText("车贴任务");

        tvMonth = (TextView) findViewById(R.id.tvMonth);
        progress = (ProgressBar) findViewById(R.id.progress);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvIsClose = (TextView) findViewById(R.id.tvIsClose);
        ll_IsClose = (LinearLayout) findViewById(R.id.ll_IsClose);

        tvReward = (TextView) findViewById(R.id.tvReward);
        tvRewardDay = (TextView) findViewById(R.id.tvRewardDay);

        listView = (ListView) findViewById(R.id.task_list);

        ll_currentTak = (LinearLayout) findViewById(R.id.ll_currentTak);

        adapter = new CarStickerTaskAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        ll_currentTak.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume keeps the counts and history current after returning from the
        // detail screen.
        getCarPasteTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Title bar back arrow closes the screen through doFinish.
            case R.id.title_view_iv_left:
                doFinish();
                break;
            case R.id.ll_currentTak:
                //任务详情
                Bundle bundle = new Bundle();
                // Only the month is passed, so TaskDetailsActivity keeps historyTaskId at 0 and
                // loads the current task.
                bundle.putString("rewardMonth", currentYearMonth);
                openActivityNotClose(TaskDetailsActivity.class, bundle);
                break;
        }
    }

    private void getCarPasteTask(){

        // Account read from shared preferences, or an empty string if none is stored.
        String account = spHelper.getStringData("account", "");
        showLoading();
        MineAPI.getInstance().getCarPasteTask(account, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                dismissLoading();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(httpResult.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Code 2000000 is treated as success; any other code shows the server's msg as a
                // toast.
                if (jsonObject.optInt("code")==2000000){

                    // The settlement text is requested only after the task request succeeds, and
                    // it shows its own loading indicator.
                    getRewardSettlementDay();

                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    JSONObject taskObj = dataObj.optJSONObject("currentTask");

                    // An empty taskDay hides the date row and switches the status text to the
                    // no-task message.
                    ll_IsClose.setVisibility(!StringUtil.isEmpty(taskObj.optString("taskDay"))? View.VISIBLE : View.GONE); //有日期就显示
                    tvIsClose.setText(StringUtil.isEmpty(taskObj.optString("taskDay"))? "暂无任务，敬请期待": "完成任务，赢取奖励");

                    currentYearMonth = taskObj.optString("currentYearMonth");
                    tvMonth.setText(taskObj.optString("currentYearMonth") + "月车贴");
                    String taskDay = taskObj.optString("taskDay");
                    int finishTaskCount = taskObj.optInt("finishTaskCount");
                    int expireCount = taskObj.optInt("expireCount"); //已过期

                    // The first expireCount dates in taskDay are shown in grey and the rest in
                    // normal colour. Each date ends with 号, so the grey part runs up to and
                    // including the expireCount-th 号, or to the end if there are fewer dates.
                    // Example: expireCount 3 becomes 2, so everything up to the third 号 is grey.
                    if (expireCount > 0){
                        expireCount = expireCount - 1;
                        //对截取的数据进行切割
                        // 6:6月19号---> 共6位  ；--- 19号、12号31号
                        int splitIndex = -1;
                        for (int i = 0; i <= expireCount; i++){
                            // Each search starts just past the previous match; the start value of
                            // -1 makes the first search begin at index 0.
                            int next = taskDay.indexOf('号', splitIndex + 1);
                            if (next < 0){
                                // Using the last index makes the later +1 equal the length, so the
                                // grey part takes all of taskDay and the plain part is empty.
                                splitIndex = taskDay.length() - 1;
                                break;
                            }
                            splitIndex = next;
                        }
                        // Steps past the 号 so it stays in the grey part. Example: taskDay 6号12号19号
                        // with expireCount 2 loops twice, stopping at index 1 and then 4, so
                        // splitIndex becomes 5, giving grey 6号12号 and plain 19号.
                        splitIndex = splitIndex + 1;
                        String taskDayBefore = taskDay.substring(0, splitIndex);
                        String taskDayBack = taskDay.substring(splitIndex, taskDay.length());
                        tvTime.setText(Html.fromHtml("<font color='#666666'>" + taskDayBefore + "</font>" + taskDayBack));
                    }else{
                        tvTime.setText(taskDay);
                    }

                    tvReward.setText(taskObj.optString("rewardAmount") + "元" );

                    // The maximum comes from totalTaskCount, the progress from finishTaskCount,
                    // and the label shows finished over total, e.g. 3/6.
                    progress.setMax(taskObj.optInt("totalTaskCount"));
                    tvProgress.setText(taskObj.optInt("finishTaskCount") + "/" + taskObj.optInt("totalTaskCount"));
                    progress.setProgress(finishTaskCount);

                    //历史任务
                    List<CarStickerTask> list;
                    Gson gson = new Gson();
                    // historyTask is read as a JSON string and parsed by Gson into CarStickerTask
                    // objects; the cast relies on Gson building an ArrayList for a List type.
                    list = gson.fromJson(dataObj.optString("historyTask"), new TypeToken<List<CarStickerTask>>() {}.getType());
                    datas = (ArrayList<CarStickerTask>) list;
                    adapter.addItem(datas);

                }else{
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                // Failure only hides the loading indicator, so the views keep whatever the
                // previous load set.
                dismissLoading();
            }
        });
    }

    //奖励结算时从的描述
    private void getRewardSettlementDay(){
        showLoading();
        MineAPI.getInstance().getRewardSettlementDay(new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                dismissLoading();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(httpResult.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jsonObject.optInt("code")==2000000){
                    JSONObject dataObj = jsonObject.optJSONObject("data");

                    // Only a non-empty word replaces the label, wrapped in parentheses; otherwise
                    // the label keeps its current text.
                    if (!StringUtil.isEmpty(dataObj.optString("word"))){
                        tvRewardDay.setText("(" +  dataObj.optString("word") + ")");
                    }
                }else{
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Every extra is read from the static list by position, so the list must hold the entries
        // the adapter shows. A nonzero historyTaskId makes the detail screen load that past task,
        // and rewardAmount travels as a string for its reward check.
        bundle.putInt("historyTaskId", datas.get(position).getId()); //历史任务ID
        bundle.putString("rewardMonth", datas.get(position).getRewardMonth()); //奖励月份
        bundle.putString("rewardAmount", String.valueOf(datas.get(position).getRewardAmount())); //该月的奖励金额

        openActivityNotClose(TaskDetailsActivity.class, bundle);
    }
}
