/*
 * Holds a row whose only bound content is a title, set through setTitle; the holder attaches no
 * click handling.
 */
package me.garrevio.apc.widgets.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.garrevio.apc.R;

public class FamilyViewHolder extends RecyclerView.ViewHolder {

    public FamilyViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns without effect when the layout has no title view.
     */
    public void setTitle(String title) {
        TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
        if (tvTitle == null) return;
        tvTitle.setText(title);
    }
}
