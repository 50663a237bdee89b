package com.lantavia.evrovio.di

import app.evrovio.ScopeOwner

/**
 * ScopeOwner takes no dependencies, so both arguments are ignored and each call returns a new one.
 */
internal val ScopeOwnerProvider: (py.a_2, my.a_2) -> ScopeOwner = { _, _ ->
    ScopeOwner()
}
