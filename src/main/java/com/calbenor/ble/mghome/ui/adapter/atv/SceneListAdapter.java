/*
 * Draggable grid of scene cards. convert sets the scene name, swaps the state icon for rename,
 * details and delete controls in edit mode, and registers four clickable children. It then styles
 * the card part: in ATV mode it only gets a transparent background, otherwise its margin and
 * padding alternate by position to form two columns. initClickStyle attaches a touch listener that
 * swaps the state icon while the card is pressed.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.SceneBean;

import java.util.List;

public class SceneListAdapter extends BaseItemDraggableAdapter<SceneBean,BaseViewHolder> {

    private boolean editMode = false;

    //是否Atv场景模式
    private boolean isAtvMode = false;

    public SceneListAdapter(List<SceneBean> data) {
        super(R.layout.item_scene, data);
    }

    public void setAtvMode(boolean mode) {
        this.isAtvMode = mode;
    }

    /**
     * Redraws all rows so the menu, state icon and delete button switch at once.
     */
    public void setEditMode(boolean mode) {
        this.editMode = mode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SceneBean sceneBean) {
        initClickStyle(baseViewHolder);

        baseViewHolder.setText(R.id.tvSceneName,sceneBean.getSceneName());

        if (editMode){
            baseViewHolder.setVisible(R.id.llMenu,true);
            baseViewHolder.setVisible(R.id.ivState,false);
            baseViewHolder.setVisible(R.id.btnDel,true);
        } else {
            baseViewHolder.setVisible(R.id.llMenu,false);
            baseViewHolder.setVisible(R.id.ivState,true);
            baseViewHolder.setVisible(R.id.btnDel,false);
        }
        baseViewHolder.addOnClickListener(R.id.llScene,R.id.tvRename,R.id.tvDetails,R.id.btnDel);

        if (isAtvMode) baseViewHolder.setBackgroundRes(R.id.rlScenePart,R.drawable.bg_transparent);
        else {
            // The cast requires the item view's layout params to be
            // GridLayoutManager.LayoutParams, so the list must use a GridLayoutManager outside ATV
            // mode.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) baseViewHolder.getView(R.id.rlScenePart).getLayoutParams();
            // Positions 2, 4, 6 and so on get right-side margin and padding; position 0 and every
            // odd position get left-side spacing.
            if ((baseViewHolder.getLayoutPosition()%2 == 0) &&  baseViewHolder.getLayoutPosition() != 0){
                params.setMargins(0,0,mContext.getResources().getDimensionPixelOffset(R.dimen.px_30),0);
                baseViewHolder.getView(R.id.rlScenePart).setPadding(0,0,mContext.getResources().getDimensionPixelOffset(R.dimen.px_14),0);
            }else {
                params.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.px_30),0,0,0);
                baseViewHolder.getView(R.id.rlScenePart).setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.px_14),0,0,0);
            }
            baseViewHolder.itemView.setLayoutParams(params);
        }
    }

    private void initClickStyle(BaseViewHolder helper) {
        RelativeLayout llLightPart = helper.getView(R.id.llScene);
        if (llLightPart != null) {
            // Set again on every bind, replacing the listener a reused view had. Pressing shows
            // the on icon and release or cancel restores the off icon. Returning false leaves the
            // event unconsumed, so the click registered for llScene still fires.
            llLightPart.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        helper.setImageResource(R.id.ivState, R.mipmap.ic_scene_on);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        helper.setImageResource(R.id.ivState, R.mipmap.ic_scene_off);
                        break;

                }
                return false;
            });
        }
    }
}
