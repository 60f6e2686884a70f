package com.zenroro.club.room.view.pk;

/**
 * Puts the item at the timer's stored position back to state 1 (invitable) and rebinds that row.
 */
class PkItemResetRunnable implements Runnable {

	final PkItemCountDownTimer timer;

	PkItemResetRunnable(PkItemCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.adapter.items.get(timer.position).setState(1);
		timer.adapter.notifyItemChanged(timer.position);
	}
}
