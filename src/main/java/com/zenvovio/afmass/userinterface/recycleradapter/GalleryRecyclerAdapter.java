/*
 * Binds a list of Photo items to image cells: Glide fetches each cell's image from the photo's
 * Firebase Storage reference and center-crops it. A tap packs that photo into a Bundle and starts
 * PhotoActivity with it. The list is read by position at bind time and its size is the item count,
 * so the adapter shows whatever the caller's list holds when RecyclerView asks.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.activity.PhotoActivity;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Photo;
import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.util.List;

/**
 * Grid of gallery photos. Tapping a photo opens it full size.
 */
public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.ViewHolder> {

    /**
     * Used to inflate rows, to scope Glide loads and to start PhotoActivity on tap.
     */
    private Context context;
    private List<Photo> photos;

    public GalleryRecyclerAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself;
        // parent is passed only so the layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener below captures this photo, and each bind replaces the listener, so a
        // recycled cell always opens the photo it currently shows.
        final Photo photo = photos.get(position);

        // FirebaseImageLoader lets Glide load straight from the photo's storage reference.
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(photo.getReference())
                .centerCrop()
                .into(holder.ivPhoto);

        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PhotoActivity reads the photo under "bundle_photo" inside "extra_bundle".
                Bundle bundle = new Bundle();
                bundle.putParcelable(Keys.BUNDLE_PHOTO, photo);

                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        }
    }
}
