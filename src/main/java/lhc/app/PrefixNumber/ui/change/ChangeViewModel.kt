/*
 * An empty view model with no fields or LiveData of its own.
 */
package lhc.app.PrefixNumber.ui.change

import androidx.lifecycle.ViewModel

class ChangeViewModel : ViewModel()
