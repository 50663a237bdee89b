package app.lifecycle

import androidx.lifecycle.e_2
import o3.a_2

/**
 * Uses the owner's default extras when it offers them, otherwise a_2.a_3.b.
 */
internal fun ownerCreationExtras(owner: StoreOwner): a_2 =
  if (owner is e_2) owner.defaultViewModelCreationExtras else a_2.a_3.b
