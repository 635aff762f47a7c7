/*
 * An empty view model that holds no fields or LiveData.
 */
package lhc.app.PrefixNumber.ui.add

import androidx.lifecycle.ViewModel

class AddViewModel : ViewModel()
