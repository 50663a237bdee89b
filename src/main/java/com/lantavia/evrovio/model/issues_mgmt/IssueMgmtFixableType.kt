/*
 * Numbers whether an issue is fixable, with 0 for no and 1 for yes.
 */
package com.lantavia.evrovio.model.issues_mgmt

enum class IssueMgmtFixableType(val code: Int) {
    NOT_FIXABLE(0),
    FIXABLE(1)
}
