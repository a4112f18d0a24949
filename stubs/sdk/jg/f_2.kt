package jg

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hg.a_2 as Comment

/**
 * Stand-in for the live kit's comment list adapter (see ti.a_2): [e] registers a row renderer
 * for a view type, [f] sets how a comment picks its view type.
 */
class f_2(private val comments: List<Comment>) : RecyclerView.Adapter<f_2.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val renderers = HashMap<Int, b_2>()
    private var typeOf: (Int, Comment) -> Int = { _, _ -> 0 }

    fun e(viewType: Int, renderer: b_2) {
        renderers[viewType] = renderer
    }

    fun f(resolver: (Int, Comment) -> Int) {
        typeOf = resolver
    }

    override fun getItemViewType(position: Int) = typeOf(position, comments[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(renderers[viewType]?.create() ?: TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val comment = comments[position]
        val renderer = renderers[getItemViewType(position)]
        if (renderer != null) renderer.bind(holder.text, comment) else holder.text.text = comment.text
    }

    override fun getItemCount() = comments.size
}
