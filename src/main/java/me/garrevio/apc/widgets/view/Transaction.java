/*
 * Holds one payment record as display strings, plus the view state of its expandable row: whether
 * the row shows a date header, its measured body height and its expand state. add builds a list in
 * which only the front entry of each run of same-day records keeps its date header. Days are
 * compared by the text before the first comma of the date.
 */
package me.garrevio.apc.widgets.view;

import java.util.List;

public class Transaction {
    /**
     * Values for expand; a new record starts collapsed as TYPE_EXPAND_LESS.
     */
    public static final int TYPE_EXPAND_LESS = 1;
    public static final int TYPE_EXPAND_MORE = 2;

    private int id;
    private String name;
    private String address;
    private String date;
    private String billAmount;
    private String discount;
    private String totalPaid;
    private String saved;
    private String tid;
    private boolean titleDate;
    private int bodyHeight;
    private int expand;

    public Transaction(int _id, String _name, String _address, String _date, String _billAmount, String _discount, String _totalPaid, String _saved, String _tid) {
        id = _id;
        name = _name;
        address = _address;
        date = _date;
        billAmount = _billAmount;
        discount = _discount;
        totalPaid = _totalPaid;
        saved = _saved;
        tid = _tid;
        titleDate = true;
        // Stays 0 until a view stores a measured height with setBodyHeight.
        bodyHeight = 0;
        expand = TYPE_EXPAND_LESS;
    }

    /**
     * Each call puts this record at index 0, so the list ends up in reverse order of the calls. An
     * empty list just receives the record with its header kept.
     */
    public void add(List<Transaction> _transactions) {
        if (_transactions.size() > 0) {
            String date1 = _transactions.get(0).getDate();
            String date2 = this.getDate();

            // Both dates must contain a comma; without one, indexOf returns -1 and substring
            // throws. The part before the comma is the day key, so "day1, 09:00" and "day1, 17:00"
            // both give "day1".
            date1 = date1.substring(0, date1.indexOf(','));
            date2 = date2.substring(0, date2.indexOf(','));
            if ( date1.equals(date2)) {
                // The old front record loses its header because the new record, placed ahead of
                // it, shows the header for their shared day. Records on different days keep their
                // headers.
                _transactions.get(0).setTitleDate();
            }
        }
        _transactions.add(0, this);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public String getSaved() {
        return saved;
    }

    public String getTid() {
        return tid;
    }

    public boolean isTitleDate() {
        return titleDate;
    }

    /**
     * Private, so only add can clear the header; once cleared, it is never set back.
     */
    private void setTitleDate() {
        titleDate = false;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }

    public void setBodyHeight(int _bodyHeight) {
        bodyHeight = _bodyHeight;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int _expand) {
        expand = _expand;
    }

}
