/*
 * Subscribes itself to dispatcher events 0 to 3 between start and stop and forwards them to the
 * attached listener: events 0 and 2 call onPositive, 3 calls onNegative, and 1 is received but
 * ignored. attachView must run before any event arrives, since update uses the view with no null
 * check.
 */
package com.lantavia.security.material.cards.upsell;

import common.Preconditions;

import events.EventDispatcher;

import app.promo.ProtectionController;

import app.promo.UpsellListener;

class UpsellCardController implements ProtectionController {
	private UpsellListener view;

	@Override
	public void start() {
		EventDispatcher.getInstance().subscribe(0, this);
		EventDispatcher.getInstance().subscribe(1, this);
		EventDispatcher.getInstance().subscribe(2, this);
		EventDispatcher.getInstance().subscribe(3, this);
	}

	@Override
	public void stop() {
		EventDispatcher.getInstance().unsubscribe(0, this);
		EventDispatcher.getInstance().unsubscribe(1, this);
		EventDispatcher.getInstance().unsubscribe(2, this);
		EventDispatcher.getInstance().unsubscribe(3, this);
	}

	@Override
	public void update(int i) {
		switch (i) {
			case 0:
			case 2:
				view.onPositive();
				break;
			case 3:
				view.onNegative();
				break;
		}
	}

	@Override
	public void attachView(UpsellListener upsellListener) {
		view = Preconditions.checkNotNull(upsellListener, "View object can't be null!!!");
	}
}
