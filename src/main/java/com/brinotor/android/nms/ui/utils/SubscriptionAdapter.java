/*
 * Feeds a product list to a list view: getCount sizes the list, and getView fills one row per
 * position, recycled or newly inflated, with that product's name and expiry text.
 */
package com.brinotor.android.nms.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotor.android.nms.NMSBrinotorProduct;
import com.brinotor.android.nms.R;

import java.util.List;

/**
 * Lists products with their name and expiry date. A null list shows no rows.
 */
public class SubscriptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<NMSBrinotorProduct> products;

    public SubscriptionAdapter(Context context, List<NMSBrinotorProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks getView and getItem for no
        // position.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows its row and not its product if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // convertView is a row the list view recycles, so a layout is inflated only when none is
        // offered. Both texts are set on every call, so no earlier product's text is left in a
        // reused row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.subscription_item, parent, false);
        }
        NMSBrinotorProduct product = products.get(position);
        ((TextView) view.findViewById(R.id.subscription_name)).setText(product.getName());
        ((TextView) view.findViewById(R.id.subscription_expiry)).setText(product.getExpiryDate());
        return view;
    }
}
