/*
 * Inflates a fixed title-separator layout into itself from every constructor, for use as a static
 * divider with no state or behaviour.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.app147.R;

public class CatalogFilterTitleSeparatorView extends RelativeLayout {
    public CatalogFilterTitleSeparatorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterTitleSeparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterTitleSeparatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context);
    }

    /**
     * Inflation attaches the layout to this view, so the separator's children become direct
     * children of this RelativeLayout.
     */
    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_title_separator, this, true);
    }
}
