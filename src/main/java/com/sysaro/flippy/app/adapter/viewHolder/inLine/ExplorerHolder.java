/*
 * Caches a title, a "more" label, an icon and a nested RecyclerView for one section row. The
 * fields are private and read through getters, so callers can change what the views show but
 * cannot replace the references.
 */
package com.sysaro.flippy.app.adapter.viewHolder.inLine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

/**
 * This class is for RecyclerView
 */
public class ExplorerHolder extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;
    private TextView textViewTitle, textViewMore;
    private ImageView imageViewIcon;


    public ExplorerHolder(View itemView) {
        super(itemView);
        // The nested RecyclerView is returned exactly as found. Nothing here sets its layout
        // manager or adapter, and it needs both before it shows any items.
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        textViewMore = (TextView) itemView.findViewById(R.id.textViewMore);
        imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
    }


    public TextView getTextViewMore() {
        return textViewMore;
    }

    public ImageView getImageViewIcon() {
        return imageViewIcon;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTextViewTitle() {
        return textViewTitle;
    }


}
