/*
 * Describes a timed automation scene: its actions, loop count, end time, execution hour and
 * minute, and a repeat rule made of a dateType ("week" or "month") plus a list of day numbers.
 * showCycleTime combines the rule with showTime into one display line. getDate lazily creates the
 * list, so callers always receive a non-null list. It also serves as a leaf node in a tree
 * adapter.
 */
package com.calbenor.ble.mgsmart.entity.app.automatic;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.JsonAdapter;
import com.calbenor.ble.mgsmart.entity.converter.IntArrayConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

// 定义的场景
public class AdvanceSceneBean extends BaseExpandNode implements Serializable {

    private static final long serialVersionUID = -5369042485832085938L;


    public AdvanceSceneBean() {

    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getActionLoopCounter() {
        return actionLoopCounter;
    }

    public void setActionLoopCounter(int actionLoopCounter) {
        this.actionLoopCounter = actionLoopCounter;
    }

    public int getActionRoundEndTime() {
        return actionRoundEndTime;
    }

    public void setActionRoundEndTime(int actionRoundEndTime) {
        this.actionRoundEndTime = actionRoundEndTime;
    }

    public List<AdvanceActionBean> getActions() {
        return actions;
    }

    public void setActions(List<AdvanceActionBean> actions) {
        this.actions = actions;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Both fields are zero-padded, e.g. hour 7 and minute 5 give "07 : 05".
     */
    public String showTime() {
        return String.format("%02d : %02d", hour, minute);
    }

    /**
     * Stays -1 unless deserialisation sets it, since this class has no setter for it.
     */
    private int id = -1;

    /**
     * An empty or null dateType short-circuits to "--:--" without the time. Any other dateType
     * besides "week" or "month" yields only the time and suffix, e.g. " 08 : 30执行".
     */
    public String showCycleTime() {
        if (TextUtils.isEmpty(dateType)) {
            return "--:--";
        }
        StringBuffer tmp = new StringBuffer();
        // 每天
        if ((dateType.equals("week") && getDate().size() == 7)
                || (dateType.equals("month") && getDate().size() == 31)) {
            tmp.append("每天");
        } else if (dateType.equals("week") && date.size() == 5 && date.containsAll(Arrays.asList(1, 2, 3, 4, 5))) {
            tmp.append("每周工作日");
        } else if (dateType.equals("week") && date.size() == 2 && date.containsAll(Arrays.asList(6, 7))) {
            tmp.append("每周末");
        } else {
            if (dateType.equals("week")) {
                tmp.append("每周");
                // Days are appended in list order with no separator, and values outside 1–7 are
                // skipped. For example, [3,1] gives "每周三一".
                for (Integer i : getDate()) {
                    switch (i) {
                        case 1:
                            tmp.append("一");
                            break;
                        case 2:
                            tmp.append("二");
                            break;
                        case 3:
                            tmp.append("三");
                            break;
                        case 4:
                            tmp.append("四");
                            break;
                        case 5:
                            tmp.append("五");
                            break;
                        case 6:
                            tmp.append("六");
                            break;
                        case 7:
                            tmp.append("日");
                            break;
                    }
                }
            } else if (dateType.equals("month")) {
                tmp.append("每月");
                for (int i : getDate()) {
                    tmp.append(i);
                    // Comparing by value with the last element leaves out the separator for any
                    // entry equal to the last one. For example, [1,15] gives "每月1、15号".
                    if (i != CollectionsKt.last(getDate())) {
                        tmp.append("、");
                    }
                }
                tmp.append("号");
            }
        }


        // Appended in every case except an empty dateType, e.g. "每周末 08 : 30执行".
        tmp.append(" ").append(showTime()).append("执行");
        return tmp.toString();
    }

    private int hour;
    private int minute;

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public List<Integer> getDate() {
        // Creates and stores an empty list on first access, so later callers share and can modify
        // the same instance.
        if (date == null) {
            date = new ArrayList<>();
        }
        return date;
    }

    public void setDate(List<Integer> date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    private List<AdvanceActionBean> actions;
    private int actionLoopCounter;
    private int actionRoundEndTime;
    private String name;
    private String intro;


    /**
     * The empty default makes showCycleTime return "--:--" until a rule is set.
     */
    private String dateType = "";
    /**
     * Read and written through IntArrayConverter rather than through Gson's default list handling.
     */
    @JsonAdapter(IntArrayConverter.class)
    private List<Integer> date;
    /**
     * New scenes start enabled.
     */
    private boolean enable = true;

    private int gatewayId;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Returns null, so the node has no children to expand.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }


    //中间变量
    public boolean check = false;

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }
}
