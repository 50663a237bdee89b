/*
 * Stores the owner, or null, in the view-tree ViewModelStore owner tag.
 */
package app.lifecycle

import android.view.View
import androidx.lifecycle.viewmodel.R

fun View.setViewModelStoreOwner(viewModelStoreOwner: StoreOwner?) {
  setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner)
}
