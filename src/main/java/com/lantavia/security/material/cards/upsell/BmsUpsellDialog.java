package com.lantavia.security.material.cards.upsell;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.attrs.AppServices;
import app.upsell2.UpsellFragment;
import dialog.ActivityDialog;

/**
 * The Security subscription's upsell, opened from a view (a banner, a card, a notification's
 * dashboard): the upsell screen for the offer in force, in a dialog over the view's activity.
 */
public final class BmsUpsellDialog {
    private BmsUpsellDialog() {
    }

    /** source names where it was opened from, for the upsell's analytics. */
    public static void show(View view, String source) {
        FragmentActivity activity = activityOf(view.getContext());
        if (activity == null || activity.getSupportFragmentManager().findFragmentByTag(ActivityDialog.TAG) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("card_id", AppServices.getPromoOffers().getCurrentState());
        args.putString("source", source);
        ActivityDialog.show(activity.getSupportFragmentManager(), UpsellFragment.class, args);
    }

    /** The same upsell as show. */
    public static void showUpsell(View view, String source) {
        show(view, source);
    }

    private static FragmentActivity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
