/*
 * Backs a ListView of car-sticker task records, each with a date, a review status, a reason and
 * three photos (left, right and back). getView binds a TaskDetails record into a cached
 * ViewHolder, mapping the record's checkFlag to a status label and colours, and each photo's own
 * flag to an error or tick badge. The holder also copies the record's id, taskTime, checkFlag and
 * image URLs, so a tap on a photo, handled inside the holder, can either notify the listener set
 * through registerOnClickButton or open the photo display activity through LinanUtil. The carName
 * value in shared preferences decides whether the back photo slot is shown.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.model.TaskDetails;
import com.belredor.deliverydriver.utils.GlideLoadImage;
import com.belredor.deliverydriver.utils.LinanUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailsAdapter extends BaseAdapter {

    private Context context;
    private GlideLoadImage glideLoadImage;
    /**
     * Public, and replaced wholesale by addItem; getCount and getView read it directly, so it must
     * never be null.
     */
    public List<TaskDetails> list = null;
    private SPHelper spHelper;
    private IClickCListener listener;
    private LinanUtil linanUtil;

    public TaskDetailsAdapter(Context mContext) {
        this.context = mContext;

        this.spHelper = SPHelper.make(mContext);
        this.glideLoadImage = GlideLoadImage.getInstance(mContext);
        this.linanUtil = LinanUtil.getInstance(mContext);

        if (list == null) {
            list = new ArrayList<TaskDetails>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Stores the caller's list by reference and redraws; a null argument would make the next
     * getCount throw.
     */
    public void addItem(List<TaskDetails> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_list, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        if (list.size() > 0) {
            // Record fields are copied into the holder because the photo click listener reads
            // these fields, not the list; rebinding them on every getView keeps a recycled view's
            // taps pointing at its current record.
            viewHolder.taskTime = list.get(position).getTaskTime();
            viewHolder.id = list.get(position).getId();
            viewHolder.tvLoadTime.setText(list.get(position).getTaskDate());

            viewHolder.checkFlag = list.get(position).getCheckFlag();
            // The reason line is visible only when checkFlag is 1, the same flag that gets the
            // failed-review label below.
            viewHolder.ll_status.setVisibility(list.get(position).getCheckFlag() == 1 ? View.VISIBLE : View.GONE);
            viewHolder.tvReason.setText("原因：" + list.get(position).getCheckDesc());

            // Flag 101 greys the date and status text with the divider colour; every other flag
            // uses the base colour.
            viewHolder.tvLoadTime.setTextColor(list.get(position).getCheckFlag() == 101 ? context.getResources().getColor(R.color.dividers_color) :
                    context.getResources().getColor(R.color.color_base));
            viewHolder.tvStatus.setTextColor(list.get(position).getCheckFlag() == 101 ? context.getResources().getColor(R.color.dividers_color) :
                    context.getResources().getColor(R.color.color_base));

            // Only the six flags 1, 2, 3, 100, 101 and 102 set a label; any other value leaves
            // tvStatus with whatever text it last held.
            if (list.get(position).getCheckFlag() == 1) {
                viewHolder.tvStatus.setText("审核不通过");
            } else if (list.get(position).getCheckFlag() == 2) {
                viewHolder.tvStatus.setText("审核通过");
            } else if (list.get(position).getCheckFlag() == 3) {
                viewHolder.tvStatus.setText("审核中");
            } else if (list.get(position).getCheckFlag() == 100) {
                viewHolder.tvStatus.setText("未上传");
            } else if (list.get(position).getCheckFlag() == 101) {
                viewHolder.tvStatus.setText("未激活");
            } else if (list.get(position).getCheckFlag() == 102) {
                viewHolder.tvStatus.setText("待上传");
            }

            // The photo strip gets the same grey background for flag 101 and white for every other
            // flag.
            viewHolder.ll_photo.setBackgroundColor(list.get(position).getCheckFlag() == 101 ? context.getResources().getColor(R.color.dividers_color) :
                    context.getResources().getColor(R.color.white));

            // carName is read from shared preferences on each bind, defaulting to empty; if it
            // contains any of the three truck-size names, the back photo area is hidden, otherwise
            // it is shown.
            String carType = spHelper.getStringData("carName", "");
            viewHolder.rlBehind.setVisibility(carType.contains("小型货车") || carType.contains("中型货车") || carType.contains("大型货车") ? View.GONE : View.VISIBLE);

            // The URLs are saved for the click handler before the three images are loaded through
            // GlideLoadImage.
            viewHolder.leftImg = list.get(position).getLeftImg();
            viewHolder.rightImg = list.get(position).getRightImg();
            viewHolder.backImg = list.get(position).getBackImg();
            viewHolder.leftImg = list.get(position).getLeftImg();
            viewHolder.rightImg = list.get(position).getRightImg();
            viewHolder.backImg = list.get(position).getBackImg();
            glideLoadImage.getGlide(viewHolder.ivLeft, list.get(position).getLeftImg());
            glideLoadImage.getGlide(viewHolder.ivRight, list.get(position).getRightImg());
            glideLoadImage.getGlide(viewHolder.ivBehind, list.get(position).getBackImg());

            // Each badge is visible only when its own flag is 1 (error icon) or 2 (tick icon); any
            // other value hides it, so a recycled row never shows a badge left from an earlier
            // record.
            viewHolder.ivLeftStatus.setVisibility(list.get(position).getLeftCheckFlag() == 1 || list.get(position).getLeftCheckFlag() == 2 ? View.VISIBLE : View.GONE);
            if (list.get(position).getLeftCheckFlag() == 1) {
                viewHolder.ivLeftStatus.setImageResource(R.drawable.error_icon);
            } else if (list.get(position).getLeftCheckFlag() == 2) {
                viewHolder.ivLeftStatus.setImageResource(R.drawable.yes_icon);
            }

            viewHolder.ivRightStatus.setVisibility(list.get(position).getRightCheckFlag() == 1 || list.get(position).getRightCheckFlag() == 2 ? View.VISIBLE : View.GONE);
            if (list.get(position).getRightCheckFlag() == 1) {
                viewHolder.ivRightStatus.setImageResource(R.drawable.error_icon);
            } else if (list.get(position).getRightCheckFlag() == 2) {
                viewHolder.ivRightStatus.setImageResource(R.drawable.yes_icon);
            }

            viewHolder.ivBehindStatus.setVisibility(list.get(position).getBackCheckFlag() == 1 || list.get(position).getBackCheckFlag() == 2 ? View.VISIBLE : View.GONE);
            if (list.get(position).getBackCheckFlag() == 1) {
                viewHolder.ivBehindStatus.setImageResource(R.drawable.error_icon);
            } else if (list.get(position).getBackCheckFlag() == 2) {
                viewHolder.ivBehindStatus.setImageResource(R.drawable.yes_icon);
            }
        }
        return view;
    }


    /**
     * Holds one row's views plus a copy of the bound record's fields; there is one holder for each
     * inflated view, reused across positions.
     */
    public class ViewHolder {
        private TextView tvLoadTime;
        private TextView tvStatus;
        private ImageView ivLeft;
        private ImageView ivRight;
        private ImageView ivBehind;
        private RelativeLayout rlBehind;

        private String taskTime;
        private int id;

        private ImageView ivLeftStatus;
        private ImageView ivRightStatus;
        private ImageView ivBehindStatus;
        private LinearLayout ll_photo;
        private LinearLayout ll_status;
        private TextView tvReason;
        private int checkFlag;

        private String leftImg = "";
        private String rightImg = "";
        private String backImg = "";

        public ViewHolder(View view) {
            tvLoadTime = (TextView) view.findViewById(R.id.tvLoadTime);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
            // All three photos share one listener, which tells them apart by view id.
            ivLeft.setOnClickListener(onClickListener);
            ivRight = (ImageView) view.findViewById(R.id.ivRight);
            ivRight.setOnClickListener(onClickListener);
            ivBehind = (ImageView) view.findViewById(R.id.ivBehind);
            ivBehind.setOnClickListener(onClickListener);
            rlBehind = (RelativeLayout) view.findViewById(R.id.rlBehind);

            ivLeftStatus = (ImageView) view.findViewById(R.id.ivLeftStatus);
            ivRightStatus = (ImageView) view.findViewById(R.id.ivRightStatus);
            ivBehindStatus = (ImageView) view.findViewById(R.id.ivBehindStatus);

            ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
            ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
            tvReason = (TextView) view.findViewById(R.id.tvReason);
        }

        /**
         * Reads the holder's URL fields at tap time, so it uses the values from the most recent
         * getView bind.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ivLeft:
                        getClick(leftImg);
                        break;
                    case R.id.ivRight:
                        getClick(rightImg);
                        break;
                    case R.id.ivBehind:
                        getClick(backImg);
                        break;
                }
            }
        };


        // Rejected or pending tasks open the upload flow; reviewed ones show the photo
        private void getClick(String imgUrl) {
            // Flags 100 and 101 match neither branch, so a tap does nothing; on the listener path
            // the tapped image URL goes unused, and registerOnClickButton must have been called
            // first, since listener is invoked directly.
            if (checkFlag == 1 || checkFlag == 102) {
                listener.onClick(TaskDetailsAdapter.this, taskTime, id);
            } else if (checkFlag == 2 || checkFlag == 3) {
                linanUtil.openDisplayPhotoActivity(context, imgUrl);
            }
        }
    }

    /**
     * Stores a single listener, replacing any earlier one.
     */
    public void registerOnClickButton(IClickCListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter, the tapped row's taskTime and its id.
     */
    public interface IClickCListener {
        void onClick(TaskDetailsAdapter adapter, String task, int id);
    }

}
