package app.work.stop;

import android.content.Context;

import work.i_2;
import work.j_2;

import java.util.UUID;

import ok.c_2;

public class TagCancelImpl implements j_2 {
    @Override // d5.j_2
    public c_2<Void> a(Context context, UUID id, i_2 info) {
        // The UUID's string form serves as the tag to cancel.
        return RemoteWorkManager.getInstance(context).cancelWorkByTag(id.toString(), info);
    }
}
