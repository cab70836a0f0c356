/*
 * Generic RecyclerView adapter in which subclasses create the binding and fill it for an item. The
 * base keeps the list, the holders and an optional click listener. Each bind reads data[position],
 * calls bind, and sets a click listener on the root for that item.
 */
package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseBindingAdapter<B : ViewBinding, T> : RecyclerView.Adapter<BaseBindingAdapter.Holder<B>>() {
    var data: MutableList<T> = mutableListOf()
    private var listener: OnItemClickListener<B, T>? = null

    abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup): B

    abstract fun bind(binding: B, item: T, position: Int)

    fun setOnItemClickListener(l: OnItemClickListener<B, T>) {
        listener = l
    }

    fun updateData(list: MutableList<T>, clear: Boolean = true) {
        // With clear set, the caller's list becomes data itself, so the caller's later edits to it
        // show up here. Otherwise the items are appended. Both paths redraw every row.
        if (clear) data = list else data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(createBinding(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: Holder<B>, position: Int) {
        val item = data[position]
        bind(holder.binding, item, position)
        // The item and position are captured at bind time, but the listener is read at click time,
        // so a listener set after binding still fires.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, item, position, holder.binding) }
    }

    abstract class OnItemClickListener<B, T> {
        abstract fun onItemClick(view: View, data: T, position: Int, binding: B)
    }

    class Holder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
}
