/*
 * Binds one category row in a RecyclerView. The constructor caches the row's image, name label and
 * progress bar, and makes this holder the row's click handler. Taps are forwarded with the row's
 * adapter position to the listener set through setItemClickListener.
 */
package raldevel.onlineshopping.all.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import raldevel.onlineshopping.all.Interface.ItemclickListener;
import raldevel.onlineshopping.all.R;

public class Categoryviewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView backgroundimage;
    public TextView categoryname;
    public ProgressBar progressBar;
    private ItemclickListener itemClickListener;

    public void setItemClickListener(ItemclickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Categoryviewholder(View itemView) {
        super(itemView);
        backgroundimage=itemView.findViewById(R.id.imagecategory);
        categoryname=itemView.findViewById(R.id.name);
        progressBar=itemView.findViewById(R.id.homeprogress);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
    // setItemClickListener must have been called before the first tap, because the listener is
    // used without a null check. getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the
    // row is no longer bound to a position.
    itemClickListener.onclick(v,getAdapterPosition());

    }
}
