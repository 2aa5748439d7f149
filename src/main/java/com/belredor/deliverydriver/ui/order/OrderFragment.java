/*
 * Hosts the order screen's top tab bar, where each of four tabs shows a fresh OrderListFragment in
 * mOrderFrame. setUpView binds the indicator, and setUpData builds the tab list and picks the
 * starting tab from the "currentType" value in SPHelper. A tab click writes that tab's type string
 * and stores its index in the static flag before building the fragment. EventBus events registered
 * in onCreateView select tabs by index, and the fragment unregisters in onDestroy.
 */
package com.belredor.deliverydriver.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BFragment;
import com.belredor.deliverydriver.model.FinishOrderEvent;
import com.belredor.deliverydriver.model.SetOrderListCurrentEvent;
import com.belredor.deliverydriver.model.Tab;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.ui.home.ITabFragment;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.view.tab.TopTabIndicator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderFragment extends BFragment implements TopTabIndicator.OnTabClickListener, ITabFragment {

    private TopTabIndicator mOrderIndicator;
    private BFragment baseFragment;
    public static int flag;
    private ArrayList<Tab> tabs;
    private SPHelper sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sp = SPHelper.make(getActivity());
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_order, null, false);
    }

    @Subscribe
    public void onEventMainThread(setCurrentEvent event) {
        mOrderIndicator.setCurrentTab(event.getCurrent());
    }

    @Subscribe
    public void onEventMainThread(FinishOrderEvent event) {
        // Index 1 is the finished-orders tab in the list built by setUpData.
        mOrderIndicator.setCurrentTab(1);
    }

    @Subscribe
    public void onEventMainThread(SetOrderListCurrentEvent event) {
        // Index 0 is the in-progress tab.
        mOrderIndicator.setCurrentTab(0);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUpView(View view) {
        mOrderIndicator = (TopTabIndicator) view.findViewById(R.id.mOrderIndicator);
        mOrderIndicator.setOnTabClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("suye", "OrderFragment-onResume");
    }

    @Override
    public void setUpData() {
        // The add order fixes the index mapping used by onTabClick and the event handlers: 0 in
        // progress, 1 finished, 2 cancelled, 3 gradorderlog.
        tabs = new ArrayList<>();
        tabs.add(new Tab(R.drawable.selector_tab_line, R.string.tab_progress, OrderListFragment.class));
        tabs.add(new Tab(R.drawable.selector_tab_line, R.string.tab_finish, OrderListFragment.class));
        tabs.add(new Tab(R.drawable.selector_tab_line, R.string.tab_cancel, OrderListFragment.class));
        tabs.add(new Tab(R.drawable.selector_tab_line, R.string.tab_gradorderlog, OrderListFragment.class));
        mOrderIndicator.initializeData(tabs);
        // Only a stored "gradorderlog" reopens tab 3. Any other value, or none (the default is
        // "ongoing"), opens tab 0.
        if ("gradorderlog".equals(sp.getStringData("currentType", "ongoing"))) {
            mOrderIndicator.setCurrentTab(3);
        } else {
            mOrderIndicator.setCurrentTab(0);
        }
        // Resetting to "ongoing" means the next setUpData opens tab 0 unless something stores
        // "gradorderlog" again.
        sp.setStringData("currentType", "ongoing");
    }

    @Override
    public void onTabClick(int index) {
        LogUtil.i("suye", "onTabClick: " + index);
        if (index == 0) {
            sp.setStringData("currentType", "ongoing");
        } else if (index == 1) {
            sp.setStringData("currentType", "finish");
        } else if (index == 2) {
            sp.setStringData("currentType", "cancel");
        } else if (index == 3) {
            sp.setStringData("currentType", "gradorderlog");
        }
        // Type string and index are both recorded before the fragment is created below, so they
        // are already set when the new instance starts.
        flag = index;
        try {
            // Reflection calls the public no-argument constructor. All four tabs name the same
            // class, so each click yields a new, separate list fragment.
            baseFragment = (BFragment) tabs.get(index).getFragment().getConstructor().newInstance();
            // The replace goes through the activity's fragment manager. commitAllowingStateLoss
            // lets it run even after state has been saved, at the cost that the change may not
            // survive restoration.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mOrderFrame, baseFragment).commitAllowingStateLoss();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    @Override
    public BFragment getFragment() {
        // Returns this instance for ITabFragment callers.
        return this;
    }
}
