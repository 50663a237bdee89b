package app.work.stop;

import android.content.Context;

import work.x_2;

import java.util.UUID;

import ok.c_2;

public class IdCancelImpl implements x_2 {
    @Override // d5.x_2
    public c_2<Void> a(Context context, UUID id, androidx.work.b_2 info) {
        // Cancels by the UUID itself, not by its string form.
        return RemoteWorkManager.getInstance(context).cancelWorkById(id, info);
    }
}
