/*
 * Single-method callback; implementers decide what happens when onLoadMore is invoked.
 */
package com.ixlalia.mixtapes.Interface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
