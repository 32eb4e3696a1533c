/*
 * Single-method callback that receives a clicked View together with an int position.
 */
package raldevel.onlineshopping.all.Interface;

import android.view.View;

public interface ItemclickListener {
    void onclick(View view, int position);
}
