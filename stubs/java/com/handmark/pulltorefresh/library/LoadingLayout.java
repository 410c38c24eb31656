// Part of the PullToRefresh stand-in (com.handmark.pulltorefresh.library): the indicator row at the
// start or end of the list. It stays in the list always; its label shows only while a pull or a
// refresh is under way.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only a text label here. The library's `LoadingLayout` is abstract and also draws an image
 * and a progress indicator.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final TextView label;
	private CharSequence pullLabel = "Pull to refresh...";
	private CharSequence refreshingLabel = "Loading...";
	private CharSequence releaseLabel = "Release to refresh...";

	LoadingLayout(Context context) {
		super(context);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(padding, padding, padding, padding);
		label.setVisibility(View.GONE);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	void showPull(boolean releaseToRefresh) {
		label.setText(releaseToRefresh ? releaseLabel : pullLabel);
		label.setVisibility(View.VISIBLE);
	}

	void showRefreshing() {
		label.setText(refreshingLabel);
		label.setVisibility(View.VISIBLE);
	}

	void hide() {
		label.setVisibility(View.GONE);
	}
}
