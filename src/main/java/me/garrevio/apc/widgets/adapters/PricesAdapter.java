/*
 * Shows prices as rows from one layout, writing each price's conditions, amount and type into text
 * views found by id.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.view.Price;

public class PricesAdapter extends RecyclerView.Adapter<PricesAdapter.ViewHolder> {
    private List<Price> prices;

    public PricesAdapter(List<Price> prices) {
        this.prices = prices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so getItemViewType is not overridden and every row shares
        // this layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_price, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Price price = prices.get(position);
        // Setting all three fields on every bind overwrites whatever a recycled row showed before.
        holder.setConditions(price.getConditions());
        holder.setAmount(price.getAmount());
        holder.setType(price.getType());
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * A non-static inner class. Each setter looks up its TextView by id on every call and skips
     * the write when the layout lacks that id, so a layout may omit any of the three fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        void setConditions(String conditions) {
            TextView conditionsTextView = itemView.findViewById(R.id.conditions);
            if (conditionsTextView != null) {
                conditionsTextView.setText(conditions);
            }
        }

        void setAmount(String amount) {
            TextView amountTextView = itemView.findViewById(R.id.amount);
            if (amountTextView != null) {
                amountTextView.setText(amount);
            }
        }

        void setType(String type) {
            TextView typeTextView = itemView.findViewById(R.id.type);
            if (typeTextView != null) {
                typeTextView.setText(type);
            }
        }
    }
}
