/*
 * Holds the floating filter button inside a linear container and drives its maximized or minimized
 * state through a LiveData observed with the hosting context as lifecycle owner. setCurrentState
 * posts a state. The observer then starts a delayed transition, updates the button and repositions
 * the container: centered when maximized, right-aligned when minimized. Clicks on the button go to
 * an optional OnFilterClickedListener, and the filter count is passed straight through to the
 * button.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.transition.TransitionManager;

import com.obvizo.app147.R;

public class CatalogFilterFloatingButtonContainer extends RelativeLayout {

    private LinearLayout mContainer;
    private CatalogFilterFloatingButton mFloatingButton;
    /**
     * Holds no value until the first posted state is delivered on the main thread.
     */
    private MutableLiveData<ButtonState> mCurrentState;
    /**
     * The last state passed to setCurrentState, used to drop duplicate requests before the
     * LiveData has caught up.
     */
    private ButtonState mRequestedState;

    public enum ButtonState {
        MAXIMIZED, MINIMIZED;
    }

    public interface OnFilterClickedListener {
        void onClick();
    }
    private OnFilterClickedListener mOnFilterClickedListener;

    public CatalogFilterFloatingButtonContainer(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_floating_button_container, this, true);
        mContainer = findViewById(R.id.button_container);
        mFloatingButton = findViewById(R.id.floating_button);
        mCurrentState = new MutableLiveData<>();
        // The cast requires the view's context to be a LifecycleOwner, and construction throws
        // ClassCastException otherwise. Changes reach the observer only while that owner is at
        // least started.
        mCurrentState.observe((LifecycleOwner) getContext(), new Observer<ButtonState>() {
            @Override
            public void onChanged(ButtonState buttonState) {
                // The transition must begin before the button and gravity change, so that those
                // changes are animated.
                TransitionManager.beginDelayedTransition(mContainer);
                mFloatingButton.setCurrentState(buttonState);
                mContainer.setGravity(( buttonState == ButtonState.MAXIMIZED ) ? Gravity.CENTER : Gravity.RIGHT);
            }
        });
        // Starts maximized. mRequestedState is still null here, so this request is always posted.
        setCurrentState(ButtonState.MAXIMIZED);

        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, taps on the button do nothing.
                if (mOnFilterClickedListener != null)
                    mOnFilterClickedListener.onClick();
            }
        });
    }

    /**
     * Can return null right after construction, before the posted initial state has been
     * delivered.
     */
    public ButtonState getCurrentState() {
        return mCurrentState.getValue();
    }

    /**
     * postValue applies the value later on the main thread. Until then getCurrentState() still
     * returns the previous value, so a request is compared with the last one requested.
     */
    public void setCurrentState(ButtonState currentState) {
        if (mRequestedState != currentState) {
            mRequestedState = currentState;
            this.mCurrentState.postValue(currentState);
        }
    }

    public void setFiltersCounter(int countSelectedFilters) {
        mFloatingButton.setFiltersCounter(countSelectedFilters);
    }

    public OnFilterClickedListener getOnFilterClickedListener() {
        return mOnFilterClickedListener;
    }

    public void setOnFilterClickedListener(OnFilterClickedListener listener) {
        this.mOnFilterClickedListener = listener;
    }
}
