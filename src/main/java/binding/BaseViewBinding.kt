/*
 * Wraps any ViewBinding as a RecyclerView holder whose item view is the binding's root.
 */
package binding

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BaseViewBinding(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
