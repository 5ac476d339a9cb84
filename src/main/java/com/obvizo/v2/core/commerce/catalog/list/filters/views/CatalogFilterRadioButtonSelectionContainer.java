/*
 * Wraps a RadioGroup inflated from a layout and turns its check changes into callbacks carrying
 * the checked button's text and tag as option name and option id. It registers itself as the
 * group's listener. setEnabled is passed on to the group and to each radio button in it.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obvizo.app147.R;

public class CatalogFilterRadioButtonSelectionContainer extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * optionId is the checked button's tag as a String, not its view id.
     */
    public interface OnFilterSelectionListener {
        void onRadioButtonChecked(String optionName, String optionId);
    }

    private RadioGroup mRadioGroupContainer;
    private OnFilterSelectionListener onFilterSelectionListener;

    public CatalogFilterRadioButtonSelectionContainer(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_radiobutton_container, this, true);
        mRadioGroupContainer = findViewById(R.id.radioGroup);
        mRadioGroupContainer.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int optionId) {
        // The int received here is the checked view's id, which is used to look up the button
        // within the group.
        RadioButton button = radioGroup.findViewById(optionId);
        // The callback fires only when a listener is set and the button has both text and a tag.
        // The tag is cast to String.
        if(getOnFilterSelectionListener() != null && button.getText() != null && button.getTag() != null) {
            getOnFilterSelectionListener().onRadioButtonChecked(button.getText().toString(), (String) button.getTag());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enable or Disable each radiobutton
        if (mRadioGroupContainer != null && mRadioGroupContainer.getChildCount() > 0) {
            mRadioGroupContainer.setEnabled(enabled);
            for (int index = 0; index < mRadioGroupContainer.getChildCount(); ++index) {
                // Every child is cast to RadioButton, so the group may hold only radio buttons.
                RadioButton nextChild = (RadioButton) mRadioGroupContainer.getChildAt(index);
                nextChild.setEnabled(enabled);
            }
        }
    }

    public OnFilterSelectionListener getOnFilterSelectionListener() {
        return onFilterSelectionListener;
    }

    public void setOnFilterSelectionListener(OnFilterSelectionListener onFilterSelectionListener) {
        this.onFilterSelectionListener = onFilterSelectionListener;
    }
}
