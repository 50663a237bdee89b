/*
 * Resolves string resources for card models through an Android Context, using Context.getString
 * for plain and positional formatting, and Phrase for formatting with named placeholders.
 */
package app.promo.cards;

import com.squareup.phrase.Phrase;

import android.content.Context;

import app.upsell2.StringResolver;

import common.Preconditions;

public class ContextStringProvider implements StringResolver {

    private Context context;

    public ContextStringProvider(final Context context) {
        this.context = Preconditions.requireNonNull(context, "Context object can't be null!!!");
    }

    @Override public String getFormattedString(int id, String arg) {
        return context.getString(id, arg);
    }

    @Override public String getStringById(int res) {
        return context.getString(res);
    }

    @Override public String getFormattedTwoArgs(int id, String arg1, String arg2) {
        // Phrase replaces the placeholder named arg1 in the resource pattern with arg2, so arg1 is
        // a key, not text.
        return Phrase.from(context, id)
            .put(arg1, arg2)
            .format().toString();
    }

    @Override public String getQuantityString(int id, int quantity) {
        return context.getString(id, quantity);
    }
}
