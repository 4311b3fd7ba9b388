/*
 * Callbacks for dislike, like, delete and favourite actions on a child item, each receiving the
 * clicked view.
 */
package io.desarrollar.basebuilder.listener;

import android.view.View;

/**
 * On child item click contract
 */
public interface ChildClickListener {
    void onDislikeClicked(View view);
    void onLikeClicked(View view);
    void onDeleteClicked(View view);
    void onFavouriteClicked(View view);
}
