/*
 * Collects static helpers used around the app: a login dialog, one shared Toast, map-to-JSON and
 * signing helpers, percent-encoding, and manifest meta-data lookups cached in static fields. It
 * also holds package, signature and foreground checks. Several helpers copy map keys into a
 * TreeSet first, so keys are visited in natural String order. Most methods catch every Throwable
 * and return a neutral value ("", false or an empty JSONObject) instead of throwing.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.login.model.WeChatManager;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.mileren.dczt.vivo.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class MyCommon {

    /**
     * Prefix placed in front of this class's log lines.
     */
    private static String TAG = "[MyCommon]:";

    public static void showLoginDialog(final FragmentActivity activity) {
        // Without a callback, success and cancel only change the dialog itself.
        showLoginDialog(activity, null);
    }

    /**
     * 显示登录弹窗
     *
     * @param activity
     */
    public static void showLoginDialog(final FragmentActivity activity, final UserCallback callback) {
        // Builds the dialog from a layout and wires the login row, the two policy links and the
        // close button, then shows the dialog and resizes its window. The agreement box starts
        // ticked, and login only starts while it stays ticked.
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.bn_wallpaper_dialog_login, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

        Button btnDismiss = view.findViewById(R.id.btn_wallpaper_dialog_dismiss);
        LinearLayout llWxLogin = view.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout);
        TextView tvPrivacy = view.findViewById(R.id.tv_privacy);
        final CheckBox cbAgreement = view.findViewById(R.id.cb_wallpaper_agreement_check);
        cbAgreement.setChecked(true);

        llWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbAgreement.isChecked()) {
                    // The app id is read from InitInfo's init data. The result arrives in
                    // onFinished as a code plus a JSON body. That body's "msg" is shown for codes
                    // 0, 2 and 3, code 1 counts as success, and any other code does nothing.
                    WeChatManager.getInstance().login(activity, InitInfo.getInitData().getContent().getWx_appid(), new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                            // A null body shows a fixed error toast, whatever the code.
                            if (data == null) {
                                showText(activity, "登录异常");
                                return;
                            }

                            try {
                                String msg = data.optString("msg");

                                if (code == 0) {
                                    showText(activity, msg);
                                } else if (code == 1) {
                                    //登录成功
                                    showText(activity, "登录成功");
                                    // On success the LOGIN_FIN event is uploaded with "1", the
                                    // dialog closes, and then the callback refreshes the user
                                    // view.
                                    HttpProtobuf.getInstance().uploadTaskEvent(Constant.PushEvent.Event.LOGIN_FIN, "1");
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.updateUserView();
                                    }
                                } else if (code == 2) {
                                    showText(activity, msg);
                                } else if (code == 3) {
                                    showText(activity, msg);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // With the box unticked, only this toast appears and no login call is made.
                    showText(activity, "必须勾选同意后才能进行登录");
                }
            }
        });

        SpannableString ssUserAgreement = new SpannableString("《用户服务协议》");
        ssUserAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Both links append the app id from WallpaperAppManager to a fixed path and open
                // the page full screen.
                String webUrl = "https://service.example/index/privacy/user/" + WallpaperAppManager.getInstance().getAppId();
                WebViewManager.getInstance().showFullScreeWebView(activity, webUrl, true, null);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // super applies the default link look first, so the underline stays and only the
                // colour is replaced with #EC4141.
                textPaint.setColor(Color.parseColor("#EC4141"));
            }
        }, 0, ssUserAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssPrivacyPolicy = new SpannableString("《隐私政策》");
        ssPrivacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                String webUrl = "https://service.example/index/privacy/index/" + WallpaperAppManager.getInstance().getAppId();
                WebViewManager.getInstance().showFullScreeWebView(activity, webUrl, true, null);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor("#EC4141"));
            }
        }, 0, ssPrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacy.setText("登录即代表您已同意 ");
        tvPrivacy.append(ssUserAgreement);
        tvPrivacy.append("\n和 ");
        tvPrivacy.append(ssPrivacyPolicy);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onLoginCancel();
                }
            }
        });

        // The window is adjusted after show(). The final setLayout of 260 by 300 dp overrides the
        // WRAP_CONTENT size set just before it.
        dialog.show();
        final Window window = dialog.getWindow();
        // The transparent background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setLayout(DensityUtil.dip2px(activity, 260), DensityUtil.dip2px(activity, 300));
    }

    /**
     * The one Toast shown by showText. Each new message cancels the previous one, so messages
     * replace each other rather than queue.
     */
    private static Toast toast = null;

    /**
     * 显示Toast
     *
     * @param text 显示文字
     */
    public static void showText(final Context context, final String text) {
        // Posting to the main Looper lets any thread call this, while the Toast is created and
        // shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        LogUtil.d(TAG + "context is null");
                        return;
                    }

                    // The old toast is cancelled before the empty-text check, so showText(ctx, "")
                    // just clears what is on screen.
                    if (toast != null) {
                        LogUtil.d(TAG + "toast is null");
                        toast.cancel();
                    }

                    if (TextUtils.isEmpty(text)) {
                        LogUtil.d(TAG + "text is empty");
                        return;
                    }

                    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps a message as {"msg": msg}. A put failure is printed and the object is returned anyway.
     */
    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * URLEncoder gives form encoding, and three substitutions turn it into plain percent-encoding.
     * For example, "a b*~" encodes to "a+b*%7E" and leaves as "a%20b%2A~". Null or empty input
     * returns "".
     */
    public static String percentEncode(String sContent) {
        if (TextUtils.isEmpty(sContent)) {
            return "";
        }

        try {
            String content = URLEncoder.encode(sContent, "UTF-8");
            return content.replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将Map按key的自然顺序排序（字符进行排序）；
     *
     * @param map
     * @return
     */
    public static JSONObject getJSONForMap(Map<String, Object> map) {
        JSONObject params = new JSONObject();
        try {
            // A null map or a null key throws here, before any put. The exception is caught and an
            // empty object is returned.
            Set<String> keySet = new TreeSet<>(map.keySet());
            for (String key : keySet) {
                Object o = map.get(key);
                params.put(key, o);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 将Map的值转为字符串
     *
     * @param map
     * @return
     */
    public static Map<String, String> getMapString(Map<String, Object> map) {
        Map<String, String> params = new HashMap<>();
        try {
            Set<String> keySet = new TreeSet<>(map.keySet());
            for (String key : keySet) {
                Object o = map.get(key);
                // Concatenating with "" turns a null value into the string "null".
                params.put(key, o + "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 首字母转大写
     *
     * @param s
     * @return
     */
    public static String toUpperCaseFirstOne(String s) {
        // s must be non-empty and non-null, or charAt(0) throws. For example, "name" gives "Name",
        // and an already-capitalised s is returned as is.
        if (Character.isUpperCase(s.charAt(0)))
            return s;
        else
            return (new StringBuilder())
                    .append(Character.toUpperCase(s.charAt(0)))
                    .append(s.substring(1))
                    .toString();
    }

    /**
     * 首字母转小写
     *
     * @param s
     * @return
     */
    public static String toLowerCaseFirstOne(String s) {
        // This has the same precondition as toUpperCaseFirstOne; "Name" gives "name".
        if (Character.isLowerCase(s.charAt(0)))
            return s;
        else
            return (new StringBuilder())
                    .append(Character.toLowerCase(s.charAt(0)))
                    .append(s.substring(1))
                    .toString();
    }

    public static String mapJsonString(HashMap<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            Set<String> keySet = new TreeSet<>(map.keySet());
            for (String key : keySet) {
                Object o = map.get(key);
                // String.valueOf stores every value as a JSON string, so 5 becomes "5" and null
                // becomes "null".
                json.put(key, String.valueOf(o));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 判端当前界面是否在前台
     *
     * @param mContext mContext
     * @return
     */
    public static boolean isAppOnForeground(Activity mContext) {
        try {
            // Returns a list of application processes that are running on the
            // device

            ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the process whose name equals the package name is checked, so work in a
            // separately named process is not counted.
            String packageName = mContext.getApplicationContext().getPackageName();
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
                if (appProcesses == null) {
                    return false;
                }
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // The name of the process that this object is associated
                    // with.
                    if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否在前台
     *
     * @param mActivity
     * @return
     */
    public static boolean isTopActivityOfApp(Activity mActivity) {
        try {
            // Returns the most recent running task
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single most recent task is checked, by comparing its top activity's package
            // with this app's. Any failure is silently turned into false.
            List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
            if (!appProcesses.isEmpty()) {
                ActivityManager.RunningTaskInfo task = appProcesses.get(0);
                return task.topActivity.getPackageName().equals(mActivity.getPackageName());
            }
        } catch (Throwable e) {
        }

        return false;
    }

    public static String getUrlMark(String url) {
        if (url.contains("?")) {
            return url.split("\\?").length >= 2 ? "&" : "";
        } else {
            return "?";
        }
    }

    public void openGooglePlay(Activity mActivity) {
        try {
            //这里开始执行一个应用市场跳转逻辑
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
            // Restricting the market intent to the Play Store package means it resolves only when
            // that app is installed. The resolveActivity checks avoid starting an intent that
            // nothing can handle.
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) { //可以接收
                mActivity.startActivity(intent);
            } else { //没有应用市场，我们通过浏览器跳转到Google Play
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                //这里存在一个极端情况就是有些用户浏览器也没有，再判断一次
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
                // If neither the store nor a browser can handle the link, nothing happens.
                if (browserIntent.resolveActivity(mActivity.getPackageManager()) != null) { //有浏览器
                    mActivity.startActivity(browserIntent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache for getAppID. It stays "" until a lookup succeeds, so a failed lookup is retried on
     * every call.
     */
    private static String appID = "";

    public static String getAppID(Context context) {
        try {
            if (!TextUtils.isEmpty(appID)) {
                return appID;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the application's manifest meta-data. A missing entry leaves o null, toString
            // throws, and the method falls through to return "". toString also turns numeric
            // meta-data into text.
            Object o = appInfo.metaData.get(XML_BN_APP_ID);
            appID = o.toString();
            return appID;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String appKey = "";

    public static String getAppKey(Context context) {
        try {
            if (!TextUtils.isEmpty(appKey)) {
                return appKey;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Same cached meta-data pattern as getAppID, under the XML_APP_KEY entry.
            Object o = appInfo.metaData.get(XML_APP_KEY);
            appKey = o.toString();
            return appKey;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Meta-data names looked up by getAppID, getAppKey and getJHChannel.
     */
    private static final String XML_BN_APP_ID = "APP_ID";
    private static final String XML_APP_KEY = "APP_KEY";
    private static final String XML_CHANNEL = "JUNHAI Channel";

    private static String jhChannel = "";

    public static String getJHChannel(Context context) {
        try {
            if (!TextUtils.isEmpty(jhChannel)) {
                return jhChannel;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Same cached meta-data pattern as getAppID, under the XML_CHANNEL entry.
            Object o = appInfo.metaData.get(XML_CHANNEL);
            jhChannel = o.toString();
            return jhChannel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取签名规则
     *
     * @param map
     * @return
     */
    public static String getSign(HashMap<String, Object> map, String appSecret) {
        String sign = "";

        try {
            // Joins key=value pairs in sorted key order with no separators, appends appSecret,
            // then hashes with Cryptography.md5. For example, {b=2, a=1} with secret "s" hashes
            // "a=1b=2s". A null map is caught and "" is returned.
            Set<String> keySet = new TreeSet<>(map.keySet());
            for (String key : keySet) {
                Object o = map.get(key);
                sign += key + "=" + o;
            }
            sign += appSecret;
            sign = Cryptography.md5(sign);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Returns "" when the package lookup throws.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 打印指定包名的md5值
     *
     * @param context
     * @param targetPackageName
     */
    public static void printSignatureMD5(Context context, String targetPackageName) {
        try {
            String thisMD5 = getMD5MessageDigest(context, targetPackageName);
            // Logged through LogUtil.e, the level that still prints under LogUtil's default
            // threshold.
            LogUtil.e(TAG + "packageName = " + targetPackageName + " Sign MD5 =" + thisMD5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定包名的md5值
     *
     * @param context
     * @param mPackageName
     * @return
     */
    public static String getMD5MessageDigest(Context context, String mPackageName) {
        String resultMD5 = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);//获取签名信息
            Signature[] signs = packageInfo.signatures;
            // Only the first signature is hashed.
            Signature sign = signs[0];

            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            messageDigest.update(sign.toByteArray());
            byte[] bytes = messageDigest.digest();
            StringBuilder hexValue = new StringBuilder();
            // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A gives "0a". The
            // result is a 32-character lowercase string.
            for (byte b : bytes) {
                int val = b & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            resultMD5 = hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result is the four-letter string "null", not a null reference.
            resultMD5 = "null";
        }
        return resultMD5;
    }

}
