/*
 * Declares a ViewModel with no state or methods of its own.
 */
package com.beltevan.phone.android.business.main.ui.course

import androidx.lifecycle.ViewModel

class CourseViewModel : ViewModel()
