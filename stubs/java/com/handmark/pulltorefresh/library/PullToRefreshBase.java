// Stand-in for PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes'
// Android-PullToRefresh; no Maven registry serves it). Holds the refreshable view; a drag past the
// threshold at the start or the end (as the Mode allows) shows the indicator and calls the refresh
// listener, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * The library's Mode also has `MANUAL_REFRESH_ONLY`, which is missing here.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private final T refreshableView;
	private final int touchSlop;
	private final int refreshDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> refreshListener;
	private boolean refreshing;
	private int pulling = PULL_NONE;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected abstract LoadingLayout getHeaderLayout();

	protected abstract LoadingLayout getFooterLayout();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		getHeaderLayout().hide();
		getFooterLayout().hide();
	}

	/** Labels of the start indicator, the end indicator, or both. */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) getHeaderLayout().setPullLabel(label);
				if (includeEnd) getFooterLayout().setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) getHeaderLayout().setRefreshingLabel(label);
				if (includeEnd) getFooterLayout().setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) getHeaderLayout().setReleaseLabel(label);
				if (includeEnd) getFooterLayout().setReleaseLabel(label);
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				pulling = PULL_START;
			} else if (-dy > touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				pulling = PULL_END;
			}
			break;
		}
		return pulling != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == PULL_NONE) {
			return super.onTouchEvent(event);
		}
		LoadingLayout indicator = pulling == PULL_START ? getHeaderLayout() : getFooterLayout();
		float distance = Math.abs(event.getY() - downY);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Only the label changes here; no view moves with the finger. The library instead
			// scrolls the layout with the pull, damped by a friction factor.
			indicator.showPull(distance >= refreshDistance);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = pulling;
			pulling = PULL_NONE;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= refreshDistance) {
				refreshing = true;
				indicator.showRefreshing();
				if (refreshListener != null) {
					if (from == PULL_START) {
						refreshListener.onPullDownToRefresh(this);
					} else {
						refreshListener.onPullUpToRefresh(this);
					}
				}
			} else {
				indicator.hide();
			}
			break;
		}
		return true;
	}
}
