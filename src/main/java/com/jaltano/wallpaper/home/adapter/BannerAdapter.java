/*
 * Fills the pages of a youth banner, or a topic list, with topic cards built from a shared list of
 * BannerEntity. setContext chooses the mode ("banner" or "topic") and the card size. Topic mode
 * bypasses the base class's position mapping and count, adds spacing and padding, and hides the go
 * label. Each bound card loads its images and text and fills a nested horizontal RecyclerView
 * through the inner BannerListAdapter. It spreads those thumbnails over 60% of the screen width by
 * overlapping them with negative offsets, and clicks report an event and open a detail screen for
 * the card's entity.
 */
package com.jaltano.wallpaper.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.widget.HotSpecialActivity;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class BannerAdapter extends com.youth.banner.adapter.BannerAdapter {
    /**
     * Read when holders are created and bound. It must be an Activity, because the card click
     * casts it to start a screen for a result.
     */
    private Context context;
    /**
     * Rebuilt on each bind; this field keeps the last bound card's listener, while each card's
     * views hold their own instance.
     */
    private View.OnClickListener enterListener;
    /**
     * Defaults to ViewGroup.LayoutParams.MATCH_PARENT, so items fill their parent when no size is
     * given.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Only "banner" and "topic" change behaviour; any other value acts like banner, except that no
     * click event is sent.
     */
    private String type = "banner";
    private List<BannerEntity> list;

    public List<BannerEntity> getList() {
        return list;
    }

    /**
     * Changes only the list this class reads; mDatas, set in the constructor, keeps the earlier
     * reference.
     */
    public void setList(List<BannerEntity> list) {
        this.list = list;
    }

    public BannerAdapter(List<BannerEntity> list) {
        super(list);
        this.list = list;
        // The base binds from its own copy of the list; sharing this one lets it see the pages
        // added later in topic mode.
        mDatas = list;
    }

    /**
     * Keeps both sizes at MATCH_PARENT.
     */
    public void setContext(Context context, String type) {
        setContext(context, type, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Needs to run before the banner creates holders, since holder creation and every bind read
     * the context, type and sizes stored here.
     */
    public void setContext(Context context, String type, int width, int height) {
        this.context = context;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getRealPosition(int position) {
        // Topic mode shows the list as-is, so the adapter position is the list index.
        if ("topic".equals(type)) {
            return position;
        }
        return super.getRealPosition(position);
    }

    @Override
    public int getItemCount() {
        if ("topic".equals(type)) {
            // Topic mode counts exactly the current list, including items appended after
            // construction.
            return list.size();
        }
        return super.getItemCount();
    }

    @Override
    public Object onCreateHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_find_banner_list_item, parent, false);
//        按传入的尺寸设置条目宽高
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // inflate with the parent produced these params, and here they are overwritten with the
        // size given to setContext.
        layoutParams.width = width;
        layoutParams.height = height;

        if ("topic".equals(type)) {
            // A 6dp bottom margin separates topic cards; the cast relies on the parent being a
            // RecyclerView, so that the params are RecyclerView.LayoutParams.
            int margin = DensityUtil.dip2px(context, 6f);
            ((RecyclerView.LayoutParams) layoutParams).setMargins(0, 0, 0, margin);
        }
        return new BannerHolder(mView);
    }

    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
        if (holder instanceof BannerHolder) {
            BannerHolder bHolder = ((BannerHolder) holder);
            // The layout manager and the decoration are set on a holder's first bind only, so the
            // decoration is not added again on every rebind; the images and list follow each item.
            if (bHolder.mRecyclerView.getAdapter() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                bHolder.mRecyclerView.setLayoutManager(layoutManager);
            }
            // position indexes list directly, so it must already be a list index. An empty url
            // skips the load and leaves the previous image in a reused holder.
            String background_url = list.get(position).getBackground_url();
            String angle_url = list.get(position).getAngle_url();
            if (!TextUtils.isEmpty(background_url)) {
                ImageLoadUtils.displayImg(context, bHolder.ivBannerBg, background_url, 0);
            }
            if (!TextUtils.isEmpty(angle_url)) {
                ImageLoadUtils.displayImg(context, bHolder.ivBannerInfoBg, angle_url, 0);
            }
            bHolder.title.setText(list.get(position).getTitle());
            bHolder.tvDesc.setText(list.get(position).getWords());
            // UNSPECIFIED specs with size 0 let the container measure at its natural size,
            // independent of the parent.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bHolder.llBottomcContainer.measure(w, h);// 这里先测量一下llBottomcContainer的宽高
            int width = bHolder.llBottomcContainer.getMeasuredWidth();
            int height = bHolder.llBottomcContainer.getMeasuredHeight();
            // Copying the measured size onto the angle image makes that image cover exactly the
            // text container it sits behind.
            bHolder.ivBannerInfoBg.getLayoutParams().width = width;
            bHolder.ivBannerInfoBg.getLayoutParams().height = height;
            //setImage
            BannerListAdapter listAdapter = new BannerListAdapter(context, list.get(position).getImage_list_url());
            bHolder.mRecyclerView.setAdapter(listAdapter);
            // Holders are reused across cards, so the decoration is added only once per nested
            // list; it reads the current adapter count on every call.
            if (bHolder.mRecyclerView.getItemDecorationCount() == 0) {
                bHolder.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Measures the thumbnail at its natural size because offsets are requested
                        // before layout has measured it; the width feeds the overlap formula.
                        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int viewWidth = view.getMeasuredWidth();
                        double totalWidth = DensityUtil.getScreenWidth(context) * 0.6;
                        //重叠距离 margin=ViewWidth-(总宽度-ViewWidth)/(总数-1)
                        double margin = viewWidth - (totalWidth - viewWidth) / (parent.getAdapter().getItemCount() - 1);
                        //除最后一个外，右边距取margin的负数，使图片相互叠加
                        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                            // Example: a 1080px screen gives 648. Four 200px thumbnails give
                            // (648-200)/3≈149.3 and margin≈50.7, so right is -50 after truncation.
                            // Each image then starts 150px after the previous one, and the last
                            // ends near 650. With one image the divisor is zero, which gives an
                            // infinite double rather than an exception, but the lone item is last
                            // and gets no offset.
                            outRect.right = -(int) margin;
                        }
                    }
                });
            }
            if ("topic".equals(type)) {
                // Topic cards get 4dp padding, a visible divider and no go label. These are set
                // only in topic mode, and the mode belongs to the whole adapter.
                int padding = DensityUtil.dip2px(context, 4f);
                bHolder.rlContainer.setPadding(padding, padding, padding, padding);
                bHolder.rlLine.setVisibility(View.VISIBLE);
                bHolder.tvGo.setVisibility(View.GONE);
            }
            bHolder.tvViewCount.setText(ChangeUtils.numKeepDecimal(list.get(position).getView_count(), "k"));
            bHolder.tvLikeCount.setText(ChangeUtils.numKeepDecimal(list.get(position).getLike_count(), "k"));
            // 点击监听
            enterListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name records which mode the click came from, and the item id is
                    // sent as a string.
                    if ("banner".equals(type)) {
                        HttpProtobuf.getInstance().uploadTaskEvent("topic_cli", list.get(position).getId() + "");
                    } else if ("topic".equals(type)) {
                        HttpProtobuf.getInstance().uploadTaskEvent("topic_list_cli", list.get(position).getId() + "");
                    }

                    Intent intent = new Intent(context, SpecialActivity.class);
                    intent.putExtra("banner", list.get(position));
                    // The card's position travels with the entity. The screen opens for a result
                    // with request code 1001, so the calling Activity can match the reply.
                    intent.putExtra("position", position);
                    ((Activity) context).startActivityForResult(intent, 1001);
                }
            };
            // One listener covers the card area, the thumbnail row and the enter button.
            bHolder.rlBannerContainer.setOnClickListener(enterListener);
            bHolder.mRecyclerView.setOnClickListener(enterListener);
            bHolder.btnEnter.setOnClickListener(enterListener);
            // The go label opens a different screen, passing the entity under "data" and expecting
            // no result; in topic mode the label is hidden.
            bHolder.tvGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HotSpecialActivity.class);
                    intent.putExtra("data", list.get(position));
                    context.startActivity(intent);
                }
            });
            // Outside topic mode the top area also opens the go label's screen.
            if (!"topic".equals(type)) {
                bHolder.llTopContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HotSpecialActivity.class);
                        intent.putExtra("data", list.get(position));
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Looks up every view of the card layout once per holder.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlContainer;
        public RelativeLayout llTopContainer;
        public LinearLayout llBottomcContainer;
        public RelativeLayout rlLine;
        public ImageView ivBannerBg;
        public ImageView ivBannerInfoBg;
        public TextView title;
        public TextView tvDesc;
        public TextView tvViewCount;
        public TextView tvLikeCount;
        public Button btnEnter;
        public TextView tvGo;
        public RelativeLayout rlBannerContainer;
        public RecyclerView mRecyclerView;

        public BannerHolder(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            llTopContainer = itemView.findViewById(R.id.ll_top_container);
            llBottomcContainer = itemView.findViewById(R.id.ll_bottom_container);
            rlLine = itemView.findViewById(R.id.rl_line);
            ivBannerBg = itemView.findViewById(R.id.iv_banner_bg);
            ivBannerInfoBg = itemView.findViewById(R.id.iv_banner_info_bg);
            title = itemView.findViewById(R.id.tv_banner_title);
            tvDesc = itemView.findViewById(R.id.tv_banner_desc);
            tvViewCount = itemView.findViewById(R.id.tv_view_count);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count);
            btnEnter = itemView.findViewById(R.id.btn_enter);
            tvGo = itemView.findViewById(R.id.bn_find_banner_go);
            rlBannerContainer = itemView.findViewById(R.id.rl_banner_container);
            mRecyclerView = itemView.findViewById(R.id.rv_banner_container);
        }
    }

    /**
     * Shows one card's thumbnail urls; the outer bind creates a fresh instance for each card.
     */
    public class BannerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> urls;
        private final Context context;

        public BannerListAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_find_banner_image_item, parent, false);
            return new ItemViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // A failed lookup or load is printed, and that row is left unfilled instead of the
                // list crashing.
                String text = urls.get(position);
                if (holder instanceof ItemViewHolder) {
                    ImageLoadUtils.displayImg(context, ((ItemViewHolder) holder).iv, text, 15);

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The url list must be non-null; this runs outside any try block.
            return urls.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv;

            public ItemViewHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.img_active);
                // Each thumbnail sits on a white shape with a 2dp white border and 5dp corners,
                // which gives it a frame.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(DensityUtil.dip2px(context, 2f), Color.parseColor("#FFFFFF"));
                drawable.setCornerRadius(DensityUtil.dip2px(context, 5f));
                drawable.setColor(Color.parseColor("#FFFFFF"));
                iv.setBackground(drawable);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // One view type per position, so thumbnail holders are never shared between positions.
            return position;
        }
    }
}
