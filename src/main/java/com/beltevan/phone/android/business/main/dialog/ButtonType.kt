/*
 * A two-valued enum, ONE or TWO, in the dialog package.
 */
package com.beltevan.phone.android.business.main.dialog

enum class ButtonType {
    ONE,
    TWO
}
