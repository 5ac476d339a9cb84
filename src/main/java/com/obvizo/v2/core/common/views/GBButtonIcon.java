/*
 * Builds a button as a FrameLayout that stacks a centered white label over a hidden progress
 * spinner; every constructor adds both in code. Child 0 is always the label and child 1 the
 * spinner, an order that callers can index on. setButtonState switches the two views and the
 * enabled flag together.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obvizo.app147.R;

/**
 * The app's button: a text, or a progress indicator in its place while loading.
 */
public class GBButtonIcon extends FrameLayout {

    public enum ButtonState {
        NORMAL, LOADING
    }

    private GBTextView mText;
    private ProgressBar mProgress;

    public GBButtonIcon(Context context) {
        super(context);
        initializeLayout();
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public GBButtonIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        setBackgroundResource(R.drawable.button_background);
        mText = new GBTextView(getContext());
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        // Raw pixels rather than dp, on the left and right only.
        mText.setPadding(24, 0, 24, 0);
        // The label fills the frame, so its center gravity centers the text in the whole button.
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgress = new ProgressBar(getContext());
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    /**
     * LOADING hides the text behind a progress indicator and disables the button, so it takes no
     * click; NORMAL shows the text again.
     */
    public void setButtonState(ButtonState state) {
        boolean loading = state == ButtonState.LOADING;
        // INVISIBLE rather than GONE keeps the label's space, so the button keeps its size while
        // loading; the spinner is centered over the frame.
        mText.setVisibility(loading ? INVISIBLE : VISIBLE);
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        setEnabled(!loading);
    }
}
