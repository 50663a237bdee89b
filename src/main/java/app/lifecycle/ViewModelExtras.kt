package app.lifecycle

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses the owner's default extras when it offers them, otherwise CreationExtras.Empty.
 */
internal fun ownerCreationExtras(owner: StoreOwner): CreationExtras =
  if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
