/*
 * A floating filter button whose look follows a maximized or minimized state set by its container.
 * Maximized shows the title and left-aligns the content, while minimized hides the title and
 * centers the content. The title shows the filter label plus the number of selected filters.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.app147.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterFloatingButton extends FrameLayout {

    /**
     * This is null until the first setCurrentState call, so that first call applies the layout for
     * either state.
     */
    private CatalogFilterFloatingButtonContainer.ButtonState mCurrentState;
    private LinearLayout mButtonContainer;
    private GBTextView mTVTitle;

    public CatalogFilterFloatingButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterFloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_floating_button, this, true);
        mButtonContainer = findViewById(R.id.button_container);
        mTVTitle = findViewById(R.id.tv_title);
    }

    public CatalogFilterFloatingButtonContainer.ButtonState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(CatalogFilterFloatingButtonContainer.ButtonState currentState) {
        // A repeat request for the same state is ignored, so visibility and gravity change only on
        // a real state change.
        if(this.mCurrentState != currentState) {
            this.mCurrentState = currentState;
            if (this.mCurrentState == CatalogFilterFloatingButtonContainer.ButtonState.MAXIMIZED) {
                mTVTitle.setVisibility(VISIBLE);
                mButtonContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            else {
                mTVTitle.setVisibility(GONE);
                mButtonContainer.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * With 3 selected filters the title becomes the filter label followed by " (3)", and with zero
     * or fewer it is the label alone. The text is set even while the title is hidden, so it is up
     * to date when the button is maximized again.
     */
    public void setFiltersCounter(int countSelectedFilters) {
        String title = Languages.getCommerceFilter();
        if (countSelectedFilters > 0)
            title += " (" + countSelectedFilters + ")";
        mTVTitle.setText(title);
    }

}
