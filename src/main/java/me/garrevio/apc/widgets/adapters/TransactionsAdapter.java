/*
 * Adapts a list of Transaction objects for a RecyclerView with one view type. It inflates a
 * transaction row for every entry and copies each transaction's fields into its holder on bind.
 * The list is held by reference, so the count follows it.
 */
package me.garrevio.apc.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.TransactionViewHolder;
import me.garrevio.apc.widgets.view.Transaction;

public class TransactionsAdapter
    extends RecyclerView.Adapter<TransactionViewHolder>
{
    private List<Transaction> transactions;
    private Context context;

    public TransactionsAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
            // Inflates with the stored context rather than the parent's; attachToRoot false lets
            // RecyclerView add the row itself.
            v = LayoutInflater.from(context)
                    .inflate(R.layout.view_transaction, parent, false);
        return new TransactionViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        holder.setTransaction(transaction);
        holder.setName(transaction.getName());
        holder.setMessage(transaction.getName());
        holder.setAddress(transaction.getAddress());
        if (transaction.isTitleDate()) {
            String date = transaction.getDate();
            // The title shows the date only up to its first comma, so "A, B" gives "A". A date
            // with no comma makes indexOf return -1, and substring then throws.
            holder.setTitleDate(date.substring(0, date.indexOf(',')));
        }
        holder.setDate(transaction.getDate());
        holder.setAmount(transaction.getBillAmount());
        holder.setDiscount(transaction.getDiscount());
        holder.setSaved(transaction.getSaved());
        holder.setTid(transaction.getTid());
        holder.setTotalPaid(transaction.getTotalPaid());
        // Runs after every setter, so whatever it measures reflects the fully bound row.
        holder.measureBodyHeight();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }
}
