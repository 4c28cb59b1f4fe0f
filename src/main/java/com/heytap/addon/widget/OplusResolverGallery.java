/*
 * Gives callers one resolver-gallery interface with two implementations, each a subclass of a
 * platform gallery: the newer Oplus one (ImplR) or the older Color one (ImplQ). Each
 * implementation registers itself as its superclass's scroll listener and relays scroll events to
 * an app-level ScrollListener as an AbsSpinner. The layout and adapter methods of the interface
 * are met by methods inherited from the platform superclass.
 */
package com.heytap.addon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ColorResolverGallery;
import android.widget.SpinnerAdapter;

public interface OplusResolverGallery {

    /**
     * Gets the platform gallery that scrolled, typed as an AbsSpinner so callers need no platform
     * classes.
     */
    interface ScrollListener {
        void onSpinnerScroll(AbsSpinner spinner);
    }

    /**
     * Neither implementation declares these methods; they are satisfied by methods inherited from
     * its platform gallery superclass.
     */
    void setAdapter(SpinnerAdapter adapter);

    int getChildCount();

    View getChildAt(int i);

    int getLeft();

    int getRight();

    int getHeight();

    void setSelection(int selection);

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setOnScrollListener(ScrollListener scrollListener);

    /**
     * Implementation backed by the Oplus gallery; it is also its own platform scroll listener.
     */
    class OplusResolverGalleryImplR extends android.widget.OplusResolverGallery implements OplusResolverGallery, android.widget.OplusResolverGallery.OnGalleryScrollListener {

        ScrollListener scrollListener;

        public OplusResolverGalleryImplR(Context context) {
            super(context);
        }

        public OplusResolverGalleryImplR(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public OplusResolverGalleryImplR(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public OplusResolverGalleryImplR(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * This object registers itself only in setOnScrollListener, after the field is assigned.
         * The field is therefore set before any callback arrives, but passing null there makes
         * later scroll events throw a NullPointerException.
         */
        public void onScroll(android.widget.OplusResolverGallery spinner) {
            this.scrollListener.onSpinnerScroll(spinner);
        }

        @Override
        public void setOnScrollListener(ScrollListener scrollListener) {
            // The field is assigned before registering, so that no callback can arrive while it is
            // still unset.
            this.scrollListener = scrollListener;
            super.setOnScrollListener(this);
        }

    }

    /**
     * Implementation backed by the older Color gallery; it works like ImplR, but its platform
     * callback is named onScrolled.
     */
    class OplusResolverGalleryImplQ extends ColorResolverGallery implements OplusResolverGallery, ColorResolverGallery.OnColorGalleryScrollListener {

        ScrollListener scrollListener;

        public OplusResolverGalleryImplQ(Context context) {
            super(context);
        }

        public OplusResolverGalleryImplQ(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public OplusResolverGalleryImplQ(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public OplusResolverGalleryImplQ(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public void onScrolled(ColorResolverGallery spinner) {
            this.scrollListener.onSpinnerScroll(spinner);
        }

        @Override
        public void setOnScrollListener(ScrollListener scrollListener) {
            // Assigning the field before registering keeps onScrolled from reading an unset
            // listener.
            this.scrollListener = scrollListener;
            super.setOnScrollListener(this);
        }

    }

}
