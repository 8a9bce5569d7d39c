/*
 * A callback for buttons inside list rows; the row's model comes as an Object.
 */
package com.lorvono.user.Utils;

/**
 * A click on a button inside a row, with the row's position and the row's model as JSON.
 */
public interface OnButtonClickListener {

    void onButtonItemClicked(int position, Object object);
}
