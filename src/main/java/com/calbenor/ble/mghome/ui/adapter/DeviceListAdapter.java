/*
 * Shows a fixed four rows, each with the same name passed to the constructor and a logo background
 * picked at random from seven colour resources. The BaseRecyclerViewAdapter hooks supply the row
 * layout id and wrap the inflated view in a DeviceHolder, whose fields are bound by annotation.
 */
package com.calbenor.ble.mghome.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseRecyclerViewAdapter;

import java.util.Random;

import butterknife.BindView;

public class DeviceListAdapter extends BaseRecyclerViewAdapter<DeviceListAdapter.DeviceHolder> {

    private static int[]rlBg=new int[]{R.color.device_color1,R.color.device_color2,R.color.device_color3,R.color.device_color4,
        R.color.device_color5,R.color.device_color6,R.color.device_color7
    };
    private Random mRandom;
    private String name;

    public DeviceListAdapter(String name){
        this.name=name;
    }

    @Override
    protected DeviceHolder onCreateHolder(View view, int viewType) {
        return new DeviceHolder(view);
    }

    @Override
    protected int onCreateItemLayout(ViewGroup parent, int viewType) {
        return R.layout.item_device;
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        holder.tvName.setText(name);
        // A new colour is drawn on every bind, so a row can change colour when it is scrolled back
        // into view.
        holder.rlLogo.setBackgroundResource(getColor());
    }

    private int getColor(){
        // The generator is created on first use and then reused for every later bind.
        if(mRandom==null){
            mRandom=new Random();
        }
        // nextInt(rlBg.length) returns 0 to 6 for the seven entries, exactly the array's index
        // range, so adding or removing colours needs no other change.
        int index=mRandom.nextInt(rlBg.length);
        return rlBg[index];
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    public class DeviceHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.rlLogo)
        RelativeLayout rlLogo;

        @BindView(R.id.tvName)
        TextView tvName;

        public DeviceHolder(View itemView) {
            super(itemView);
        }
    }
}
