/*
 * Base for the app's lists: a subclass supplies a layout and a bind method, and this class
 * inflates one view per item, counts items from mItems and routes each row's click to onItemClick.
 * Subclasses may override onItemClick to add their own handling around the generic listener.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of items, each shown in one item layout, with a click listener told the position.
 */
public abstract class ItemRecyclerAdapter<T> extends RecyclerView.Adapter<ItemRecyclerAdapter.ViewHolder> {

    protected Context mContext;
    protected List<T> mItems;
    private int mItemLayout;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Package-private, so only adapters in this package can extend it; the list is kept by
     * reference, not copied.
     */
    ItemRecyclerAdapter(Context context, List<T> items, int itemLayout) {
        this.mContext = context;
        this.mItems = items;
        this.mItemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the view itself while the parent still supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so a row
                // that has moved reports where it is now.
                onItemClick(holder.getAdapterPosition());
            }
        });
        bind(holder.itemView, mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(position);
        }
    }

    protected abstract void bind(View itemView, T item, int position);

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
