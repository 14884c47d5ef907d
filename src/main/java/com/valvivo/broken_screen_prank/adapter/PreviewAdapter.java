/*
 * Binds ImageLinkItem entries to fixed-size preview cards, loading each image through ImageLoader
 * with memory and disk caching and marking one selected position with a check icon. Card height
 * comes from the caller, width is 0.63 of the height, and the check and progress icons are a
 * quarter of the width. The selection starts from BrokenScreenPrefs.getPreviewItem; a click
 * reports to the listener, moves the selection and rebinds every row.
 */
package com.valvivo.broken_screen_prank.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.valvivo.broken_screen_prank.R;
import com.valvivo.broken_screen_prank.model.ImageLinkItem;
import com.valvivo.broken_screen_prank.util.BrokenScreenPrefs;

import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {
    private OnPreviewClickListener listener;
    private List<ImageLinkItem> items;
    private Context context;
    private int itemHeight;
    /**
     * Index of the single checked card; compared against each bound position.
     */
    private int selectedPosition;
    private int itemWidth;
    private DisplayImageOptions imageOptions;

    protected class PreviewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView foregroundView;
        ImageView checkedView;
        ProgressBar progressView;

        void bindViews(View view){
            container = (FrameLayout)view.findViewById(R.id.holderPreview);
            ImageView bg = (ImageView)view.findViewById(R.id.bg);
            foregroundView = (ImageView) view.findViewById(R.id.fg);
            checkedView = (ImageView) view.findViewById(R.id.checked);
            progressView = (ProgressBar)view.findViewById(R.id.progressBar);

            // Sizes are applied once per holder when it is created, not on every bind.
            container.getLayoutParams().height = itemHeight;
            container.getLayoutParams().width = itemWidth;

            // Example: itemWidth 556 gives a 139 px check mark and progress spinner.
            int checkSize = (int) (itemWidth*0.25f);
            checkedView.getLayoutParams().width = checkSize;
            checkedView.getLayoutParams().height = checkSize;
            progressView.getLayoutParams().width = checkSize;
            progressView.getLayoutParams().height = checkSize;
        }

        void bind(final int position, final ImageLinkItem item, final OnPreviewClickListener listener){

            // The spinner shows while the image loads and hides on completion or failure. Disk
            // caching here is what lets MainActivity find the selected image file later.
            ImageLoader.getInstance().displayImage(item.getImageLink(), foregroundView, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imgUri, View view) {
                    super.onLoadingStarted(imgUri, view);
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    progressView.setVisibility(View.GONE);
                }
            });

            // INVISIBLE rather than GONE keeps the icon's space, so the card layout does not shift
            // when the selection moves.
            checkedView.setVisibility(selectedPosition==position?View.VISIBLE:View.INVISIBLE);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection only moves when a listener exists. notifyDataSetChanged
                    // rebinds every row so the previously checked card hides its icon; the
                    // listener receives the whole item view, not the clicked container.
                    if(listener!=null){
                        listener.onPreviewClick(position,item,itemView);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public PreviewHolder(Context context,View itemView) {
            super(itemView);
            bindViews(itemView);
        }


    }

    public PreviewAdapter(Context context, int itemHeight, OnPreviewClickListener listener, List<ImageLinkItem> items) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving bitmap memory for
        // the previews.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();
        this.context = context;
        this.itemHeight = itemHeight;
        this.listener = listener;
        this.items = items;
        // Example: an itemHeight of 883 gives an itemWidth of 556.
        itemWidth = (int) (itemHeight*0.63f);
        selectedPosition = BrokenScreenPrefs.getPreviewItem(context);
    }
    @Override
    public void onBindViewHolder(PreviewAdapter.PreviewHolder holder, int position) {
        ImageLinkItem item =  items.get(position);
        holder.bind(position, item, listener);
    }

    @Override
    public int getItemCount() {
        // A null list, for example after a JSON parse failure, shows as an empty list.
        return items==null?0:items.size();
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_preview_broken_screen_prank, parent, false);
        return new PreviewHolder(context,itemView);
    }

    public interface OnPreviewClickListener{
        void onPreviewClick(int position,ImageLinkItem item,View view);
    }
}
