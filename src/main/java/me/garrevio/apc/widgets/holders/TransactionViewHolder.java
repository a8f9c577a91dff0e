/*
 * Binds one transaction row whose body expands and collapses below a clickable title. The views
 * used on every toggle are looked up once in the constructor, and the rest are found each time a
 * setter runs. The open or closed state lives in the Transaction, not the holder, so
 * setTransaction restores the header's look for a recycled row, and onClick flips that state
 * before it animates. The animations need the body's full height, which measureBodyHeight records
 * in the Transaction after the first layout before hiding the body.
 */
package me.garrevio.apc.widgets.holders;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.view.Transaction;

public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Used only to read the screen density for the animation duration.
     */
    private Context context;

    /**
     * Shared model: onClick and the animations read and write its expand state and body height, so
     * setTransaction must run before the first tap.
     */
    private Transaction transaction;

    private TextView nameView;
    private View bodyView;
    private View titleLayout;
    private TextView titleAmountView;
    private ImageView iconView;
    private View lineView;

    public TransactionViewHolder(View view, Context context) {
        super(view);
        this.context = context;

        lineView = view.findViewById(R.id.line);

        bodyView = view.findViewById(R.id.body);

        titleLayout = view.findViewById(R.id.title_layout);

        nameView = (TextView) view.findViewById(R.id.name);
        titleAmountView = (TextView) view.findViewById(R.id.title_amount);
        iconView = (ImageView) view.findViewById(R.id.expand_icon);
        // Only the title area toggles the row; taps on the body are not handled here.
        view.findViewById(R.id.title).setOnClickListener(this);
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
        // Sets only the header's colours, icon and divider; the body's visibility and height are
        // left as they are.
        setExpand(transaction.getExpand());
    }

    public void setName(String name) {
        if (nameView == null) return;

        nameView.setText(name);
    }

    public void setMessage(String message) {
        TextView textView = (TextView) itemView.findViewById(R.id.message);
        if (textView == null) return;

        textView.setText(message);
    }

    public void setAddress(String address) {
        TextView textView = (TextView) itemView.findViewById(R.id.address);
        if (textView == null) return;

        textView.setText(address);
    }

    public void setTitleDate(String date) {
        TextView dateView = (TextView) itemView.findViewById(R.id.title_date);
        if (dateView == null) return;

        dateView.setText(date);

        // Only this method makes the date header visible, and only after the text is set; a
        // missing date view skips both.
        itemView.findViewById(R.id.title_date_layout).setVisibility(View.VISIBLE);
    }

    public void setDate(String date) {
        TextView textView = (TextView) itemView.findViewById(R.id.date);
        if (textView == null) return;

        textView.setText(date);
    }

    public void setAmount(String amount) {
        TextView textView = (TextView) itemView.findViewById(R.id.amount);
        if (textView == null) return;

        textView.setText(amount);
    }

    public void setDiscount(String discount) {
        TextView textView = (TextView) itemView.findViewById(R.id.discount);
        if (textView == null) return;

        textView.setText(discount);
    }

    public void setSaved(String saved) {
        TextView textView = (TextView) itemView.findViewById(R.id.saved);
        if (textView == null) return;

        textView.setText(saved);
    }

    public void setTid(String tid) {
        TextView textView = (TextView) itemView.findViewById(R.id.tid);
        if (textView == null) return;

        textView.setText(tid);
    }

    public void setTotalPaid(String totalPaid) {
        TextView paid = (TextView) itemView.findViewById(R.id.paid);
        // Both views get the same text, so the header shows the total while the body is closed; if
        // either view is missing, neither is written.
        if (paid == null || titleAmountView == null) return;

        paid.setText(totalPaid);
        titleAmountView.setText(totalPaid);
    }

    public void measureBodyHeight() {
        // The listener fires after the next layout pass, when the body has its real height, and
        // removes itself so each call records the height once.
        bodyView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // This height in pixels is what expand and collapse animate to and from,
                        // and it also sets their duration.
                        transaction.setBodyHeight(bodyView.getHeight());
                        // removeOnGlobalLayoutListener exists from API 16; older versions have
                        // only removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            bodyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            bodyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // The body is hidden only after it is measured, so the row starts closed
                        // with its height already known.
                        bodyView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * A value other than the two constants matches neither case and changes nothing.
     */
    private void setExpand(int expand) {
        switch (expand) {
            case Transaction.TYPE_EXPAND_LESS:
                // The closed header shows the "more" icon, a white background, dark text and the
                // divider line.
                iconView.setImageResource(R.drawable.ic_expand_more);
                titleLayout.setBackgroundResource(android.R.color.white);

                nameView.setTextColor(Color.rgb(61, 60, 65));
                titleAmountView.setTextColor(Color.rgb(61, 60, 65));

                lineView.setVisibility(View.VISIBLE);

                break;

            case Transaction.TYPE_EXPAND_MORE:
                // The open header uses the accent background with white text and hides the
                // divider.
                iconView.setImageResource(R.drawable.ic_expand_less);
                titleLayout.setBackgroundResource(R.color.colorAccent);

                nameView.setTextColor(Color.rgb(255, 255, 255));
                titleAmountView.setTextColor(Color.rgb(255, 255, 255));

                lineView.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The model is updated before the view, so a later setTransaction on a recycled holder
        // shows the new state.
        switch (transaction.getExpand()) {
            case Transaction.TYPE_EXPAND_LESS:
                transaction.setExpand(Transaction.TYPE_EXPAND_MORE);
                setExpand(Transaction.TYPE_EXPAND_MORE);
                expand();
                break;

            case Transaction.TYPE_EXPAND_MORE:
                transaction.setExpand(Transaction.TYPE_EXPAND_LESS);
                setExpand(Transaction.TYPE_EXPAND_LESS);
                collapse();
                break;
        }
    }

    private void expand() {
        // The body is measured before it turns visible, but the animation uses the stored body
        // height rather than this measurement.
        bodyView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starting at 1 pixel keeps the body tiny when it turns visible, so it does not appear at
        // full size before the first frame.
        bodyView.getLayoutParams().height = 1;
        bodyView.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT, so content that changed
                // since measureBodyHeight still fits.
                if (interpolatedTime == 1) {
                    bodyView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    bodyView.requestLayout();
                } else {
                    if (interpolatedTime == 0) iconView.setImageResource(R.drawable.ic_expand_less);
                    // Each frame sets the height to a share of the stored height: with bodyHeight
                    // 300 and interpolatedTime 0.5, the body is 150 px tall.
                    bodyView.getLayoutParams().height = (int) (transaction.getBodyHeight() * interpolatedTime);
                    bodyView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the height in dp, taken as milliseconds: 300 px at density 2.0 gives 150
        // ms. A height of 0, when measureBodyHeight never ran, gives a zero-length animation.
        a.setDuration((int) (transaction.getBodyHeight() / context.getResources().getDisplayMetrics().density));
        bodyView.startAnimation(a);
    }

    private void collapse() {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the body and swaps the icon back. The layout height keeps
                // its last frame's value, and expand resets it to 1 before the next opening.
                if (interpolatedTime == 1) {
                    iconView.setImageResource(R.drawable.ic_expand_more);
                    bodyView.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly: with bodyHeight 300 and interpolatedTime 0.25,
                    // it is 300 − 75 = 225 px.
                    bodyView.getLayoutParams().height = transaction.getBodyHeight() - (int) (transaction.getBodyHeight() * interpolatedTime);
                    bodyView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Uses the same duration rule as expand, so opening and closing take the same time.
        a.setDuration((int) (transaction.getBodyHeight() / context.getResources().getDisplayMetrics().density));
        bodyView.startAnimation(a);
    }
}
