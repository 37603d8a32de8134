/*
 * Lists either the newcomer or the daily welfare tasks, picked by the type string, each with
 * title, coin reward, description and an action button whose text follows the task state "0" to
 * "3". Binding also turns the daily "signd" task into claimable once setSignin(true) has been
 * called. A button tap re-reads the state: "0" accepts the task, "1" sends the user to the place
 * where it can be done, chosen by task id, "2" claims the coins, and "3" only shows a notice.
 * Successful accepts and claims go through upDataTaskState, which writes the new state and
 * refreshes this adapter and the outer welfare adapter, and statistics events are uploaded along
 * the way.
 */
package com.jaltano.wallpaper.welfare.adpter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.MainActivity;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.GoldPromptPopupWindow;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.List;

public class WelfareTaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values compared with the type field; a type equal to neither gives zero rows and empty
     * bindings.
     */
    public static class Type {
        public static final String FIRST = "first";
        public static final String DAILY = "daily";
    }

    private final FragmentActivity context;
    /**
     * Picks which of firstList and dailyList bind, click, upDataTaskState and getItemCount read.
     */
    private String type;
    private WallpaperWelfareFragment.WelfareAdapter adapter;
    private List<WelfareInfo.TaskInfo.First> firstList;
    private List<WelfareInfo.TaskInfo.Daily> dailyList;

    private List<String> jumpHot = new ArrayList<>();    //跳转到首页模块
    private List<String> jumpTop = new ArrayList<>();       //滚动到列表顶部
    private List<String> jumpWx = new ArrayList<>();      //需要登录 有登录弹窗

    /**
     * Read only while binding the daily "signd" task.
     */
    private boolean isSignin = false;
    /**
     * The view scrolled to position 0 for tasks listed in jumpTop.
     */
    private RecyclerView recyclerView;

    public WelfareTaskListAdapter(FragmentActivity context, String type, List<WelfareInfo.TaskInfo.First> firstList,
                                  List<WelfareInfo.TaskInfo.Daily> dailyList, WallpaperWelfareFragment.WelfareAdapter adapter,
                                  RecyclerView recyclerView) {
        this.context = context;
        this.type = type;
        this.firstList = firstList;
        this.dailyList = dailyList;

        this.adapter = adapter;
        this.recyclerView = recyclerView;

        // Task ids routed by the state "1" action. An id found in none of the three lists gets a
        // generic hint telling the user to go to the module themselves.
        jumpHot.add("downf");
        jumpHot.add("setf");
        jumpHot.add("collectf");
        jumpHot.add("viewd");
        jumpHot.add("collectd");
        jumpHot.add("downd");
        jumpHot.add("setd");

        jumpTop.add("keep3");
        jumpTop.add("keep5");
        jumpTop.add("keep7");
        jumpTop.add("signd");

        jumpWx.add("wxf");
    }

    /**
     * Takes effect at the next bind, for example after notifyDataSetChanged.
     */
    public void setSignin(boolean signin) {
        isSignin = signin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_task_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // Only row 0 shows the section header, titled by type; other rows hide it with GONE so
            // it takes no space.
            if (position == 0) {
                ((ItemViewHolder) holder).llTypeContainer.setVisibility(View.VISIBLE);
                if (Type.FIRST.equals(type)) {
                    ((ItemViewHolder) holder).tvTaskType.setText("新手任务");
                } else if (Type.DAILY.equals(type)) {
                    ((ItemViewHolder) holder).tvTaskType.setText("日常任务");
                }
            } else {
                ((ItemViewHolder) holder).llTypeContainer.setVisibility(View.GONE);
            }

            // These defaults keep the text and the switch running when type matches neither
            // constant; an empty state matches no case, so the button is left as inflated.
            String taskId = "";
            String coin = "";
            String title = "";
            String desc = "";
            String state = "";
            String cur;  // 当前完成数
            String target;       //到达目标所需的完成数
            String curAndTarget = "";

            if (Type.FIRST.equals(type)) {
                taskId = firstList.get(position).getTask_id();
                coin = firstList.get(position).getCoin();
                title = firstList.get(position).getTitle();
                desc = firstList.get(position).getDesc();
                state = firstList.get(position).getState();

            } else if (Type.DAILY.equals(type)) {
                taskId = dailyList.get(position).getTask_id();
                coin = dailyList.get(position).getCoin();
                title = dailyList.get(position).getTitle();
                desc = dailyList.get(position).getDesc();
                state = dailyList.get(position).getState();

                cur = dailyList.get(position).getCur();
                target = dailyList.get(position).getTarget();
                // Progress suffix for daily tasks: cur "2" and target "5" give "(2/5)", while an
                // empty value or target "0" gives no suffix. Newcomer tasks never get one.
                if (!TextUtils.isEmpty(cur) && !TextUtils.isEmpty(target) && !"0".equals(target)) {
                    curAndTarget = "(" + cur + "/" + target + ")";
                }

                // With isSignin true, a "signd" task in state "0" or "1" is moved to "2" in the
                // list itself, not only on screen, so a later tap reads "2" and claims the reward.
                if (taskId.equals("signd") && (state.equals("0") || state.equals("1")) && isSignin) {
                    dailyList.get(position).setState("2");
                    state = "2";
                }
            }

            ((ItemViewHolder) holder).tvTaskTitle.setText(title + curAndTarget);
            ((ItemViewHolder) holder).tvTaskGoldNum.setText("+ " + coin + " 金币");
            ((ItemViewHolder) holder).tvTaskDesc.setText(desc);

            // Only state "3" sets alpha; the other states leave the button's current alpha as it
            // is.
            switch (state) {
                case "0":
                    ((ItemViewHolder) holder).btnTask.setText("领取任务");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_receive);
                    break;
                case "1":
                    ((ItemViewHolder) holder).btnTask.setText("去完成");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_jump);
                    break;
                case "2":
                    ((ItemViewHolder) holder).btnTask.setText("领取奖励");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_finish);
                    break;
                case "3":
                    ((ItemViewHolder) holder).btnTask.setText("已领取");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_finish);
                    ((ItemViewHolder) holder).btnTask.setAlpha(0.6f);
                    break;
            }

            ((ItemViewHolder) holder).btnTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // State and id are read again at tap time, so a change made by upDataTaskState
                    // since binding is honoured; position is the one captured when the row was
                    // bound.
                    String state = "";
                    String taskId = "";
                    //取出每一个 子任务状态
                    if (Type.FIRST.equals(type)) {
                        state = firstList.get(position).getState();
                        taskId = firstList.get(position).getTask_id();
                    } else if (Type.DAILY.equals(type)) {
                        state = dailyList.get(position).getState();
                        taskId = dailyList.get(position).getTask_id();
                    }

                    switch (state) {
                        case "0": //领取任务
                            // On success the row moves to "1" and the server's data goes out with
                            // the "rece" event; on failure the state is left unchanged.
                            WelfareManager.getInstance().taskRec(taskId, new CallbackData() {
                                @Override
                                public void onSuccess(String data) {
                                    MyCommon.showText(context, "任务领取成功");
                                    upDataTaskState(position, "1");
                                    HttpProtobuf.getInstance().uploadTaskEvent("rece", data);
                                }

                                @Override
                                public void onFail(String msg) {
                                    MyCommon.showText(context, msg);
                                }
                            });
                            break;
                        case "1": //去完成
                            //需要跳转到指定的模块使用完成任务
                            if (jumpHot.contains(taskId)) {
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).getNavigationBar().selectTab(0, false);
                                    ((MainActivity) context).selectTab(0);
                                }
                            } else if (jumpTop.contains(taskId)) {
                                recyclerView.smoothScrollToPosition(0);
                            } else if (jumpWx.contains(taskId)) {
                                MyCommon.showLoginDialog(context);
                            } else {
                                MyCommon.showText(context, "请自行前往对应的模块完成任务");
                            }

                            // Sent on every "1" tap, whichever branch ran.
                            HttpProtobuf.getInstance().uploadTaskEvent("go", taskId);
                            break;
                        case "2": //领取奖励
                            // taskId is reassigned above, so it is not effectively final and the
                            // anonymous callback needs this final copy.
                            final String goldTaskID = taskId;
                            // Claims the reward; on success the row becomes "3", which from then
                            // on blocks further claims on tap.
                            WelfareManager.getInstance().taskGold(taskId, new CallbackData() {
                                @Override
                                public void onSuccess(String data) {
                                    // 弹出金币提示
                                    GoldPromptPopupWindow.getInstance().showGold(context, data);
                                    // 刷新当前条目状态
                                    upDataTaskState(position, "3");
                                    HttpProtobuf.getInstance().uploadTaskEvent("reward", goldTaskID);
                                }

                                @Override
                                public void onFail(String msg) {
                                    MyCommon.showText(context, msg);
                                }
                            });
                            break;
                        case "3": //已领取
                            MyCommon.showText(context, "已经领取过该奖励, 不能重复领取");
                            break;
                    }
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Taps on the item itself do nothing; all actions come from the btnTask listener set in
     * onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout llTypeContainer;
        public TextView tvTaskType;
        public TextView tvTaskState;
        public TextView tvTaskTitle;
        public TextView tvTaskGoldNum;
        public TextView tvTaskDesc;
        public Button btnTask;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llTypeContainer = itemView.findViewById(R.id.ll_type_container);
            tvTaskType = itemView.findViewById(R.id.tv_task_type);
            tvTaskState = itemView.findViewById(R.id.tv_task_state);
            tvTaskTitle = itemView.findViewById(R.id.tv_task_title);
            tvTaskGoldNum = itemView.findViewById(R.id.tv_task_gold_num);
            tvTaskDesc = itemView.findViewById(R.id.tv_task_desc);
            btnTask = itemView.findViewById(R.id.btn_task);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Writes the state into the list chosen by type, then rebinds every row here and in the outer
     * adapter; position must be valid in that list or get throws.
     */
    public void upDataTaskState(int position, String state) {
        //取出每一个 子任务状态
        if (Type.FIRST.equals(type)) {
            firstList.get(position).setState(state);
        } else if (Type.DAILY.equals(type)) {
            dailyList.get(position).setState(state);
        }
        //更新适配器
        notifyDataSetChanged();
        //刷新底部金币labal
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are never shared between rows.
        return position;
    }

    @Override
    public int getItemCount() {
        // An unrecognised type gives an empty list, so bind and click never run for it.
        if (Type.FIRST.equals(type)) {
            return firstList.size();
        } else if (Type.DAILY.equals(type)) {
            return dailyList.size();
        }
        return 0;
    }
}
