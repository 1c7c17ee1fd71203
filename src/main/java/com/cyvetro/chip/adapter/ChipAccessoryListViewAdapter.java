/*
 * Fills a list of connected accessories: each row shows the device name, firmware version, a
 * battery percentage where the product reports one, and an icon picked by product id. Rows come
 * from a list handed in through setChipAccessoryList, not from the ArrayAdapter's own storage, so
 * getCount and getItem both read that list and treat null as empty. Item clicks can be forwarded
 * to a listener set with setClickListener.
 */
package com.cyvetro.chip.adapter;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.ChipAccessory;

import java.util.List;

public class ChipAccessoryListViewAdapter extends ArrayAdapter<ChipAccessory> implements AdapterView.OnItemClickListener {

    /**
     * Longer names are cut by the length filter on the name view, so a 20-character name shows
     * only its first 14 characters.
     */
    public static final int MAX_NAME_LENGTH = 14;
    public ChipAccessoryListViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.mContext = context;
    }

    /**
     * Shared by every getView call and reassigned on each one, so it only refers to the row
     * currently being bound.
     */
    private ViewHolder holder;

    private Context mContext;

    private List<ChipAccessory> chipAccessoryList;

    /**
     * Stores the given reference; getCount and getItem read it on every call, so the list view
     * sees changes to it the next time it asks for rows.
     */
    public void setChipAccessoryList(List<ChipAccessory> mChipAccessoryList){
        this.chipAccessoryList = mChipAccessoryList;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
	     TextView tvName;
	     ImageView iconImg;
	     RelativeLayout layoutEnergyLevel;
	     TextView version;
	     TextView energy;
	 }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only a fresh row is inflated and set up; a recycled convertView already has its font,
		// filter and holder from when it was first built.
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.accessory_list_item, parent, false);

            holder = new ViewHolder();

            TextView tvName = (TextView) convertView.findViewById(R.id.name);

            // Loaded from the app's assets once per inflated row, not once per bind.
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Biko_Regular.otf");
            tvName.setTypeface(myFont);
            tvName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_NAME_LENGTH)});

            TextView txtVersion = (TextView) convertView.findViewById(R.id.version);
            TextView txtEnergy = (TextView) convertView.findViewById(R.id.energy);
            ImageView deviceInfoTypeImg = (ImageView) convertView.findViewById(R.id.device_info_type_img);
            RelativeLayout layoutEnergyLevel = (RelativeLayout) convertView.findViewById(R.id.layout_energy_level);

            holder.tvName = tvName;
            holder.version = txtVersion;
            holder.energy = txtEnergy;
            holder.iconImg = deviceInfoTypeImg;
            holder.layoutEnergyLevel = layoutEnergyLevel;

            convertView.setTag(holder);
        }
		else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Null when position is past the end of the list; the row is then returned with whatever
		// text and images it already held.
		ChipAccessory chipAccessory = getItem(position);
        if(chipAccessory != null){

            holder.tvName.setText(chipAccessory.getBleDeviceName());
            holder.version.setText(chipAccessory.getFirmwareVer());

            //chip_bed (product id 51) has no battery level info, hide it
            if(chipAccessory.getProductId() != ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID){
                // A battery level of 80 shows as "80%".
                holder.energy.setText(chipAccessory.getBatteryLevel() + "%");
                holder.layoutEnergyLevel.setVisibility(View.VISIBLE);
            }
            else{
                // INVISIBLE rather than GONE, so the row keeps its layout space for the base
                // product.
                holder.layoutEnergyLevel.setVisibility(View.INVISIBLE);
            }
            // Product ids matching none of these four set no image, so the icon stays as the
            // layout or an earlier recycled row left it.
            if(chipAccessory.getProductId() == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID){
                holder.iconImg.setImageResource(R.drawable.icon_connected_chip_bed);
            }
            else if (chipAccessory.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID)
            {
                holder.iconImg.setImageResource(R.drawable.icon_connected_chip_smartband);
            }
            else if (chipAccessory.getProductId() == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID)
            {
                holder.iconImg.setImageResource(R.drawable.icon_connected_chip_ball);
            }
            else if (chipAccessory.getProductId() == ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_ID)
            {
                holder.iconImg.setImageResource(R.drawable.icon_connected_chip_dog);
            }
        }

        return convertView;
    }

    @Override
    public ChipAccessory getItem(int position) {
        if(chipAccessoryList  != null && chipAccessoryList.size() > position){
            return chipAccessoryList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return chipAccessoryList == null ? 0 : chipAccessoryList.size();
    }

    private AdapterView.OnItemClickListener clickListener;
    public void setClickListener(AdapterView.OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (clickListener != null) {
            clickListener.onItemClick(parent, view, position, id);
        }
    }
}
