/*
 * A callback for whole-row clicks; the position and model come untyped.
 */
package com.lorvono.user.Utils;

/**
 * A row click, with the row's position and the row's model (the adapters pass it as JSON).
 */
public interface OnItemClickListener {

    void onItemClicked(int position, Object object);
}
