/*
 * Shows the membership purchase screen. A grid of privileges is built from the two parallel
 * arrays, and a grid of three plans is built from prices in the init data. The pay button sends
 * the chosen plan to PaymentActivity. The plan index lives in selectPaymentPosition, which the
 * plan adapter's item callback updates. When PaymentActivity reports its RESULT_OK, this screen
 * closes as well. onCreate must run initView, initData and onClick in that order, because each
 * step uses what the one before it created.
 */
package com.jaltano.wallpaper.my.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.my.adpter.VipAmountListAdapter;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenVipActivity extends AppCompatActivity {
    private TextView tvPrivacy;
    private TextView tvPrivacy2;
    private GridView gvPrivilegeList;
    private GridView gvAmountList;
    private Button btnGoPayment;
    private SimpleAdapter adapter;
    private VipAmountListAdapter amountListAdapter;
    private List<HashMap<String, Object>> planList;
    private Context context;

    private RelativeLayout reBack;
    /**
     * imgs and texts are parallel arrays. initData loops over the length of imgs and reads texts
     * at the same index, so texts needs at least as many entries as imgs; both have eight.
     */
    private int[] imgs = {R.mipmap.bn_open_vip_ad_icon, R.mipmap.bn_open_vip_resources_icon,
            R.mipmap.bn_open_vip_crown_icon, R.mipmap.bn_open_vip_exclusive_icon,
            R.mipmap.bn_open_vip_id_icon, R.mipmap.bn_open_vip_leaf_icon,
            R.mipmap.bn_open_vip_star_icon, R.mipmap.bn_open_vip_diamond_icon};
    private String[] texts = {"免广告解锁", "资源任意用", "皇冠头衔", "专属功能", "金色ID", "纯净模式", "丝滑体验", "尊贵特权"};
    /**
     * Index into planList of the chosen plan. It starts at 2, the "vip.lifetime" entry, so a plan is
     * chosen before any tap. A negative value blocks payment.
     */
    private int selectPaymentPosition = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_open_vip_activity);
        context = this;

        // initView must come first because the other two steps use its views. onClick must follow
        // initData because it registers a listener on amountListAdapter, which initData creates.
        initView();
        initData();
        onClick();
    }

    private void initView() {
        gvPrivilegeList = findViewById(R.id.gv_wallpaper_open_vip_privilege_list);
        gvAmountList = findViewById(R.id.gv_wallpaper_open_vip_amount_list);
        btnGoPayment = findViewById(R.id.btn_wallpaper_open_vip_charge);
        tvPrivacy = findViewById(R.id.tv_privacy);
        tvPrivacy2 = findViewById(R.id.tv_privacy2);

        View title = findViewById(R.id.bn_top_nav_bar);
        TextView tvTitle = title.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        View line = title.findViewById(R.id.v_my_list_line);
        reBack = title.findViewById(R.id.re_my_list_back);
        line.setVisibility(View.GONE);
        tvTitle.setText("开通会员");
        ImmersionUtils.show(this, "#FFFFFF");
    }

    private void initData() {
        // gridview
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imgs.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", imgs[i]);
            map.put("text", texts[i]);
            list.add(map);
        }
        // The key arrays map "image" to the icon view and "text" to the text view by position, so
        // each map built above fills one grid cell.
        adapter = new SimpleAdapter(this, list,
                R.layout.bn_wallpaper_open_vip_gv_item, new String[]{"image",
                "text"}, new int[]{R.id.iv_wallpaper_open_vip_icon,
                R.id.tv_wallpaper_open_vip_text});
        gvPrivilegeList.setAdapter(adapter);

        // gridview
        String month = InitInfo.getInitData().getContent().getProducts().getMonth();
        String year = InitInfo.getInitData().getContent().getProducts().getYear();
        // The lifetime price comes from the init config first. When that value is null or empty,
        // the lifetime price from the init data's products is used instead.
        String life = InitConfigInfo.getInitConfigInfo().getLife_price();
        if (TextUtils.isEmpty(life)) {
            life = InitInfo.getInitData().getContent().getProducts().getLife();
        }

        planList = new ArrayList<HashMap<String, Object>>();
        // These four arrays are parallel, with index 0 the month plan, 1 the year plan and 2 the
        // lifetime plan. The default selectPaymentPosition of 2 relies on this order.
        String[] product = new String[]{"vip.1month", "vip.1year", "vip.lifetime"};
        String[] title = new String[]{"包月套餐", "年度套餐", "终身会员"};
        String[] amount = new String[]{month, year, life};
        // Whatever amountKeepDecimal returns is placed between "￥" and a unit suffix. The suffix
        // is "/月" for the month plan, "/年" for the year plan and "元" for lifetime.
        String[] amountText = new String[]{"￥" + ChangeUtils.amountKeepDecimal(month) + "/月",
                "￥" + ChangeUtils.amountKeepDecimal(year) + "/年",
                "￥" + ChangeUtils.amountKeepDecimal(life) + "元",
        };
        for (int i = 0; i < title.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The pay button reads back "product", "title" and "amount" from this map by planList
            // index. "amountText" is not read in this class and only reaches the adapter through
            // planList.
            map.put("product", product[i]);
            map.put("title", title[i]);
            map.put("amount", amount[i]);
            map.put("amountText", amountText[i]);
            planList.add(map);
        }
        amountListAdapter = new VipAmountListAdapter(this, planList);
        gvAmountList.setAdapter(amountListAdapter);
    }

    private void onClick() {
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnGoPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user whose vip time equals "9999-99-99" only gets a toast refusing the
                // purchase, and nothing else happens.
                if ("9999-99-99".equals(UserInfo.getUserInfo().getVipTime())) {
                    MyCommon.showText(context, "你已经是终身会员, 不能再继续购买");
                    return;
                }
                if (selectPaymentPosition < 0) {
                    MyCommon.showText(context, "请选择一种套餐");
                    return;
                }

                // Any Throwable here is printed and the tap then does nothing. This covers an
                // index out of range from the unchecked selection, or a null map value on
                // toString.
                try {
                    String product = planList.get(selectPaymentPosition).get("product").toString();
                    // A "pay" event carrying the product id is uploaded before PaymentActivity
                    // starts, even if the user later backs out.
                    HttpProtobuf.getInstance().uploadTaskEvent("pay", product);
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("position", selectPaymentPosition);
                    intent.putExtra("title", planList.get(selectPaymentPosition).get("title").toString());
                    intent.putExtra("amount", planList.get(selectPaymentPosition).get("amount").toString());
                    intent.putExtra("product_id", product);
                    // onActivityResult does not check this request code 1001 and only looks at the
                    // result code.
                    startActivityForResult(intent, 1001);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        amountListAdapter.setOnItemClickListener(new VipAmountListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int listPosition) {
                // listPosition is stored as the planList index without any range check.
                selectPaymentPosition = listPosition;
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = WallpaperAppManager.getInstance().getAppId();
                // Each privacy link is built by appending the app id to a fixed path and opened in
                // the full-screen web view. The second link differs only in its path segment.
                String url = "https://privacy.example/index/privacy/member/" + appId;
                WebViewManager.getInstance().showFullScreeWebView(OpenVipActivity.this, url, true);
            }
        });

        tvPrivacy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = WallpaperAppManager.getInstance().getAppId();
                String url = "https://privacy.example/index/privacy/monthly/" + appId;
                WebViewManager.getInstance().showFullScreeWebView(OpenVipActivity.this, url, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PaymentActivity.RESULT_OK is 1001, not Activity.RESULT_OK (-1). PaymentActivity sets it
        // only in onBuySuccess, so a finished payment closes this screen too. Any other result,
        // such as leaving by the back button, keeps it open.
        if (resultCode == PaymentActivity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases what ImmersionUtils.show set up in initView.
        ImmersionUtils.destroy(this);
    }
}
