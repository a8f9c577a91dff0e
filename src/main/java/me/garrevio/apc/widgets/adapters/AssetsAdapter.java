/*
 * Binds each Asset in a list to a row inflated from view_asset, handing the holder the asset
 * itself, its name and its child list. Each holder also receives the adapter's context when it is
 * created. The list is kept by reference, so changes to it show only after the adapter is
 * notified.
 */
package me.garrevio.apc.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.AssetViewHolder;
import me.garrevio.apc.widgets.view.Asset;

public class AssetsAdapter extends RecyclerView.Adapter<AssetViewHolder> {
    private Context context;
    private List<Asset> assets;

    public AssetsAdapter(Context context, List<Asset> assets) {
        this.context = context;
        this.assets = assets;
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's context.
        return new AssetViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_asset, parent, false), context);
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, int position) {
        Asset asset = assets.get(position);

        holder.setAsset(asset);
        holder.setName(asset.getName());
        holder.setChildes(asset.getChildList());
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }
}
