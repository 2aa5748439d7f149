/*
 * Income and expense detail screen with three tabs, for orders, recharges and withdrawals, each
 * backed by its own IEListFragment in a separate container. The RadioGroup listener creates a
 * tab's fragment the first time that tab is selected, passing the matching type code, and then
 * shows only that tab's container. Later selections just toggle visibility, so each fragment keeps
 * its loaded list. initData checks the orders tab to start.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.ui.common.Init;

/** 收支明细 */
public class IEDetailActivity extends BaseActivity implements Init {

    /** 收支纪录列表Fragment */
    private IEListFragment fgOrder, fgCZ, fgTX;

    private RadioGroup rgp;
    private View viewOrder, viewCZ, viewTX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.ie_detail_acitivity);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        rgp = (RadioGroup) findViewById(R.id.rgp);
        viewOrder = findViewById(R.id.fl_list_order);
        viewCZ = findViewById(R.id.fl_list_cz);
        viewTX = findViewById(R.id.fl_list_tx);
        // The listener must be attached here, before initData checks the default tab, or the first
        // fragment would not be created.
        setListener();
    }

    @Override
    public void setListener() {
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // b is only built when the fragment for the chosen tab is still null.
                Bundle b = null;
                switch (checkedId) {
                    case R.id.rbt_ddjl: // 订单记录
                        // The null check makes creation lazy: each container receives its fragment
                        // at most once, the first time its tab is picked.
                        if (fgOrder == null) {
                            b = new Bundle();
                            b.putString(IEListFragment.EXTRA_TYPE,
                                    IEListFragment.EXTRA_TYPE_ORDER);
                            fgOrder = IEListFragment.getInstance(b);
                            // commitAllowingStateLoss lets the transaction proceed even if the
                            // activity's state has already been saved.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fl_list_order, fgOrder)
                                    .commitAllowingStateLoss();
                        }
                        // After each branch exactly one of the three containers is visible.
                        viewCZ.setVisibility(View.GONE);
                        viewTX.setVisibility(View.GONE);
                        viewOrder.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbt_czjl: // 充值记录
                        if (fgCZ == null) {
                            b = new Bundle();
                            b.putString(IEListFragment.EXTRA_TYPE,
                                    IEListFragment.EXTRA_TYPE_CZ);
                            fgCZ = IEListFragment.getInstance(b);
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fl_list_cz, fgCZ)
                                    .commitAllowingStateLoss();
                        }
                        viewTX.setVisibility(View.GONE);
                        viewOrder.setVisibility(View.GONE);
                        viewCZ.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbt_txjl: // 提现记录
                        if (fgTX == null) {
                            b = new Bundle();
                            b.putString(IEListFragment.EXTRA_TYPE,
                                    IEListFragment.EXTRA_TYPE_TX);
                            fgTX = IEListFragment.getInstance(b);
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fl_list_tx, fgTX)
                                    .commitAllowingStateLoss();
                        }
                        viewOrder.setVisibility(View.GONE);
                        viewCZ.setVisibility(View.GONE);
                        viewTX.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        tvTitle.setText("收支明细");
        // check fires the listener above, which creates and shows the order list.
        rgp.check(R.id.rbt_ddjl); // 默认选中订单记录
    }
}
