/*
 * Drives the catalog filter views in a Robolectric activity and checks both what a user sees and
 * what the listeners receive. Each view becomes the activity's content and the main looper is
 * idled, so layout has run and widths are known before any touch. touch and drag dispatch motion
 * events at the view's vertical middle and idle after each one. mEvents collects what the click
 * and selection listeners report, so each test can assert on their order and count.
 */
package com.obvizo.v2.core.commerce.catalog.list.filters.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ComponentActivity;

import com.obvizo.app147.R;
import com.obvizo.v2.core.common.views.GBButtonIcon;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogFilterViewsTest {

    private ComponentActivity mActivity;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    }

    /**
     * Setting the view as content and idling gives it a real size, which the slider's pixel math
     * needs.
     */
    private <V extends View> V show(V view) {
        mActivity.setContentView(view);
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        // Sent through dispatchTouchEvent, so the view's enabled state and its own touch handling
        // apply as they would for a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
        idle();
    }

    /**
     * One whole gesture: down at fromX, one move and an up at toX; RangeSeekBar reports only on
     * the up.
     */
    private static void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    @Test
    public void resultsButtonShowsTheCountLoadsAndClicks() {
        CatalogFilterBottomResultsButton results = show(new CatalogFilterBottomResultsButton(mActivity));
        GBButtonIcon button = results.findViewById(R.id.btnResultsButton);
        // In GBButtonIcon child 0 is the label and child 1 the spinner, by the order they are
        // added.
        TextView text = (TextView) button.getChildAt(0);
        results.setOnClickListener(view -> mEvents.add("click"));

        // A positive count is expected inside the see-results text, and 0 switches to the
        // no-results text.
        results.setTotalResults(12);
        assertEquals("See 12 results", text.getText().toString());
        results.setTotalResults(0);
        assertEquals("No results", text.getText().toString());

        results.setIsLoading(true);
        assertEquals(View.VISIBLE, button.getChildAt(1).getVisibility());
        // While loading the button is disabled, so this tap produces no click and mEvents stays
        // empty.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        assertTrue(mEvents.isEmpty());

        results.setIsLoading(false);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Once loading ends, the same tap produces exactly one click.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        assertEquals(List.of("click"), mEvents);
    }

    @Test
    public void floatingButtonMinimizesMaximizesCountsAndClicks() {
        CatalogFilterFloatingButtonContainer container = show(new CatalogFilterFloatingButtonContainer(mActivity));
        LinearLayout row = container.findViewById(R.id.button_container);
        View button = container.findViewById(R.id.floating_button);
        TextView title = button.findViewById(R.id.tv_title);
        // A new container starts maximized, with its title visible and the row centered.
        assertEquals(CatalogFilterFloatingButtonContainer.ButtonState.MAXIMIZED, container.getCurrentState());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(Gravity.CENTER, row.getGravity());

        container.setCurrentState(CatalogFilterFloatingButtonContainer.ButtonState.MINIMIZED);
        idle();
        assertEquals(View.GONE, title.getVisibility());
        // Only the horizontal bits are compared, since the row's gravity may also hold vertical
        // bits.
        assertEquals(Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        container.setCurrentState(CatalogFilterFloatingButtonContainer.ButtonState.MAXIMIZED);
        idle();
        assertEquals(View.VISIBLE, title.getVisibility());

        container.setFiltersCounter(3);
        // The count is appended as "Filter (n)", and 0 leaves the bare title.
        assertEquals("Filter (3)", title.getText().toString());
        container.setFiltersCounter(0);
        assertEquals("Filter", title.getText().toString());

        // This click comes before any listener is set and must record nothing, so only the second
        // click shows.
        button.performClick();
        container.setOnFilterClickedListener(() -> mEvents.add("filter"));
        button.performClick();
        assertEquals(List.of("filter"), mEvents);
    }

    @Test
    public void priceSliderReportsEachDraggedThumbUnlessDisabled() {
        CatalogFilterPriceSliderView slider = show(new CatalogFilterPriceSliderView(mActivity));
        RangeSeekBar<Float> bar = slider.getPriceSliderView();
        // Range 0 to 200, so a quarter of the track is 50.
        bar.setRangeValues(0f, 200f);
        List<Float> reported = new ArrayList<>();
        slider.setOnRangeSeekBarChangeListener((RangeSeekBar.OnRangeSeekBarChangeListener<Float>) (seekBar, min, max) -> {
            reported.add(min);
            reported.add(max);
        });
        // The same inset as the bar's thumb radius, so x = radius is fraction 0 and radius + track
        // is fraction 1.
        float radius = 12 * mActivity.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * radius;

        // The first drag takes the min thumb from 0 to a quarter and reports 50 and 200; the
        // second takes the max thumb from 1 to three quarters and reports 50 and 150.
        drag(bar, radius, radius + track / 4);
        drag(bar, radius + track, radius + track * 3 / 4);
        assertEquals(List.of(50f, 200f, 50f, 150f), reported);

        // Starting on the min thumb at a quarter and dragging to the end, min stops at max, 0.75,
        // so both values report 150.
        drag(bar, radius + track / 4, radius + track);
        assertEquals(List.of(150f, 150f), reported.subList(4, 6));

        slider.setEnabled(false);
        // Disabled, the drag reports nothing, and the list keeps the six values from the three
        // earlier drags.
        drag(bar, radius + track, radius);
        assertEquals(6, reported.size());
    }

    @Test
    public void radioListReportsTheCheckedOptionAndEnablesEach() {
        CatalogFilterRadioButtonSelectionContainer list = show(new CatalogFilterRadioButtonSelectionContainer(mActivity));
        RadioGroup group = list.findViewById(R.id.radioGroup);
        // Red and Blue get lower-case tags; Untagged gets none.
        for (String option : new String[]{"Red", "Blue", "Untagged"}) {
            RadioButton button = new RadioButton(mActivity);
            button.setId(View.generateViewId());
            button.setText(option);
            if (!option.equals("Untagged"))
                button.setTag(option.toLowerCase());
            group.addView(button);
        }
        list.setOnFilterSelectionListener((name, id) -> mEvents.add(name + "=" + id));

        // Clicking Blue reports its text and tag, and clicking the untagged option reports
        // nothing, so only "Blue=blue" is recorded.
        group.getChildAt(1).performClick();
        group.getChildAt(2).performClick();
        assertEquals(List.of("Blue=blue"), mEvents);

        // Disabling the container must disable every radio button inside it.
        list.setEnabled(false);
        for (int i = 0; i < group.getChildCount(); i++)
            assertFalse(group.getChildAt(i).isEnabled());
    }

    @Test
    public void checkableShowMoreAndTitleViewsHoldTheirChild() {
        // Building each view must inflate a child with the expected id and class.
        assertTrue(new CatalogFilterCheckableButton(mActivity).findViewById(R.id.btn_filter_button) instanceof GBButtonIcon);
        assertTrue(new CatalogFilterShowmoreView(mActivity).findViewById(R.id.tv_title) instanceof GBTextView);
        assertTrue(new CatalogFilterTitleSeparatorView(mActivity).findViewById(R.id.cell_title) instanceof GBTextView);
    }
}
