/*
 * Wraps one control target of a static scene (a group, a device or a loop) as an expandable tree
 * node. The constructor picks ctlId and ctlType from the concrete IControl type and, for top-level
 * targets, builds a second level of child beans: the member devices of a group, or the loops of a
 * device that has more than one loop. The tree adapter does not read childs; it reads nodes, which
 * callers supply through setNodes and which is left out of Java serialization.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 静态场景中控制的对象
 */
@Deprecated
public class StaticSceneBean extends BaseExpandNode implements Serializable {
    /**
     * The fixed UID keeps previously serialized instances readable after the class changes;
     * altering it makes stored beans fail to deserialize.
     */
    private static final long serialVersionUID = 8508079858878301018L;
    private int id;
    /**
     * Stays -1 until setSortIndex assigns a position.
     */
    private int sortIndex = -1;
    private int parentId = -1;//上级id,-1表示没有上级
    private int transition;//过渡时间
    private int relativeDelayTime;//相对延时
    private int absoluteDelayTime;//绝对延时
    /**
     * Filled only by the constructor at level 0 for groups and multi-loop devices; it is null for
     * loops, single-loop devices, level-1 beans and the no-arg constructor.
     */
    private List<StaticSceneBean> childs;//子控制对象
    private long ctlId;//控制对象id
    /**
     * Stays null if control is none of the three checked types, for example a null control.
     */
    private String ctlType;//控制对象类型：group/device/loop
    private IControl control;//控制对象
    private int level = 0;//层级，0=第一级，1=第二级
    private boolean activate = false;
    /**
     * Transient, so after deserialization getChildNode returns null until setNodes is called
     * again.
     */
    private transient List<BaseNode> nodes;
    private long sceneId;


    /**
     * Only level 0 expands, and children are created with level 1, so the tree has at most two
     * levels.
     */
    public StaticSceneBean(IControl control, int level) {
        // New nodes start collapsed, whatever children they get.
        this.setExpanded(false);
        this.control = control;
        this.level = level;
        if (control instanceof GroupBean) {//控制对象是分组
            GroupBean groupBean = (GroupBean) control;
            ctlId = groupBean.getId();
            ctlType = "group";
            if (level == 0) {
                childs = new ArrayList<>();
                // getDeviceList() is iterated without a null check, so a level-0 group must return
                // a non-null list; a group with three devices gives three level-1 device children.
                for (MGDeviceBean meshDeviceInfo : groupBean.getDeviceList()) {
                    childs.add(new StaticSceneBean(meshDeviceInfo, level + 1));
                }
            }
        } else if (control instanceof LoopBean) {//控制对象是loop
            LoopBean loopBean = (LoopBean) control;
            ctlId = loopBean.getUnitId();
            ctlType = "loop";
        } else if (control instanceof MGDeviceBean) {//控制对象是设备
            MGDeviceBean meshDeviceInfo = (MGDeviceBean) control;
            ctlId = meshDeviceInfo.getId();
            ctlType = "device";
            // The device's child beans are built at level 1, so their own loops are never
            // expanded.
            if (level == 0) {
                // getLoopList() is called without a null check. A device with two loops gets two
                // loop children; with one loop, childs stays null because a lone loop adds no
                // choice.
                if (meshDeviceInfo.getLoopList().size() > 1) {
                    childs = new ArrayList<>();
                    for (LoopBean loopBean : meshDeviceInfo.getLoopList()) {
                        childs.add(new StaticSceneBean(loopBean, level + 1));
                    }
                }
            }
        }
    }

    /**
     * Leaves every field at its default: sortIndex and parentId are -1, level is 0, and control,
     * ctlType and childs are null.
     */
    public StaticSceneBean() {
    }

    public int getId() {
        return id;
    }

    public List<StaticSceneBean> getChilds() {
        return childs;
    }

    public void setChilds(List<StaticSceneBean> childs) {
        this.childs = childs;
    }

    public long getCtlId() {
        return ctlId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setCtlType(String ctlType) {
        this.ctlType = ctlType;
    }

    public String getCtlType() {
        return ctlType;
    }

    public void setCtlId(int ctlId) {
        this.ctlId = ctlId;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public boolean isActivate() {
        return activate;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getTransition() {
        return transition;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public int getRelativeDelayTime() {
        return relativeDelayTime;
    }

    public void setRelativeDelayTime(int relativeDelayTime) {
        this.relativeDelayTime = relativeDelayTime;
    }

    public int getAbsoluteDelayTime() {
        return absoluteDelayTime;
    }

    public void setAbsoluteDelayTime(int absoluteDelayTime) {
        this.absoluteDelayTime = absoluteDelayTime;
    }

    public IControl getControl() {
        return control;
    }

    public void setControl(IControl control) {
        this.control = control;
    }

    public void setNodes(List<BaseNode> nodes) {
        this.nodes = nodes;
    }


    /**
     * Returns the externally set nodes list rather than childs, so expanding in the adapter shows
     * only what setNodes provided.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return this.nodes;
    }
}
