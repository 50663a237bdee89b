package app.lifecycle

import android.view.View
import o3.c_2

fun View.setViewModelStoreOwner(viewModelStoreOwner: StoreOwner?) {
  // Stored as a view tag; passing null clears it for this view.
  setTag(c_2.a, viewModelStoreOwner)
}
