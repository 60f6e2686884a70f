/*
 * Per-row countdown whose ticks do nothing. When it runs out, it posts a PkItemResetRunnable to
 * the row's button view, which sets the item at the stored position back to state 1 and rebinds it
 * on the UI thread.
 */
package com.zenroro.club.room.view.pk;

import android.os.CountDownTimer;

class PkItemCountDownTimer extends CountDownTimer {

	final PkSelectPopup.PkListAdapter adapter;
	final PkSelectPopup.PkListAdapter.PkItemViewHolder holder;
	final int position;

	PkItemCountDownTimer(PkSelectPopup.PkListAdapter adapter, long millisInFuture, long countDownInterval, PkSelectPopup.PkListAdapter.PkItemViewHolder holder, int position) {
		super(millisInFuture, countDownInterval);
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onTick(long l) {

	}

	@Override
	public void onFinish() {
		holder.buttonView.post(new PkItemResetRunnable(this));
	}
}
