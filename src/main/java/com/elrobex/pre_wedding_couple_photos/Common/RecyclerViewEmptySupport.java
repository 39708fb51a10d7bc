/*
 * A RecyclerView that swaps places with an empty-state view. Its observer shows the empty view and
 * hides the list when the adapter has no items, and does the reverse otherwise.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

    final private AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        // Only whole-data changes are handled; item-range notifications such as notifyItemInserted
        // do not reach this code.
        @Override
        public void onChanged() {
            Adapter<?> adapter =  getAdapter();
            // With no adapter or no empty view set, visibility is left as it is.
            if(adapter != null && emptyView != null) {
                if(adapter.getItemCount() == 0) {
                    emptyView.setVisibility(VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(GONE);
                }
                else {
                    emptyView.setVisibility(GONE);
                    RecyclerViewEmptySupport.this.setVisibility(VISIBLE);
                }
            }
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if(adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        // Applies the right visibility at once; setEmptyView must be called first, or nothing
        // toggles until the next full change.
        adapterDataObserver.onChanged();
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }
}
