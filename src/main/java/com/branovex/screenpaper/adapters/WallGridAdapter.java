/*
 * Shows a grid of images loaded from URL strings. Each cell inflates its layout once and keeps its
 * ImageView in a tag holder. On every bind, Picasso loads the URL at that position into that view.
 */
package com.branovex.screenpaper.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.branovex.screenpaper.R;
import com.squareup.picasso.Picasso;

public class WallGridAdapter extends ArrayAdapter<String> {
    private Activity context;
    private String[] url;

    public WallGridAdapter(Activity context, String[] url) {
        super(context, R.layout.wall_grid_item, url);
        this.context = context;
        this.url = url;
    }

    /**
     * This holder is stored as the cell view's tag so that recycled cells skip findViewById.
     */
    static class ViewContainer {
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Log.d("CustomArrayAdapter", String.valueOf(position));

        ViewContainer viewContainer;
        // A null view means no cell is available for reuse, so one is inflated and given its
        // holder. Otherwise the holder attached at inflation is read back.
        if (view == null) {
            Log.d("CustomArrayAdapter", "New");
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.wall_grid_item, null, true);

            viewContainer = new ViewContainer();
            viewContainer.imageView=(ImageView) view.findViewById(R.id.image);
            view.setTag(viewContainer);
        } else {
            Log.d("CustomArrayAdapter", "Recycling");
            viewContainer = (ViewContainer) view.getTag();
        }

        // Calling fit() sizes the image to the ImageView's measured bounds, and centerCrop() fills
        // those bounds, trimming the overflow. The loading tile shows until the image arrives, and
        // the error tile replaces it if the load fails.
        Picasso.with(context).load(url[position]).placeholder(R.drawable.loading_tile_loading)
                .error(R.drawable.loading_tile_error).fit().centerCrop()
                .into(viewContainer.imageView);
        return view;
    }
}
