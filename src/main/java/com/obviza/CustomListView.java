package com.obviza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.R;

/**
 * ListView that refreshes when pulled down at its top: its header row (listview_freshhead, list
 * position 0, so adapter row i is at position i + 1) shows while a drag down from the top goes
 * on, and letting go after more than 60 dp calls the OnRefreshListener; onRefreshComplete hides
 * the header again.
 */
public class CustomListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private View headView;
	private TextView tipsTextView;
	private boolean refreshing;
	/** Whether the drag under way started with the top row in sight, so it may pull. */
	private boolean pulling;
	private float downY;
	private final float pullDistance;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		headView = LayoutInflater.from(context).inflate(R.layout.listview_freshhead, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		addHeaderView(headView, null, false);
		onRefreshComplete();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHead(false, "下拉刷新", false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = !refreshing && getFirstVisiblePosition() == 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (pulling && dy > 0) {
				showHead(true, dy >= pullDistance ? "松开刷新" : "下拉刷新", false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling && event.getY() - downY >= pullDistance) {
				pulling = false;
				refreshing = true;
				showHead(true, "正在刷新...", true);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (!refreshing) {
				showHead(false, "下拉刷新", false);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void showHead(boolean shown, String tips, boolean loading) {
		headView.findViewById(R.id.head_contentLayout).setVisibility(shown ? View.VISIBLE : View.GONE);
		headView.findViewById(R.id.head_arrowImageView).setVisibility(loading ? View.GONE : View.VISIBLE);
		headView.findViewById(R.id.head_progressBar).setVisibility(loading ? View.VISIBLE : View.GONE);
		tipsTextView.setText(tips);
	}
}
