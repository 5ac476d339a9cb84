/*
 * Inflates a fixed checkable-button layout into itself from every constructor and adds no
 * behaviour of its own.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.app147.R;

public class CatalogFilterCheckableButton extends RelativeLayout {
    public CatalogFilterCheckableButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterCheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterCheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    /**
     * The super constructor has already stored the context, so getContext() can be used here in
     * place of a passed argument.
     */
    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_checkable_button, this, true);
    }


}
