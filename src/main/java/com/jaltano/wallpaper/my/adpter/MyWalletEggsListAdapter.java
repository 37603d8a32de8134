/*
 * Shows a fixed number of eggs in a grid and runs a smash-the-egg game on the wallet screen.
 * Smashed positions live in selectPosition, seeded from a date-keyed SharedPreferences entry and
 * appended to after each successful WalletManager.knockEggs request. Once every position has been
 * bound, an automatic cycle wobbles one unsmashed egg after another and swings a hammer at it,
 * walking eggNum around the grid. A tap stops that cycle, plays the hammer and a GIF, then sends
 * the request; success saves the position and shows the gold popup, failure drops it again, and
 * both restart the cycle.
 */
package com.jaltano.wallpaper.my.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.my.WalletManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.utils.TimeUtils;
import com.jaltano.wallpaper.view.widget.GoldPromptPopupWindow;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MyWalletEggsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private int size;
    /**
     * Positions smashed, or being smashed; binding uses it to pick the smashed image and the cycle
     * uses it to skip eggs.
     */
    private List<Integer> selectPosition;
    private boolean isRun = false;  // 防重复点击
    private boolean isEggRun = false;  // 防重复运行自动点击动画
    /**
     * Gate for the automatic cycle: endEggAnimation clears it and both request callbacks set it
     * again; the cycle checks it so a pending step stops once it is cleared.
     */
    private boolean isRunEggAnimation = false;
    private View rootView;
    /**
     * Position the cycle animates next; it wraps to 0 once it reaches the item count.
     */
    private int eggNum = 0;

    public MyWalletEggsListAdapter(Context context, View rootView, int size) {
        this.context = context;
        this.size = size;
        this.selectPosition = new ArrayList<>();
        this.rootView = rootView;
        // The entry is looked up with the current date, so saved positions only count for the date
        // they were written under.
        String eggs = SpUtil.getInstance().getSpData(context, "walletEggs", TimeUtils.getDate());
        if (TextUtils.isEmpty(eggs)) {
            // With no entry for today, the walletEggs store is cleared before returning with an
            // empty selection.
            SpUtil.getInstance().clear(context, "walletEggs");
            return;
        }

        try {
            JSONArray array = new JSONArray(eggs);
            for (int i = 0; i < array.length(); i++) {
                // A bad element throws out of the loop; positions read before it stay selected.
                selectPosition.add(array.getInt(i));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only ever reused for the same
        // position, which keeps the position-keyed holders map pointing at distinct views.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_wallet_eggs_gv_item, parent, false);
        return new ItemViewHolder(v);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Last holder bound for each position; the cycle and endEggAnimation reach items through it
     * instead of through the RecyclerView.
     */
    private Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ItemViewHolder) {
                holders.put(position, holder);
                if (!isEggRun) {
                    // The cycle starts once holders exist for all positions, that is when the grid
                    // is fully laid out; with 9 eggs it starts on the ninth bind, and isEggRun
                    // keeps it from starting twice.
                    if (holders.size() >= getItemCount()) {
                        isEggRun = true;
                        isRunEggAnimation = true;
                        // 界面已经加载完毕, 开始启动动画
                        startEggAnimation();
                    }
                }
                // Smashed eggs show the stopped image enlarged to 105 by 125 dp.
                if (selectPosition.contains(position)) {
                    ((ItemViewHolder) holder).ivEggs.setImageResource(R.mipmap.bn_egg_stop_gif);
                    ((ItemViewHolder) holder).ivEggs.getLayoutParams().width = DensityUtil.dip2px(context, 105);
                    ((ItemViewHolder) holder).ivEggs.getLayoutParams().height = DensityUtil.dip2px(context, 125);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    private void startEggAnimation() {
        if (!isRunEggAnimation) {
            return;
        }

        // With every egg smashed the cycle ends here; without this check the skipping below would
        // recurse forever.
        if (selectPosition.size() >= getItemCount()) {
            return;
        }

        if (eggNum >= getItemCount()) {
            eggNum = 0;
        }
        final RecyclerView.ViewHolder holder = holders.get(eggNum);
        // Smashed or unbound positions are skipped by recursing with the next index; for example
        // with 3 eggs and egg 1 smashed, eggNum 1 moves straight on to 2.
        if (selectPosition.contains(eggNum) || holder == null) {
            eggNum++;
            startEggAnimation();
            return;
        }
        ItemViewHolder eggHolder = (ItemViewHolder) holder;
        eggHolder.ivEggs.setImageResource(R.mipmap.bn_wallet_s_eggs);
        eggHolder.ivEggsPrompt.setVisibility(View.VISIBLE);  // 下一次敲中的imageView, 显示提示箭头
        // Wobble, then hammer swing, then reset and move to the next index, so only one egg is
        // animated at a time.
        eggHolder.ivEggs.startAnimation(getEggAnimation(new CallbackData() {
            @Override
            public void onFinish() {
                // The cycle may have been ended by a tap while the wobble ran; stopping here keeps
                // the hammer from appearing.
                if (!isRunEggAnimation) {
                    return;
                }
                eggHolder.ivHammer.setVisibility(View.VISIBLE);
                eggHolder.ivHammer.startAnimation(getHammerAnimation(new CallbackData() {
                    @Override
                    public void onFinish() {
                        eggHolder.ivEggs.setImageResource(R.mipmap.bn_wallet_n_eggs);
                        eggHolder.ivHammer.setVisibility(View.GONE);
                        eggHolder.ivEggsPrompt.setVisibility(View.GONE);
                        eggNum++;
                        startEggAnimation();
                    }
                }));
            }
        }));
    }

    /**
     * Stops the auto cycle and resets every bound item to its smashed or whole image; a position
     * not bound yet gets its image when it binds.
     */
    private void endEggAnimation() {
        isRunEggAnimation = false;
        for (int i = 0; i < getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holders.get(i);
            if (holder == null) continue;
            if (selectPosition.contains(i)) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.ivEggs.setImageResource(R.mipmap.bn_egg_stop_gif);
                viewHolder.ivEggs.getLayoutParams().width = DensityUtil.dip2px(context, 105);
                viewHolder.ivEggs.getLayoutParams().height = DensityUtil.dip2px(context, 125);
            } else {
                ((ItemViewHolder)holder).ivEggs.setImageResource(R.mipmap.bn_wallet_n_eggs);
            }
            ((ItemViewHolder) holder).ivHammer.setVisibility(View.GONE);
            ((ItemViewHolder) holder).ivEggsPrompt.setVisibility(View.GONE);
            ((ItemViewHolder) holder).ivEggs.clearAnimation();
            ((ItemViewHolder) holder).ivHammer.clearAnimation();
        }
    }

    /**
     * onAnimationEnd fires when the tap's GIF finishes, before the request; onItemClick fires
     * after the request on both success and failure.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onAnimationEnd();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout llGoldContent;
        TextView tvGoldNum;
        ImageView ivEggs;
        ImageView ivEggsPrompt;
        ImageView ivHammer;

        public ItemViewHolder(@NonNull View v) {
            super(v);
            llGoldContent = v.findViewById(R.id.ll_gold_content);
            ivEggs = v.findViewById(R.id.iv_eggs);
            ivEggsPrompt = v.findViewById(R.id.iv_eggs_prompt);
            ivHammer = v.findViewById(R.id.iv_hammer);
            tvGoldNum = v.findViewById(R.id.tv_gold_num);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // isRun stays true until knockEggs answers, so only one smash runs at a time; taps on
            // an egg already in selectPosition are ignored.
            if (isRun) return;
            if (selectPosition.contains(getAdapterPosition())) return;
            HttpProtobuf.getInstance().uploadTaskEvent("smash");
            isRun = true;
            endEggAnimation();
            ivHammer.setVisibility(View.VISIBLE);
            // Marked before the request so a rebind shows the egg as taken and the cycle skips it;
            // onFail removes it again.
            selectPosition.add(getAdapterPosition());
            ivHammer.startAnimation(getHammerAnimation(new CallbackData() {
                @Override
                public void onFinish() {
                    ivHammer.setVisibility(View.GONE);
                    ivEggs.getLayoutParams().width = DensityUtil.dip2px(context, 105);
                    ivEggs.getLayoutParams().height = DensityUtil.dip2px(context, 125);
                    ImageLoadUtils.displayGif(context, ivEggs, "", R.raw.bn_egg_gif_2, new CallbackData() {
                        @Override
                        public void onFinish() {
                            // The position is read again after the GIF, and that value is what the
                            // request callbacks save or remove.
                            startRequest(getAdapterPosition(), v);
                        }
                    });
                }
            }));
        }
    }

    public void startRequest(final int position, final View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onAnimationEnd();
        }
        WalletManager.getInstance().knockEggs(new CallbackData() {
            @Override
            public void onSuccess(String data) {
                isRun = false;
                try {
                    // Derives the smashed count from the remaining count in WalletInfo; with size
                    // 9 and eggs_left_num "6" the event reports 3. A non-numeric value only skips
                    // this event.
                    int leftNum = Integer.parseInt(WalletInfo.getWalletInfo().getEggs_left_num());
                    int smashedNum = size - leftNum;
                    HttpProtobuf.getInstance().uploadTaskEvent("smash_reward", smashedNum + "");
                } catch (Throwable t) {
                    LogUtil.catchLog(t);
                }
                JSONArray array = new JSONArray();
                try {
                    // Re-reads today's stored array and appends position instead of writing
                    // selectPosition, so the stored list only gains positions whose request
                    // succeeded.
                    String eggs = SpUtil.getInstance().getSpData(context, "walletEggs", TimeUtils.getDate());
                    if (!TextUtils.isEmpty(eggs)) {
                        array = new JSONArray(eggs);
                    }
                    array.put(position);
                    SpUtil.getInstance().saveSp(context, "walletEggs", TimeUtils.getDate(), array.toString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // context has to be a FragmentActivity, since the popup call casts it.
                GoldPromptPopupWindow.getInstance().showGold((FragmentActivity) context, rootView, data);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }

                isRunEggAnimation = true;
                startEggAnimation();
            }

            @Override
            public void onFail(String data) {
                isRun = false;
                MyCommon.showText(context, data);
                // The Integer cast selects List.remove(Object), so the position value is removed
                // rather than the element at that index.
                selectPosition.remove((Integer) position);
                // Rebinds every item after the failed smash.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }

                isRunEggAnimation = true;
                startEggAnimation();
            }
        });
    }

    private RotateAnimation getHammerAnimation(final CallbackData callback) {
        // Rotates from 0 to -35 degrees about the view's bottom-right corner; one reverse repeat
        // swings it down and back, about 100 ms offset plus 2 × 300 ms, before onFinish runs.
        RotateAnimation animation = new RotateAnimation(0, -35, RotateAnimation.RELATIVE_TO_SELF, 1, RotateAnimation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setInterpolator(context, android.R.anim.linear_interpolator);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setStartOffset(100);
        return animation;
    }

    private RotateAnimation getEggAnimation(final CallbackData callback) {
        // Pivots at the centre between -5 and 5 degrees; a repeat count of 6 means 7 runs of 150
        // ms in alternating direction, about 1050 ms of wobble before the callback.
        RotateAnimation animation = new RotateAnimation(-5, 5, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setInterpolator(context, android.R.anim.linear_interpolator);
        animation.setRepeatCount(6);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
