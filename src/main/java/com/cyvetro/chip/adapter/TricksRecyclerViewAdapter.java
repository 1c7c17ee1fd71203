/*
 * Shows a list of tricks in a RecyclerView, built from three parallel arrays (titles, contents and
 * image resource ids) that share the same index. Each row's tag carries its three values joined
 * with '|', and a click on a row hands that string to the listener set with
 * setOnItemClickListener. On every bind the row height is resized to a fixed fraction of the
 * screen height, and the image is made square at that size.
 */
package com.cyvetro.chip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

public class TricksRecyclerViewAdapter extends RecyclerView.Adapter<TricksRecyclerViewAdapter.NormalTextViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String []mTitles;
    private String []mContents;
    private int []mImages;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    /**
     * The contents and images arrays must be at least as long as titles, because the item count
     * comes from titles alone and binding indexes all three.
     */
    public TricksRecyclerViewAdapter(Context context, String[] titles, String[] contents, int[] images) {
        mTitles = titles;
        mContents = contents;
        mImages = images;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item, parent, false);
        NormalTextViewHolder vh = new NormalTextViewHolder(view);
        // This runs after the holder's constructor, so it replaces the logging listener the holder
        // installs on the same view; clicks therefore reach onClick below.
        view.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(NormalTextViewHolder holder, int position) {
        holder.mTextView.setText(mTitles[position]);
        holder.mImageView.setImageResource(mImages[position]);
        // For example, title "Sit", content "Sit down" and image id n give the tag "Sit|Sit
        // down|n".
        holder.itemView.setTag(mTitles[position]+"|"+mContents[position]+"|"+mImages[position]);
        scaleItemView(holder.layoutItem,holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return null == mTitles ? 0 : mTitles.length;
    }

    public class NormalTextViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        TextView mTextView;
        ImageView mImageView;
        NormalTextViewHolder(View view) {
            super(view);
            layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
            mTextView = (TextView)view.findViewById(R.id.text);
            mImageView = (ImageView)view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("NormalTextViewHolder", "onClick--> position = " + getPosition());
                }
            });
        }
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , String data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view,(String) view.getTag());
        }
    }

    private void scaleItemView(LinearLayout layoutItem, ImageView mImageView){
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutItem.getLayoutParams();
        // The row is sized to one 6.5th of the screen height: multiplying the current height by
        // target/height yields the target. With a 1300-pixel screen the row becomes about 200
        // pixels (the int cast truncates), and rebinding a recycled row lands on the same value.
        final float titleItemHeight = ChipApplication.SCREEN_HEIGHT / 6.5F;
        float scaleItem = (float)(titleItemHeight/params.height);
        params.height = (int)(params.height * scaleItem);
        layoutItem.setLayoutParams(params);

        LinearLayout.LayoutParams params_image = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        // The image takes the new row height for both sides, which makes it square.
        params_image.width=params.height;
        params_image.height=params.height;
        mImageView.setLayoutParams(params_image);

    }
}
