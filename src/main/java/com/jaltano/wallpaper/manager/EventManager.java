/*
 * Singleton for reporting user-action events. uploadSlide turns a column id into a numeric code
 * and forwards it with the column names to HttpProtobuf as a "slide" task event.
 */
package com.jaltano.wallpaper.manager;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.wallpaper.statistics.HttpProtobuf;

public class EventManager {

    public static final EventManager instance = new EventManager();

    public static EventManager getInstance() {
        return instance;
    }


    public void uploadFindSlide(Context activity, String main_column, String second_column,
                                String additional_column) {
    }
    public void uploadFindSlide(Context activity, String main_column, String second_column,
                                String three_column, String additional_column) {
    }

    /**
     * 大厅横向滑动事件上报
     *
     * @param slide_id            栏目标识 hot、find、topic，分别上报为 1、2、3
     * @param main_column         主栏目
     * @param second_column       二级栏目
     * @param additional_column   附加信息
     */
    public void uploadSlide(String slide_id, String main_column, String second_column,
                            String additional_column) {
        String value = "";
        // A switch on a String throws NullPointerException when slide_id is null. Matching is
        // exact and case-sensitive, so, for example, "Hot" falls to default.
        switch (slide_id) {
            case "hot"://热门
                value = "1";
                break;
            case "find"://精选
                value = "2";
                break;
            case "topic"://专题
                value = "3";
                break;
            default://未知
                value = "";
                break;
        }
        // Unknown ids leave value empty and send nothing. Example: uploadSlide("find", "a", "b",
        // "c") sends ("slide", "2", "a", "b", "c").
        if (!TextUtils.isEmpty(value)) {
            HttpProtobuf.getInstance().uploadTaskEvent("slide", value, main_column, second_column, additional_column);
        }
    }

    public void uploadFindImageNum(Context activity, String main_column, String second_column,
                                   int additional_column) {
    }

    public void delFindImageNum(Context activity, String main_column, String second_column) {
    }

    public void uploadFindPageNum(Context activity) {
    }

}
