package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 百度导航诱导界面, opened once the route is planned, with the start node in the routePlanNode
 * extra. Baidu's guide renderer is not part of the navigation stand-in, so the screen shows the
 * node it navigates from. While open it is in the screens' activityList, so a second guide is not
 * stacked on it.
 */
public class BNDemoGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransportActivity.activityList.add(this);
        InteriorBNActivity.activityList.add(this);
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(TransportActivity.ROUTE_PLAN_NODE);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        if (node != null) {
            tv.setText("百度导航\n起点：" + node.getName() + "\n" + node.getLongitude() + ", " + node.getLatitude());
        }
        setContentView(tv);
    }

    @Override
    protected void onDestroy() {
        TransportActivity.activityList.remove(this);
        InteriorBNActivity.activityList.remove(this);
        super.onDestroy();
    }
}
