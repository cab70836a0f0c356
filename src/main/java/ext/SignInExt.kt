package ext

import adapter.SignInAdapter
import app.cylatix.duome.mvvm.vm.SignInAwardEntity

/**
 * Replaces the awards, using an empty list for null, then redraws every row.
 */
fun SignInAdapter.setListData(list: MutableList<SignInAwardEntity>?) {
    awards = list ?: emptyList()
    notifyDataSetChanged()
}
