/*
 * Base adapter that inflates each item from a subclass-chosen layout, wraps it in a subclass-built
 * holder, and routes debounced clicks and long presses from chosen views to one adapter-wide
 * listener each, passing the item's current adapter position.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ClickUtils;

public abstract class BaseRecyclerViewAdapter<T extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder> extends RecyclerView.Adapter<T>{

    /**
     * Set from the parent on each onCreateViewHolder call and null until the first holder is
     * created.
     */
    private Context mContext;

    private OnRecyclerViewItemClick clickListener;
    private OnRecyclerViewItemLongClick longListener;

    public void addClickListener(OnRecyclerViewItemClick clickListener){
        this.clickListener = clickListener;
    }

    public void addLongClickListener(OnRecyclerViewItemLongClick listener){
        this.longListener = listener;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return onCreateHolder(LayoutInflater.from(mContext).inflate(onCreateItemLayout(parent, viewType), parent, false), viewType);
    }

    protected abstract int onCreateItemLayout(ViewGroup parent, int viewType);

    protected abstract T onCreateHolder(View itemView, int viewType);

    /**
     * Non-static inner class, so every holder reads the enclosing adapter's current listeners at
     * click time, even ones set after binding.
     */
    public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        protected void addClick(View layout){
            // Debounced through ClickUtils, so rapid repeat taps do not fire the listener twice.
            ClickUtils.applyGlobalDebouncing(layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was
                        // removed before layout, so listeners should check it.
                        clickListener.onRecyclerViewItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        protected void addLongClick(View layout){
            layout.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            if(longListener != null){
                longListener.onRecyclerViewItemLongClick(v, getAdapterPosition());
                // Returning true consumes the long press; with no listener it returns false so the
                // view's default handling still runs.
                return true;
            }
            return false;
        }
    }

    public interface OnRecyclerViewItemClick{
        void onRecyclerViewItemClick(View v, int position);
    }
    public interface OnRecyclerViewItemLongClick{
        void onRecyclerViewItemLongClick(View v, int position);
    }
}
