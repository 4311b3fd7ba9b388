package io.desarrollar.basebuilder.listener;

import android.view.View;

/**
 * Interface for the RecyclerViewAdapter
 */
public interface ItemClickListener {
    /**
     * On item click contract
     */
    void onClick(View view, int position);

    /**
     * On item long click contract
     */
    void onLongClick(View view, int position);
}
