package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evroro.ams.R;
import com.evroro.ams.entities.Image;
import com.evroro.ams.interfaces.ImageInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo strip: one tile per Image. The "take a photo" tile (position -1 or no name) shows the
 * take_picture placeholder and has no delete icon; a tap on any tile calls onImageSelected.
 */
public class ImageRecycleviewAdapter extends RecyclerView.Adapter<ImageRecycleviewAdapter.ViewHolder> {

    public static Context context;
    private List<Image> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ImageInterface imageInterface;

    public ImageRecycleviewAdapter(Context context, List<Image> list, ImageInterface imageInterface) {
        ImageRecycleviewAdapter.context = context;
        this.list = list;
        this.imageInterface = imageInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Image image = getItem(position);
        holder.bindContent(image);

        if (isPlaceholder(image)) {
            // A recycled view may still have a photo load running. Clearing it first keeps that
            // load from landing over the placeholder.
            Glide.with(context).clear(holder.imgImage);
            holder.imgImage.setImageResource(R.drawable.take_picture);
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            // no_image_slide shows while the photo loads and stays when the path cannot be read.
            // centerCrop fills the tile without stretching.
            Glide.with(context).load(image.getImagePath()).placeholder(R.drawable.no_image_slide)
                    .error(R.drawable.no_image_slide).centerCrop().into(holder.imgImage);
            holder.imgDelete.setVisibility(View.VISIBLE);
        }

        // Both listeners are set again on every bind and capture this bind's image. A recycled
        // view therefore never reports the image it showed before.
        holder.imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageInterface.onImageSelected(image);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageInterface.onImageDelete(image);
            }
        });
    }

    /**
     * Either test alone marks the camera tile: a position of -1, or a null or empty name. The null
     * check runs first, so isEmpty is never called on null.
     */
    private static boolean isPlaceholder(Image image) {
        return image.getPosition() == -1 || image.getImageName() == null || image.getImageName().isEmpty();
    }

    private Image getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgImage;
        private ImageView imgDelete;

        private Image image;

        public ViewHolder(View view) {
            super(view);

            imgImage = view.findViewById(R.id.img_image);
            imgDelete = view.findViewById(R.id.img_delete);
        }

        public void bindContent(Image image) {
            this.image = image;
        }
    }
}
