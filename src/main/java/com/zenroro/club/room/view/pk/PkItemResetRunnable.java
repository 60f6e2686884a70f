package com.zenroro.club.room.view.pk;

/**
 * Sets the item at the timer's stored position to state 0 and rebinds that row.
 */
class PkItemResetRunnable implements Runnable {

	final PkItemCountDownTimer timer;

	PkItemResetRunnable(PkItemCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.adapter.items.get(timer.position).setState(0);
		timer.adapter.notifyItemChanged(timer.position);
	}
}
