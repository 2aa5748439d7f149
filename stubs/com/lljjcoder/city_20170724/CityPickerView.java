/*
 * Builds a bottom popup of three one-entry NumberPicker wheels under a bar holding the cancel and
 * confirm buttons. The buttons take the title colour, and the shade around them takes
 * backgroundPop. show() casts the builder's context to Activity to anchor the popup, so that
 * context must be an Activity.
 */
package com.lljjcoder.city_20170724;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

/**
 * Stand-in for the CityPicker library (not served; it ships the country's whole area list). The
 * popup's wheels hold the province, city and district given to the builder, and confirming
 * reports the ones chosen; cancelling reports onCancel.
 */
public class CityPickerView {

    public interface OnCityItemClickListener {
        void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private String titleTextColor = "#000000";
        private int backgroundPop = 0xa0000000;
        private String province = "";
        private String city = "";
        private String district = "";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private int itemPadding;

        public Builder(Context context) {
            this.context = context;
        }

        /** The wheels keep the platform's text size and colour. */
        public Builder textSize(int size) {
            return this;
        }

        public Builder textColor(int color) {
            return this;
        }

        /** The wheels show the platform's number of rows. */
        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder titleTextColor(String color) {
            titleTextColor = color;
            return this;
        }

        public Builder backgroundPop(int color) {
            backgroundPop = color;
            return this;
        }

        public Builder province(String name) {
            province = name;
            return this;
        }

        public Builder city(String name) {
            city = name;
            return this;
        }

        public Builder district(String name) {
            district = name;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        public Builder itemPadding(int padding) {
            itemPadding = padding;
            return this;
        }

        public CityPickerView build() {
            return new CityPickerView(this);
        }
    }

    private final Builder b;
    private final PopupWindow popup;
    private final NumberPicker provinces;
    private final NumberPicker cities;
    private final NumberPicker districts;
    private OnCityItemClickListener listener;

    private CityPickerView(Builder builder) {
        b = builder;
        Context c = b.context;
        LinearLayout panel = new LinearLayout(c);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.END);
        bar.addView(button(c, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }));
        bar.addView(button(c, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onSelected(new ProvinceBean(chosen(provinces)), new CityBean(chosen(cities)),
                            new DistrictBean(chosen(districts)));
                }
            }
        }));
        panel.addView(bar);
        LinearLayout wheels = new LinearLayout(c);
        provinces = wheel(wheels, b.province, b.provinceCyclic);
        cities = wheel(wheels, b.city, b.cityCyclic);
        districts = wheel(wheels, b.district, b.districtCyclic);
        panel.addView(wheels);
        LinearLayout shade = new LinearLayout(c);
        shade.setGravity(Gravity.BOTTOM);
        shade.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popup = new PopupWindow(shade, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(b.backgroundPop));
    }

    private Button button(Context c, String text, View.OnClickListener click) {
        Button button = new Button(c);
        button.setText(text);
        button.setTextColor(Color.parseColor(b.titleTextColor));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(click);
        return button;
    }

    /**
     * Each wheel holds only the one name it is given. NumberPicker does not wrap when it has fewer
     * values than it shows rows, so the cyclic flags have no visible effect here, unlike the
     * library's scrolling area lists.
     */
    private NumberPicker wheel(LinearLayout wheels, String name, boolean cyclic) {
        NumberPicker picker = new NumberPicker(b.context);
        picker.setDisplayedValues(new String[]{name});
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setWrapSelectorWheel(cyclic);
        picker.setPadding(b.itemPadding, b.itemPadding, b.itemPadding, b.itemPadding);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static String chosen(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        View anchor = ((Activity) b.context).getWindow().getDecorView();
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
