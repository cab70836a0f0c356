/*
 * Lists sign-in reward days: the row count follows awards, while a separately set days list marks
 * which rows are already checked.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cylatix.duome.mvvm.vm.SignInAwardEntity
import app.cylatix.pro.R
import databinding.ItemSignInBinding
import recycler.BaseBindingAdapter.Holder

class SignInAdapter : RecyclerView.Adapter<Holder<ItemSignInBinding>>() {
    private var days: MutableList<Int>? = null
    var awards: List<SignInAwardEntity> = emptyList()

    /**
     * Replaces the checked-day flags and redraws every row; assigning awards alone does not notify
     * the adapter.
     */
    fun setData(list: MutableList<Int>) {
        days = list
        notifyDataSetChanged()
    }

    fun getData() = days

    override fun getItemCount() = awards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSignInBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder<ItemSignInBinding>, position: Int) {
        // A day counts as checked only when its flag equals 1, and a missing or shorter days list
        // leaves rows unchecked, e.g. days [1, 0] with three awards checks row 0 only.
        val res = if (days?.getOrNull(position) == 1) R.string.sign_in_checked else R.string.sign_in_day
        with(holder.binding.root) { text = context.getString(res, awards[position].day, awards[position].awardAmount) }
    }
}
