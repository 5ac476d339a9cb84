/*
 * Inflates a fixed "show more" line layout into itself from every constructor and has no state or
 * behaviour of its own.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.app147.R;

public class CatalogFilterShowmoreView extends RelativeLayout {
    public CatalogFilterShowmoreView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterShowmoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterShowmoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    /**
     * Uses getContext(), which the super constructor has already set, so no context argument is
     * needed.
     */
    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_showmore_line, this, true);
    }
}
