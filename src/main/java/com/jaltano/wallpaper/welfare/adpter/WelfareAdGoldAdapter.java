/*
 * Shows one row per rewarded-video ad, with its coin amount and either a watch prompt or a
 * countdown, and lets a tap start the ad. The constructor starts a once-a-second tick that lowers
 * every ad's wait time in the shared list and rebinds all rows. Binding reads that value to choose
 * between the prompt and the remaining time, and a tap reads it again to either refuse or start
 * watching. On a successful watch the coin popup appears and both this adapter and the outer
 * welfare adapter are refreshed. stopTime ends the tick at its next run.
 */
package com.jaltano.wallpaper.welfare.adpter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.TimeUtils;
import com.jaltano.wallpaper.view.widget.GoldPromptPopupWindow;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class WelfareAdGoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private WallpaperWelfareFragment.WelfareAdapter adapter;
    private List<WelfareInfo.TaskInfo.Ad> adList;
    /**
     * Read at the end of each tick; false stops that tick from posting the next one.
     */
    private boolean isRun = false;

    public WelfareAdGoldAdapter(Context context, List<WelfareInfo.TaskInfo.Ad> adList, WallpaperWelfareFragment.WelfareAdapter adapter) {
        this.context = context;
        this.adList = adList;
        this.adapter = adapter;

        // Set before runTime so that the first tick reschedules itself.
        isRun = true;
        runTime();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_signin_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            String adId = adList.get(position).getAd_id();
            String coin = adList.get(position).getCoin();
            String taskId = adList.get(position).getTask_id();

            ((ItemViewHolder) holder).tvGoldNum.setText(coin);
            ((ItemViewHolder) holder).tvSigninText.setText("看视频领金币");

            ((ItemViewHolder) holder).llContainer.setAlpha(1.0f);

            ((ItemViewHolder) holder).tvSigninText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The cast assumes the text view's parent is a LinearLayout; the 5dp top margin is
            // converted to pixels for the screen density.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ItemViewHolder) holder).tvSigninText.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(context, 5.0f);

            // This inner try keeps a non-numeric wait time from undoing the coin and label already
            // set above, so the row then just shows the prompt.
            try {
                String waitTime = adList.get(position).getWait_time();
                int waitSeconds = Integer.parseInt(waitTime);
                // Zero or below means ready. For example, wait "90" dims the row to 0.6 and shows
                // the TimeUtils text for 90 seconds, while "0" or "-3" keeps full alpha and the
                // prompt.
                if (waitSeconds > 0) {
                    ((ItemViewHolder) holder).llContainer.setAlpha(0.6f);
                    ((ItemViewHolder) holder).tvSigninText.setText(TimeUtils.secondToTime(waitSeconds));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder stays tied to one position.
        return position;
    }

    @Override
    public int getItemCount() {
        return adList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout llContainer;
        public TextView tvGoldNum;
        public TextView tvSigninText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvGoldNum = itemView.findViewById(R.id.tv_gold_num);
            tvSigninText = itemView.findViewById(R.id.tv_signin_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                String adId = adList.get(getAdapterPosition()).getAd_id();

                // The wait time is read at tap time, so it reflects the latest tick rather than
                // the last bind.
                int waitSeconds = Integer.parseInt(adList.get(getAdapterPosition()).getWait_time());
                if (waitSeconds > 0) {
                    MyCommon.showText(context, "还未到时间, 不能重复观看");
                } else {
                    // The watch attempt is counted before the ad starts, and watch_fin is sent
                    // only on success; the index handed to watchAd is the adapter position at tap
                    // time.
                    HttpProtobuf.getInstance().uploadTaskEvent("watch");
                    //看激励视频领金币
                    WelfareManager.getInstance().watchAd(getAdapterPosition(), adId, true, new CallbackData() {
                        @Override
                        public void onSuccess(String data) {
                            // 弹出金币提示
                            GoldPromptPopupWindow.getInstance().showGold((FragmentActivity)context,data);

                            //刷新广告界面
                            notifyDataSetChanged();
                            //刷新底部今日金币
                            adapter.notifyDataSetChanged();

                            HttpProtobuf.getInstance().uploadTaskEvent("watch_fin");
                        }

                        @Override
                        public void onFail(String msg) {
                            MyCommon.showText(context, msg);
                        }
                    });
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Each call posts a single tick one second later, and the tick calls runTime again while isRun
     * is true, giving a chain of single posts rather than a repeating timer.
     */
    public void runTime() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < getItemCount(); i++) {
                    // parseInt needs every wait time to be numeric. Values keep dropping past zero
                    // on each tick (for example "0" becomes "-1"), and bind and click treat any
                    // value at or below zero as ready.
                    int waitSeconds = Integer.parseInt(adList.get(i).getWait_time());
                    waitSeconds--;
                    adList.get(i).setWait_time("" + waitSeconds);
                }
                // All rows are rebound every second so that each countdown text updates.
                notifyDataSetChanged();

                if (isRun) {
                    runTime();
                }

            }
        }, 1000);
    }

    /**
     * Only sets the flag; no tick is posted here, since only runTime posts one.
     */
    public void startTime() {
        isRun = true;
    }

    /**
     * A tick that is already posted still runs once more and updates the list, but it does not
     * reschedule.
     */
    public void stopTime() {
        isRun = false;
    }

}
