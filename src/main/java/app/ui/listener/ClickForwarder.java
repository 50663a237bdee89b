/*
 * Click listener that reports each click to a SourceClickListener together with the integer id
 * fixed at construction. This lets one handler tell several views apart.
 */
package app.ui.listener;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    final int sourceId;
    final ClickForwarder.SourceClickListener listener;

    @Override
    public void onClick(View view) {
        this.listener.onSourceClick(this.sourceId, view);
    }

    public ClickForwarder( ClickForwarder.SourceClickListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }


    public interface SourceClickListener {
        /**
         * reqId receives the sourceId passed to the forwarder's constructor.
         */
        void onSourceClick(int reqId, View view);
    }
}
