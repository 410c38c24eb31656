// Stand-in for PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout (Chris Banes'
// Android-PullToRefresh; no Maven registry serves it). The labels the pull indicator shows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
