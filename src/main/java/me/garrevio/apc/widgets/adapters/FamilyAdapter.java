/*
 * Renders a list of Family items, picking a header or a name layout from each item's type and
 * binding only its title into either kind.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.FamilyViewHolder;
import me.garrevio.apc.widgets.view.Family;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyViewHolder> {
    private List<Family> familyList;

    public FamilyAdapter(List<Family> familyList) {
        this.familyList = familyList;
    }

    @NonNull
    @Override
    public FamilyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Type 1 inflates the header layout and type 2 the name layout; both go into the same
        // FamilyViewHolder, so setTitle must work for each.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_family_header, parent, false);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_family_name, parent, false);
                break;
            default:
                return null;
        }
        return new FamilyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FamilyViewHolder holder, int position) {
        holder.setTitle(familyList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return familyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's getType value is used directly as the view type, so it must be 1 or 2 to
        // match a case in onCreateViewHolder.
        return familyList.get(position).getType();
    }
}
