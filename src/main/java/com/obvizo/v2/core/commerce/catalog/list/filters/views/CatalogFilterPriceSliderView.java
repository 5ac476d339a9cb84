/*
 * Wraps a Float RangeSeekBar inflated from a layout for price filtering. It exposes the bar and
 * its change-listener setter, and passes the enabled state down to it.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.app147.R;
import com.obvizo.v2.core.common.views.RangeSeekBar;

public class CatalogFilterPriceSliderView extends RelativeLayout {

    private RangeSeekBar<Float> mPriceSliderView;

    public CatalogFilterPriceSliderView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_price_slider, this, true);
        mPriceSliderView = findViewById(R.id.price_slider);
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBar.OnRangeSeekBarChangeListener l) {
        mPriceSliderView.setOnRangeSeekBarChangeListener(l);
    }

    /**
     * Returns the raw RangeSeekBar type, so callers lose the Float type argument.
     */
    public RangeSeekBar getPriceSliderView() {
        return mPriceSliderView;
    }

    /**
     * super.setEnabled changes only this layout, so the slider child must be updated too, or it
     * would keep responding to touches.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enable or Disable slider area
        mPriceSliderView.setEnabled(enabled);
    }
}
