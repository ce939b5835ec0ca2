/*
 * Stand-in for the swipe-menu list library, which no reachable registry serves; written from this
 * app's calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows show a menu strip, built by the SwipeMenuCreator for that row, after a
 * horizontal swipe on the row. With DIRECTION_LEFT (the default) a swipe to the left opens the
 * strip at the right end of the row; with DIRECTION_RIGHT a swipe to the right opens it at the left
 * end. A swipe the other way closes it, and so does a touch on another row. Taps, long presses and
 * the context menu keep working on the caller's rows: the caller's adapter is wrapped, and its
 * items, ids and view types are passed through unchanged.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Called when a menu item is chosen. position is the row's position in the caller's adapter,
     * index the order in which the creator added the item. Returning false closes the menu;
     * returning true leaves it open.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Also seen here, so a swipe that starts on a clickable child of a row is still taken.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            startSwipe();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    startSwipe();
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!swiping && isHorizontalSwipe(ev)) {
                    startSwipe();
                }
                if (swiping) {
                    swiping = false;
                    if ((ev.getX() - downX) * direction < 0) {
                        openMenu(downPosition);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        downPosition = pointToPosition((int) downX, (int) downY);
        if (downPosition != openPosition) {
            closeMenu();
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return menuCreator != null && downPosition != INVALID_POSITION
                && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /**
     * From here on the gesture belongs to the menu: the list's own tap, long press and scroll
     * tracking is cancelled, and parents may not take the gesture.
     */
    private void startSwipe() {
        swiping = true;
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void openMenu(int position) {
        closeMenu();
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow && ((MenuRow) child).strip.getChildCount() > 0) {
            openPosition = position;
            ((MenuRow) child).setOpen(true);
        }
    }

    private void closeMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        View child = getChildAt(openPosition - getFirstVisiblePosition());
        if (child instanceof MenuRow) {
            ((MenuRow) child).setOpen(false);
        }
        openPosition = INVALID_POSITION;
    }

    /**
     * One row: the caller's row view plus the menu strip, which stays hidden until the row is
     * swiped.
     */
    private class MenuRow extends LinearLayout {
        private final LinearLayout strip;
        private View content;
        private SwipeMenu menu;
        private int position;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            strip = new LinearLayout(context);
            strip.setOrientation(HORIZONTAL);
            strip.setVisibility(GONE);
            addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            // The strip sits on the side the swipe uncovers.
            addView(view, direction == DIRECTION_RIGHT ? 1 : 0, new LayoutParams(0, height, 1f));
        }

        void setMenu(SwipeMenu swipeMenu) {
            menu = swipeMenu;
            strip.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                strip.addView(createItemView(item, i), new LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            Context context = getContext();
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                itemView.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                title.setTextColor(item.getTitleColor());
                itemView.addView(title);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        closeMenu();
                    }
                }
            });
            // A focusable child would stop the list's own item clicks on this row.
            itemView.setFocusable(false);
            return itemView;
        }

        void setOpen(boolean open) {
            strip.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /**
     * Passes everything through to the caller's adapter and only wraps each row view in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
            } else {
                row = new MenuRow(getContext());
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row.setMenu(menu);
            }
            View content = adapter.getView(position, row.content, parent);
            if (content != row.content) {
                row.setContent(content);
            }
            row.position = position;
            row.setOpen(position + getHeaderViewsCount() == openPosition);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
