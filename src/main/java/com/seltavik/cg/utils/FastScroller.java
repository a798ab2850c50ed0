/*
 * Draws a vertical fast-scroll overlay for a RecyclerView from an inflated layout with bubble,
 * handle and line views. Scrolling the list moves the bubble and handle to match the list position
 * and writes the first letter of a section label into the handle. Dragging on the overlay maps the
 * touch y to an adapter position and scrolls the list there. One of the setAdapterSections methods
 * must run first, because they set recyclerView, build the labels and attach the scroll listener.
 * After 500 ms without scrolling or touch, AutoHideRunnable clears touchReady and shrinks and
 * fades the views out.
 */
package com.seltavik.cg.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;

import java.util.ArrayList;

import app.model.CategoryItem;
import model.CategoryItem2;

public class FastScroller extends LinearLayout {

    private View bubbleView;
    private View handleView;
    private View lineView;
    private RecyclerView recyclerView;
    /**
     * Holds one label string per list entry, read by adapter position.
     */
    private ArrayList sections;
    /**
     * Taken from onSizeChanged, so it is zero until the view has been laid out.
     */
    private int height;
    private final AutoHideRunnable autoHideRunnable = new AutoHideRunnable();
    private final ScrollListener scrollListener = new ScrollListener();
    private AnimatorSet animatorSet = null;
    private boolean useIndexedSections = true;
    private boolean touchReady = false;


    /**
     * The argument order is min, max, value. For example, clamp(0, 10, -3) is 0 and clamp(0, 10,
     * 15) is 10.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Removing and reposting restarts the timer, so the overlay hides 500 ms after the
            // last scroll event.
            getHandler().removeCallbacks(autoHideRunnable);
            if (handleView.getVisibility() == View.INVISIBLE) {
                showBubbleAndLine();
            }
            getHandler().postDelayed(autoHideRunnable, 500);

            View firstVisibleView = recyclerView.getChildAt(0);
            int firstVisiblePosition = recyclerView.getChildAdapterPosition(firstVisibleView);
            int visibleRange = recyclerView.getChildCount();
            // For example, with 10 children and the first at position 20, the last visible
            // position is 29.
            int lastVisiblePosition = firstVisiblePosition + visibleRange - 1;
            int itemCount = recyclerView.getAdapter().getItemCount();
            // With fewer than five visible children, the label comes from the first visible item.
            // Otherwise it comes from the last.
            if (firstVisiblePosition > lastVisiblePosition || visibleRange <= 4) {
                useIndexedSections = false;
            } else {
                useIndexedSections = true;
            }
            int position;
            // Snapping to 0 at the top and to itemCount - 1 when the last item shows lets the
            // thumb reach both ends.
            if (firstVisiblePosition == 0) {
                position = 0;
            } else if (lastVisiblePosition == itemCount - 1) {
                position = itemCount - 1;
            } else {
                position = firstVisiblePosition;
            }

            if (sections != null && sections.size() > 0) {
                try {
                    TextView txtSectionBelow = ((TextView) handleView);
                    if (useIndexedSections) {
                        // Pulls the index back into range. With 25 labels and a last position of
                        // 29, it stops at 24.
                        while (lastVisiblePosition >= sections.size()) {
                            lastVisiblePosition--;
                        }
                        txtSectionBelow.setText(""
                                +
                                (((String) sections
                                        .get(lastVisiblePosition)).charAt(0)));
                    } else {
                        txtSectionBelow
                                .setText(""
                                        + (((String) sections
                                        .get(firstVisiblePosition)).charAt(0)));
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // For example, position 50 of 200 items gives 0.25, and with a height of 800 that
            // calls setPosition(200).
            float proportion = (float) position / itemCount;
            setPosition(height * proportion);
        }
    }

    /**
     * The set is kept in animatorSet so onTouchEvent can cancel it. Both cancel and end hide all
     * three views and clear the field, so a cancelled hide still leaves them invisible.
     */
    private void animateHide() {
        animatorSet = new AnimatorSet();

        // The pivot at the bottom-right corner makes the handle shrink towards that corner.
        handleView.setPivotX(handleView.getWidth());
        handleView.setPivotY(handleView.getHeight());

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(handleView, "scaleX", 1f, 0).setDuration(100);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(handleView, "scaleY", 1f, 0).setDuration(100);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(handleView, "alpha", 1f, 0).setDuration(100);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, fadeOutAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                handleView.setVisibility(View.INVISIBLE);
                bubbleView.setVisibility(View.INVISIBLE);
                lineView.setVisibility(View.INVISIBLE);
                animatorSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handleView.setVisibility(View.INVISIBLE);
                bubbleView.setVisibility(View.INVISIBLE);
                lineView.setVisibility(View.INVISIBLE);
                animatorSet = null;
            }
        });
        animatorSet.start();

    }


    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fastscroller, this);
        bubbleView = findViewById(R.id.fastscroller_bubble);
        handleView = findViewById(R.id.fastscroller_handle);
        lineView = findViewById(R.id.fastscroller_line);

    }

    private void showBubbleAndLine() {
        AnimatorSet scaleXYAnimSet = new AnimatorSet();
        handleView.setPivotX(handleView.getWidth());
        handleView.setPivotY(handleView.getHeight());

        // The handle stays invisible while its scale animation runs, so only the bubble and line
        // show after a scroll. touchReady still becomes true.
        handleView.setVisibility(View.INVISIBLE);
        bubbleView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(handleView, "scaleX", 0f, 1).setDuration(100);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(handleView, "scaleY", 0f, 1).setDuration(100);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(handleView, "alpha", 0f, 1).setDuration(100);
        scaleXYAnimSet.playTogether(scaleXAnimator, scaleYAnimator, fadeInAnimator);
        scaleXYAnimSet.start();
        touchReady = true;
    }

    private void showAll() {
        AnimatorSet scaleXYAnimSet = new AnimatorSet();
        handleView.setPivotX(handleView.getWidth());
        handleView.setPivotY(handleView.getHeight());

        // Unlike showBubbleAndLine, this also makes the handle visible. It is used when a drag
        // starts.
        handleView.setVisibility(View.VISIBLE);
        bubbleView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(handleView, "scaleX", 0f, 1).setDuration(100);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(handleView, "scaleY", 0f, 1).setDuration(100);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(handleView, "alpha", 0f, 1).setDuration(100);
        scaleXYAnimSet.playTogether(scaleXAnimator, scaleYAnimator, fadeInAnimator);
        scaleXYAnimSet.start();
        touchReady = true;
    }


    private class AutoHideRunnable implements Runnable {

        @Override
        public void run() {
            // Clearing touchReady first means the next touch must fall in the x window in
            // onTouchEvent to start a drag.
            touchReady = false;
            animateHide();
        }
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Copies each CategoryItem2's term name into a new list, so the labels do not follow later
     * changes to the passed list.
     */
    public void setAdapterSections(RecyclerView adapter, ArrayList sections) {
        this.recyclerView = adapter;

        this.sections = new ArrayList();

        for (int i = 0; i < sections.size(); i++) {
            this.sections.add(((CategoryItem2) sections
                    .get(i)).getTermName());
        }
        adapter.addOnScrollListener(scrollListener);
    }

    /**
     * Works like setAdapterSections but reads names from CategoryItem entries.
     */
    public void setAdapterSectionsFlagged(RecyclerView adapter, ArrayList sections, boolean flag) {
        this.recyclerView = adapter;

        this.sections = new ArrayList();

        for (int i = 0; i < sections.size(); i++) {
            this.sections.add(((CategoryItem) sections
                    .get(i)).getName());
        }
        adapter.addOnScrollListener(scrollListener);
    }


    /**
     * Converts y to a fraction of the height and keeps each view within 0..height minus its own
     * height. For example, with a height of 800, a bubble of 100 and y = 400, the bubble lands at
     * 350.
     */
    private void setPosition(float y) {
        float position = y / height;
        int bubbleHeight = bubbleView.getHeight();
        bubbleView.setY(clamp(0, height - bubbleHeight, (int) ((height - bubbleHeight) * position)));

        int handleHeight = handleView.getHeight();
        handleView.setY(clamp(0, height - handleHeight, (int) ((height - handleHeight) * position)));
    }

    /**
     * Reads the bubble's Y, which setPosition has just updated. At 0 it targets the first item,
     * and within 5 px of the bottom it targets the end. For example, with 200 items and position
     * 1, 200 is clamped to 199.
     */
    private void setRecyclerViewPosition(float y) {
        float position = 0;
        if (recyclerView != null) {
            int itemCount = recyclerView.getAdapter().getItemCount();
            if (bubbleView.getY() != 0) {
                if (bubbleView.getY() + bubbleView.getHeight() >= height - 5) {
                    position = 1f;
                } else {
                    position = y / height;
                }
            } else {
                position = 0f;
            }
            int targetPosition = clamp(0, itemCount - 1, (int) ((itemCount) * position));
            recyclerView.scrollToPosition(targetPosition);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag is handled once the scroller is shown, or within the x range 75..100
        if (!(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) || !touchReady) {
            if (!(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)
                    || !(ev.getX() > 75) || !(ev.getX() < 100)) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    getHandler().postDelayed(autoHideRunnable, 500);
                    return true;
                }
                getHandler().postDelayed(autoHideRunnable, 500);
                return super.onTouchEvent(ev);
            }
        }

        // The views move before setRecyclerViewPosition because that method reads the bubble's new
        // Y.
        setPosition(ev.getY());
        System.out.println("" + ev.getX());
        if (animatorSet != null) {
            // The cancel listener hides all three views. The handle is then invisible, so showAll
            // below shows them again.
            animatorSet.cancel();
        }
        // Removing the pending hide keeps the overlay visible for as long as the drag lasts.
        getHandler().removeCallbacks(autoHideRunnable);
        if (handleView.getVisibility() == View.INVISIBLE) {
            showAll();
        }
        setRecyclerViewPosition(ev.getY());
        return true;
    }

}
