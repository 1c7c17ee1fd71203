/*
 * Turns two parallel arrays into list rows: resource ids of label strings and drawable ids for
 * icons, shown in rows built from the layout id given to the constructor. The superclass gets an
 * empty array, so getCount takes its size from actionNames, and getView reads both arrays at the
 * same position. actionImages must therefore be at least as long as actionNames. A tap on a row's
 * icon sends that row's position to the listener set through setDriveActionAdapterListener, if one
 * is set.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.chip.R;

public class DriveActionAdapter extends ArrayAdapter<Integer> {

    private Context context;
    private int[] actionImages;
    private int[] actionNames;
    private int resourceId;

    public DriveActionAdapter(Context context, int[] actionNames, int[] actionImages, int resourceId) {
        // The layout passed here is not the one used to build rows; getView builds them from
        // resourceId, and the superclass holds no items of its own.
        super(context, R.layout.fragment_action_item, new Integer[]{});
        this.actionNames = actionNames;
        this.actionImages = actionImages;
        this.resourceId = resourceId;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Each new row caches its two child views in a ViewHolder stored as the view's tag, so
            // findViewById runs only when a row is first built, not when it is recycled.
            convertView = View.inflate(getContext(), resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.btnAction = (ImageView) convertView.findViewById(R.id.btn_action);
            viewHolder.tvAction = (TextView) convertView.findViewById(R.id.tv_action);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.btnAction.setImageResource(actionImages[position]);
        viewHolder.tvAction.setText(context.getString(actionNames[position]));
        // A fresh listener is set on every bind, so a recycled row reports the position it now
        // shows rather than the one it was first built for.
        viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (driveActionAdapterListener != null) {
                    driveActionAdapterListener.selected(position);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return actionNames != null ? actionNames.length : 0;
    }

    private DriveActionAdapterListener driveActionAdapterListener;

    public void setDriveActionAdapterListener(DriveActionAdapterListener driveActionAdapterListener) {
        this.driveActionAdapterListener = driveActionAdapterListener;
    }

    public interface DriveActionAdapterListener {
        void selected(int drivePosition);
    }

    class ViewHolder {
        ImageView btnAction;
        TextView tvAction;
    }
}
