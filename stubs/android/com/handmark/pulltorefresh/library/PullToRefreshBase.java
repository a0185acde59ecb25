package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.miaomiaojy.R;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh),
 * which no registry serves. A vertical layout around the refreshable view: dragging down at its
 * start (or up at its end, as the mode allows) by more than PULL_DP shows the header (footer),
 * and letting go there calls the OnRefreshListener with getCurrentMode() telling which end was
 * pulled; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** How far (dp) a drag must go before letting go refreshes. */
	static final int PULL_DP = 60;

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	/** The end being pulled while a drag is taken from the refreshable view, else null. */
	private Mode pulling;
	private float downY;
	private final int touchSlop;
	private final float pullDistance;
	/** The loading rows at the start and the end, from pull_to_refresh_header_vertical. */
	protected final View header, footer;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header_vertical, null);
		footer = inflater.inflate(R.layout.pull_to_refresh_header_vertical, null);
		footer.findViewById(R.id.pull_to_refresh_image).setRotation(180);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very start, so a drag down pulls. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very end, so a drag up pulls. */
	protected abstract boolean isReadyForPullEnd();

	/** Brings the footer into sight when a pull from the end starts refreshing. */
	protected abstract void showFooter();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	/** The end of the pull that is refreshing or was last refreshed. */
	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Refreshes as a pull from the start does (or the end, where the mode allows no other). */
	public final void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			startRefreshing(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		showState(header, false, false, false);
		showState(footer, false, false, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (refreshing) {
				break;
			}
			if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
				pulling = Mode.PULL_FROM_START;
			} else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
				pulling = Mode.PULL_FROM_END;
			}
			return pulling != null;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == null) {
			return false;
		}
		View row = pulling == Mode.PULL_FROM_START ? header : footer;
		float distance = Math.abs(event.getY() - downY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			showState(row, true, distance >= pullDistance, false);
			return true;
		case MotionEvent.ACTION_UP:
			Mode pulled = pulling;
			pulling = null;
			if (distance >= pullDistance) {
				startRefreshing(pulled);
			} else {
				showState(row, false, false, false);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = null;
			showState(row, false, false, false);
			return true;
		}
		return true;
	}

	private void startRefreshing(Mode end) {
		refreshing = true;
		currentMode = end;
		showState(end == Mode.PULL_FROM_START ? header : footer, true, false, true);
		if (end == Mode.PULL_FROM_END) {
			showFooter();
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	/** Shows or hides a loading row with the label for pulling, letting go or refreshing. */
	private void showState(View row, boolean shown, boolean release, boolean loading) {
		row.findViewById(R.id.fl_inner).setVisibility(shown ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.pull_to_refresh_image).setVisibility(loading ? View.GONE : View.VISIBLE);
		row.findViewById(R.id.pull_to_refresh_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
		boolean start = row == header;
		int label;
		if (loading) {
			label = start ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_from_bottom_refreshing_label;
		} else if (release) {
			label = start ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_from_bottom_release_label;
		} else {
			label = start ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label;
		}
		((TextView) row.findViewById(R.id.pull_to_refresh_text)).setText(label);
	}
}
