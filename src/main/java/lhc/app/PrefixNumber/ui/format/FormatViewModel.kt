/*
 * An empty view model that keeps no state or LiveData.
 */
package lhc.app.PrefixNumber.ui.format

import androidx.lifecycle.ViewModel

class FormatViewModel : ViewModel()
