/*
 * Renders the item being dragged or swiped in a RecyclerView in three ways. Gingerbread hides the
 * real view while it is selected and paints a translated copy of it onto the canvas. Honeycomb
 * moves the real view with translation properties, so it needs no canvas work. Lollipop builds on
 * Honeycomb and also lifts the active view above every sibling's elevation. It saves the old
 * elevation in a view tag, and clearView later reads that tag to put the value back.
 */
package com.ralnebex.redpacketui.recyclerview.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

class ItemTouchUIUtilImpl {

    /**
     * The view is made invisible in onSelected, so the copy drawn through draw() is all the user
     * sees until clearView shows it again.
     */
    static class Gingerbread implements ItemTouchUIUtil {

        private void draw(Canvas c, RecyclerView parent, View view,
                          float dX, float dY) {
            // Save and restore stop the translation from leaking into anything drawn later on the
            // same canvas.
            c.save();
            c.translate(dX, dY);
            parent.drawChild(c, view, 0);
            c.restore();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Drag is painted only in onDrawOver and every other state only here, so each frame
            // paints the item once.
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                draw(c, parent, view, dX, dY);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, View view,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                draw(c, parent, view, dX, dY);
            }
        }

        @Override
        public void clearView(View view) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSelected(View view) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    static class Honeycomb implements ItemTouchUIUtil {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Moving the real view is enough, which is why onDrawOver is left empty in this class.
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, View view,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public void clearView(View view) {
            // Zero translation puts the view back at its laid-out position.
            ViewCompat.setTranslationX(view, 0f);
            ViewCompat.setTranslationY(view, 0f);
        }

        @Override
        public void onSelected(View view) {

        }
    }

    static class Lollipop extends Honeycomb {

        /**
         * Takes the highest elevation among the children, skipping itemView itself, with 0 as the
         * floor. Example: siblings at 2 and 4 give 4, so onDraw sets 5.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                // The null tag means this is the first active frame, so the elevation is raised
                // only once and the real original stays saved for later frames.
                if (originalElevation == null) {
                    // Autoboxed to Float, which is the type clearView checks for.
                    originalElevation = ViewCompat.getElevation(view);
                    float newElevation = 1f + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(View view) {
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // Restores only a Float tag. The tag is cleared either way, so the next gesture saves
            // a fresh value.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }
    }
}
