/*
 * Checks SpacingItemDecoration by running real layouts. offsets builds a 1000x1000 RecyclerView of
 * fixed 10x10 items with the decoration, lays it out, then asks the layout manager for each
 * child's decoration rect, which is exactly what the decoration reported. Judging by the tests,
 * type 0 is a horizontal list, 1 vertical, 2 a grid and -1 detects the type from the manager. In
 * every case the leading side and the cross sides get S, and a trailing side gets S only at the
 * end of the list or in the last column or row.
 */
package com.valvivo.broken_screen_prank.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offsets of each layout type, as RecyclerView asks for them during layout. */
@RunWith(RobolectricTestRunner.class)
public class SpacingItemDecorationTest {
    /**
     * Spacing in pixels. Offsets are compared raw, so no density scaling is involved.
     */
    private static final int S = 16;

    /** Lays out items of 10x10 px in a 1000x1000 list and returns each item's offsets. */
    private static Rect[] offsets(RecyclerView.LayoutManager manager, int layoutType, int items) {
        // A detached list is enough, because calling measure and layout by hand makes RecyclerView
        // add the children and query the decorations.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(manager);
        list.addItemDecoration(new SpacingItemDecoration(S, layoutType));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        // The 1000 px box has room for every item (at most 5 items of 10 px plus 16 px gaps), so
        // findViewByPosition finds every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        Rect[] result = new Rect[items];
        for (int i = 0; i < items; i++) {
            result[i] = new Rect();
            // This sums the offsets of all decorations, and only one is added, so the rect is
            // exactly SpacingItemDecoration's.
            manager.calculateItemDecorationsForChild(manager.findViewByPosition(i), result[i]);
        }
        return result;
    }

    private static void assertOffsets(Rect actual, int left, int top, int right, int bottom) {
        assertEquals(new Rect(left, top, right, bottom), actual);
    }

    @Test
    public void listsSpaceLeadingAndCrossSidesAndOnlyTheLastItemTrails() {
        Rect[] horizontal = offsets(new LinearLayoutManager(RuntimeEnvironment.getApplication(), LinearLayoutManager.HORIZONTAL, false), 0, 3);
        // Horizontal: the first item has no right spacing because another item follows it, and the
        // last item gets right S.
        assertOffsets(horizontal[0], S, S, 0, S);
        assertOffsets(horizontal[2], S, S, S, S);

        Rect[] vertical = offsets(new LinearLayoutManager(RuntimeEnvironment.getApplication()), 1, 3);
        // Vertical: the same rule applied to the bottom side.
        assertOffsets(vertical[0], S, S, S, 0);
        assertOffsets(vertical[2], S, S, S, S);
    }

    @Test
    public void gridTrailsOnlyInLastColumnAndLastRow() {
        // 5 items in 2 spans: rows {0,1}, {2,3}, {4}.
        Rect[] grid = offsets(new GridLayoutManager(RuntimeEnvironment.getApplication(), 2), 2, 5);
        // Item 0 gets no right spacing (another column follows) and no bottom (another row
        // follows). Item 3 ends row two, so it gets right S but no bottom. Item 4 starts the last
        // row, so it gets bottom S but no right.
        assertOffsets(grid[0], S, S, 0, 0);
        assertOffsets(grid[3], S, S, S, 0);
        assertOffsets(grid[4], S, S, 0, S);
    }

    @Test
    public void typeMinusOneDetectsTheLayoutManager() {
        // With -1, each manager gives the same first-item offsets as its explicit type: grid as 2,
        // horizontal as 0, vertical as 1.
        assertOffsets(offsets(new GridLayoutManager(RuntimeEnvironment.getApplication(), 2), -1, 3)[0], S, S, 0, 0);
        assertOffsets(offsets(new LinearLayoutManager(RuntimeEnvironment.getApplication(), LinearLayoutManager.HORIZONTAL, false), -1, 2)[0], S, S, 0, S);
        assertOffsets(offsets(new LinearLayoutManager(RuntimeEnvironment.getApplication()), -1, 2)[0], S, S, S, 0);
    }
}
