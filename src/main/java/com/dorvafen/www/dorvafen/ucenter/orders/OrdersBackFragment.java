package com.dorvafen.www.dorvafen.ucenter.orders;

/**
 * The buyer's refunds and complaints: the purchased-orders list with list type 2 (orders under
 * complaint, refunding or refunded).
 */
public class OrdersBackFragment extends AllOrdersFragment {
    @Override
    protected int listType() {
        return 2;
    }
}
