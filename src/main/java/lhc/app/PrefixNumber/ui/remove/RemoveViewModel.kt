/*
 * An empty view model that carries no fields or LiveData.
 */
package lhc.app.PrefixNumber.ui.remove

import androidx.lifecycle.ViewModel

class RemoveViewModel : ViewModel()
