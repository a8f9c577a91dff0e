/*
 * Holds one price row with its label and conditions; the amount is kept only as display text.
 */
package me.garrevio.apc.widgets.view;

public class Price {

    private int id;
    private String type;
    private String amount;
    private String conditions;

    public Price(int _id, String _type, String _amount, String _conditions) {
        id = _id;
        type = _type;
        // The currency suffix is added once here, so "50" is stored as "50 AED".
        amount = _amount + " AED";
        conditions = _conditions;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getConditions() {
        return conditions;
    }
}
