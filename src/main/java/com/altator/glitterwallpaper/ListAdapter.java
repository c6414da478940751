/*
 * Feeds the horizontal style list: each row inflates list_item, loads the entry's drawable into
 * its thumbnail with Picasso and shows its title. A tap on a thumbnail reports the row's position
 * to the OnStyleSelectedListener passed to the constructor, which is MainActivity in this program.
 */
package com.altator.glitterwallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

    Context context;
    /**
     * The empty default is replaced in the constructor by the list passed in, which is kept by
     * reference, so getItemCount follows that list.
     */
    List<Data> items = Collections.emptyList();
    private OnStyleSelectedListener listener;

    public ListAdapter(List<Data> styles, Context applicationContext, OnStyleSelectedListener listener) {
        items = styles;
        context = applicationContext;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(MyViewHolder holder, final int position) {
        // fit() waits until the ImageView has a size and scales the image to it.
        Picasso.with(holder.thumbnail.getContext()).load(items.get(position).imageResId).fit().into(holder.thumbnail);
        holder.titleView.setText(items.get(position).title);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound, which is both the index into
                // items and the style number.
                listener.onStyleSelected(position);
            }

        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            thumbnail = itemView.findViewById(R.id.imageview);
            titleView = itemView.findViewById(R.id.txtview);
        }
    }
}
