/*
 * Wraps an inflated icon button that shows how many catalog results the current filters give, with
 * a loading state, and hands click listeners to that inner button. The label comes from Languages
 * strings, and setTotalResults chooses between a count template and a no-results message.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.app147.R;
import com.obvizo.v2.core.common.views.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterBottomResultsButton extends RelativeLayout {

    private GBButtonIcon mResultsButton;

    public CatalogFilterBottomResultsButton(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_bottom_results_button, this, true);
        // findViewById can find the inner button only after inflate has attached the layout to
        // this view, so inflation must come first.
        mResultsButton = findViewById(R.id.btnResultsButton);
    }

    /**
     * A positive count replaces the "[X]" placeholder in the see-results text, so 12 turns "[X]"
     * into "12". Zero or a negative count shows the no-results text instead.
     */
    public void setTotalResults(int resultsCount) {
        if (resultsCount > 0)
            mResultsButton.setText(Languages.getCommerceFilterSeeResults().replace("[X]", String.valueOf(resultsCount)));
        else
            mResultsButton.setText(Languages.getCommerceFilterNoResults());
    }

    public void setIsLoading(boolean loading) {
        mResultsButton.setButtonState(loading? GBButtonIcon.ButtonState.LOADING : GBButtonIcon.ButtonState.NORMAL);
    }

    /**
     * The listener goes to the inner button, not to this layout, so it fires on taps on the
     * inflated button itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mResultsButton.setOnClickListener(l);
    }
}
