/*
 * Binds each Product to a row with its logo, name and price, and opens ProductActivity with the
 * tapped product packed in a Bundle under the shared keys. Picasso loads each logo in two passes:
 * first a cache-only attempt, and only when that fails a normal load that may use the network.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.activity.ProductActivity;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Product;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists products. Tapping a row opens that product's screen.
 */
public class ProductsRecyclerAdapter extends RecyclerView.Adapter<ProductsRecyclerAdapter.ViewHolder> {

    /**
     * Kept for inflation, for Picasso and for starting ProductActivity.
     */
    private Context context;
    private List<Product> products;

    public ProductsRecyclerAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_products, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Final so that the image callback and the click listener, which run later, can use this
        // row's product.
        final Product product = products.get(position);

        // The logo is tried from Picasso's cache first, then over the network.
        Picasso.with(context).load(product.getLogo()).networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.ivLogo, new Callback() {
            // Nothing to do on a cache hit, because the image is already in the view.
            @Override
            public void onSuccess() {
            }

            // Called when the offline-only load finds no cached logo; the second load drops the
            // offline policy so Picasso may fetch the logo from the network into the same view.
            @Override
            public void onError() {
                Picasso.with(context).load(product.getLogo()).into(holder.ivLogo);
            }
        });

        holder.tvName.setText(product.getName());
        holder.tvPrice.setText(product.getPrice());

        // The whole row layout is the tap target, not just the logo or the text.
        holder.llProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ProductActivity reads the product under "bundle_product" inside "extra_bundle".
                Bundle bundle = new Bundle();
                bundle.putParcelable(Keys.BUNDLE_PRODUCT, product);

                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llProducts;
        private ImageView ivLogo;
        private TextView tvName, tvPrice;

        /**
         * Each view is looked up once when the holder is made, so rebinding a recycled row only
         * sets content.
         */
        public ViewHolder(View view) {
            super(view);
            llProducts = (LinearLayout) view.findViewById(R.id.ll_products);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
