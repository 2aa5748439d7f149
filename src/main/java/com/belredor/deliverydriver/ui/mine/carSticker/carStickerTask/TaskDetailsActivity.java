/*
 * Lists the dated entries of one car sticker task and lets the driver open the upload screen for
 * entries of the current task. historyTaskId works as the mode switch: 0, the default when no
 * extra is given, means the current task, and any other value means a past one. It decides both
 * the hint text and whether upload clicks do anything. initData reads the extras and runs the
 * detail request. A result from the upload screen, request code 6, sets historyTaskId from the
 * returned data and repeats the request.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.TaskDetails;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask.adapter.TaskDetailsAdapter;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ConfirmReceiptActivity;
import com.belredor.deliverydriver.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 */

public class TaskDetailsActivity extends BaseActivity implements Init, View.OnClickListener, AdapterView.OnItemClickListener, TaskDetailsAdapter.IClickCListener{

    private TextView tvTaskHint;
    private ListView taskDetails_list;
    private TaskDetailsAdapter adapter;

    /**
     * Replaced by each successful response; onItemClick reads entries from it by position.
     */
    private List<TaskDetails> datas = new ArrayList<>();
    /**
     * 0 selects the current task; set from the extras and again from an upload result.
     */
    private int historyTaskId = 0;
    /**
     * Both come from the extras; rewardAmount is parsed as a number only in past-task mode.
     */
    private String rewardMonth, rewardAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_task_details);

        initViews();
        setListener();
        initData();
    }

    @Override
    public void initViews() {
        tvTitle.setText("车贴任务");
        tvRight.setText("任务须知");
        tvRight.setTextColor(getResources().getColor(R.color.color_base));

        tvTaskHint = (TextView) findViewById(R.id.tvTaskHint);

        taskDetails_list = (ListView) findViewById(R.id.taskDetails_list);
        adapter = new TaskDetailsAdapter(this);
        taskDetails_list.setAdapter(adapter);
    }

    @Override
    public void initData() {

        // Without extras the fields keep their defaults, so the current task is requested with a
        // null month.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            historyTaskId = bundle.getInt("historyTaskId", 0);
            rewardMonth = bundle.getString("rewardMonth");
            rewardAmount = bundle.getString("rewardAmount");
        }
        getCarPasteTaskDetail();
    }

    @Override
    public void setListener() {
        tvRight.setOnClickListener(this);
        // The adapter calls back onClick(TaskDetailsAdapter, String, int) for the button inside a
        // row.
        adapter.registerOnClickButton(this);
        taskDetails_list.setOnItemClickListener(this);
    }

    /**
     * 车贴任务详情 (正常传month 获取当前任务详情， 传historyTaskId则获取历史任务详情)
     */
    private void getCarPasteTaskDetail(){

        String account = spHelper.getStringData("account", "");
        showLoading();
        MineAPI.getInstance().getCarPasteTaskDetail(account, rewardMonth, historyTaskId, new AjaxCallBack<HttpResult>() {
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
                Gson gson = new Gson();
                if (jsonObject.optInt("code")==2000000){
                    // The whole response is parsed again by Gson into JsonResult so that data
                    // becomes a list of TaskDetails; the org.json parse above only supplies code
                    // and msg.
                    JsonResult jsonResult = gson.fromJson(httpResult.baseJson, new TypeToken<JsonResult< List<TaskDetails> >>() {
                    }.getType());

                    datas = (List<TaskDetails>) jsonResult.data;
                    adapter.addItem(datas);

                    if (datas.size() > 0){

                        String taskDate;
                        StringBuffer buffer = new StringBuffer();

                        for(int i=0; i<datas.size(); i++){

                            taskDate = datas.get(i).getTaskDate();
                            //把字符串截掉前面一部分 X月 X号
                            String str = taskDate.substring(taskDate.indexOf("月")+1, taskDate.indexOf("号")+1);
                            buffer.append(str.concat("、"));

                            adapter.notifyDataSetChanged();
                        }

                        //判断length的长度
                        String messageDays;
                        if (StringUtil.isEmpty(buffer.toString())){
                            messageDays = buffer.toString();
                        }else{
                            // Drops the trailing 、 added after the last day. Example: dates 6月5号
                            // and 6月19号 build 5号、19号、 and end as 5号、19号.
                            messageDays = buffer.substring(0, buffer.toString().length() - 1).toString();
                        }

                        //若为当前任务，显示任务须知里面的文案，历史任务不显示
                        if (historyTaskId == 0){
                            tvTaskHint.setText("备注：每月" + messageDays + "自动激活上传入口。");
                        }else{
                            //若该任务奖励为0元或未构成
                            if (StringUtil.isEmpty(rewardAmount) || (!StringUtil.isEmpty(rewardAmount) && Double.parseDouble(rewardAmount) <= 0)){
                                tvTaskHint.setText("好可惜，该任务未完成哦！下次继续努力哦！");
                            }else{
                                //若不为0元或已构成，显示任务须知里面的文案
                                tvTaskHint.setText("备注：每月" + messageDays + "自动激活上传入口。");
                            }
                        }
                    }
                }else{
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
                // Unlike the list screen, a network failure here also shows a toast.
                showToast("网络有误");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, for example when the upload screen closes without setting any, the
        // list stays unchanged.
        if (data == null)
            return;
        // 6 is the request code that both upload paths pass to startForResult.
        if (requestCode == 6){
            //获取任务ID，再去请求接口
             historyTaskId = data.getIntExtra("historyTaskId", 0);
             getCarPasteTaskDetail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_view_iv_left:
                doFinish();
                break;
            case R.id.title_view_tv_right:
                // Opens the task notes page under Config.url in the shared web view, passing the
                // title and url as extras.
                String url = Config.url + "/chetie/carSticker/renwuKnow.html";
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "任务须知");
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only entries with checkFlag 1 or 102 open the upload screen, and only in current-task
        // mode; other taps do nothing.
        int flag = datas.get(position).getCheckFlag();
        if ((flag == 1 || flag == 102)){
            if(historyTaskId == 0){
                //1、只有当前任务的才可以点击上传
                //2、当前任务才可以进行上传
                Bundle bundle = new Bundle();
                bundle.putInt("id", datas.get(position).getId());
                bundle.putString("taskTime", datas.get(position).getTaskTime());
                bundle.putInt("flag", 1); //车贴任务
                // Request code 6 routes the result back to onActivityResult; flag 1 is marked in
                // the code as the car sticker task.
                startForResult(bundle, 6, ConfirmReceiptActivity.class);
            }
        }
    }

    @Override
    public void onClick(TaskDetailsAdapter adapter, String taskTime, int id) {
        //1、只有当前任务的才可以点击上传
        //2、当前任务才可以进行上传
        if (historyTaskId == 0){

            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putString("taskTime", taskTime);
            bundle.putInt("flag", 1); //车贴任务
            startForResult(bundle, 6, ConfirmReceiptActivity.class);
        }
    }
}
