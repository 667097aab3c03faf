/*
 * Shows a list of choices in a bottom sheet and reports the one that is tapped. The caller builds
 * the sheet through the companion, which stores a view type, an optional selected index and the
 * item list in the fragment arguments. onViewCreated reads these back and gives the list to
 * OptionsAdapter. The view type decides how each row is drawn: speeds (1), chapters (2), tracks (3
 * and 6) and menu entries (4 and 5). A tap passes the item, its position and the view type to
 * selectionListener and closes the sheet. onDestroyView drops the binding, the adapter and the
 * listener.
 */
package com.ralronia.aegis.ui.view.internal

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralronia.aegis.R
import com.ralronia.aegis.core.binding.LinearLayoutBinding
import com.ralronia.aegis.core.binding.ListItemBinding
import com.ralronia.aegis.core.clearstorage.OptionSelectListener
import com.ralronia.aegis.core.net.PlayerUtils
import com.ralronia.aegis.media.Chapter
import java.util.Locale

class OptionsBottomSheet : BottomSheetDialogFragment() {
    /**
     * Row kind read from the arguments; onBindViewHolder branches on it.
     */
    private var viewType: Int? = null
    /**
     * Index of the selected item as a string; when it is null, the check icon keeps its inflated
     * visibility.
     */
    private var args: String? = null
    var items: ArrayList<Any>? = null
    private var binding: LinearLayoutBinding? = null
    var recyclerView: RecyclerView? = null
    /**
     * Set by the caller after creation; it is cleared in onDestroyView, so a recreated view
     * reports no clicks until it is set again.
     */
    var selectionListener: OptionSelectListener? = null

    /**
     * The same style is passed to the BottomSheetDialog built in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.NoBackgroundDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the sheet is opened fully expanded
            dialog.setOnShowListener {
                // Runs when the sheet is shown, once the fragment view is attached, so its parent
                // is the container that holds the BottomSheetBehavior.
                BottomSheetBehavior.from(requireView().parent as View)
                    .state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val itemView = inflater.inflate(R.layout.vdo_fragment_bottomsheet_dialog, container, false)
        // Checks that the list exists before the binding is built, and throws with the resource
        // name if it is missing.
        ViewBindings.findChildViewById<RecyclerView>(itemView, R.id.list)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    itemView.resources.getResourceName(
                        R.id.list
                    )
                )
            )
        binding = LinearLayoutBinding(itemView as LinearLayout)
        // Copies the activity's layout direction so that the rows follow right-to-left locales.
        val direction = requireActivity().window.decorView.layoutDirection
        binding?.root?.setBackgroundResource(R.drawable.vdo_rounded_dialog)
        binding?.root?.layoutDirection = direction
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The inner holders and adapter reference this fragment, so the adapter is detached before
        // the view is released.
        recyclerView?.adapter = null
        recyclerView = null
        selectionListener = null
    }

    override fun onStart() {
        super.onStart()
        // Applied on each start: the sheet opens expanded, and skipCollapsed makes a downward drag
        // hide it instead of stopping at the collapsed height.
        val behavior = (requireView().parent as View).let { BottomSheetBehavior.from(it) }
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewType = arguments?.getInt("view_type")
        args = arguments?.getString("args")
        // Unchecked cast of the serialized list; a missing list gives null, and the adapter then
        // reports zero rows.
        items = arguments?.getSerializable("list") as ArrayList<Any>?
        recyclerView = view.findViewById(R.id.list)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@OptionsBottomSheet.context)
            adapter = OptionsAdapter(items)
        }
    }

    inner class OptionViewHolder(itemRow: ListItemBinding) :
        RecyclerView.ViewHolder(itemRow.root), View.OnClickListener {
        val titleView: TextView = itemRow.textTitle
        val iconView: ImageView = itemRow.icon
        init {
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            // bindingAdapterPosition picks the tapped item. The listener gets null as the item
            // when there is no list.
            selectionListener
                ?.onOptionSelected(items?.get(bindingAdapterPosition), bindingAdapterPosition, viewType)
            dismiss()
        }
    }

    inner class OptionsAdapter(private val items: ArrayList<Any>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items?.size ?: 0
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only returns OptionViewHolder.
            val viewHolder = holder as OptionViewHolder
            val titleView = viewHolder.titleView
            val imageView = viewHolder.iconView
            when (viewType) {
                // playback speeds
                1 -> {
                    val speeds = items!!
                    // Takes the first decimal digit: 1.5 gives 15 mod 10 = 5 and shows "1.5x"; 2.0
                    // gives 20 mod 10 = 0 and shows "2x"; 1.25 gives 12 mod 10 = 2 and shows
                    // "1.25x".
                    val firstDecimal = ((speeds[position] as Number).toFloat() * 10).toInt().mod(10)
                    if (firstDecimal != 0) {
                        titleView.text = String.format("%sx", speeds[position])
                    } else {
                        titleView.text = String.format("%sx", (speeds[position] as Number).toFloat().toInt())
                    }
                    if (args != null) {
                        // Compares values, not positions: with speeds [0.5, 1, 1.5] and args "2",
                        // only the row holding 1.5 gets the check icon.
                        if ((speeds[position] as Number).toFloat() == (speeds[args!!.toInt()] as Number).toFloat()) {
                            imageView.visibility = View.VISIBLE
                        } else
                            imageView.visibility = View.INVISIBLE
                    }
                }

                // track selections
                3, 6 -> {
                    var tracks: ArrayList<ControlView.TrackMenuItem>? = null
                    // Only TrackMenuItem entries are kept, and the row text is each item's string
                    // form.
                    if (items != null) tracks = ArrayList(items.filterIsInstance<ControlView.TrackMenuItem>())
                    titleView.text = "${tracks!![position]}"
                    if (args != null) {
                        // The check icon goes on each row whose track equals the one at the
                        // selected index.
                        if (tracks[position] == tracks[args!!.toInt()]) {
                            imageView.visibility = View.VISIBLE
                        } else
                            imageView.visibility = View.INVISIBLE
                    }
                }

                // chapters
                2 -> {
                    var chapters: ArrayList<Chapter>? = null
                    // Keeps only Chapter entries; each row shows the title and the formatted start
                    // time, followed by the chapter icon.
                    if (items != null) chapters = ArrayList(items.filterIsInstance<Chapter>())
                    val title = chapters!![position].title
                    // startTime is split as seconds; from one hour on the hours are shown too,
                    // so 3725 shows "1:02:05". Any formatting failure falls back to "00:00".
                    val time = try {
                        if (chapters[position].startTime >= 3600) String.format(
                            Locale.US,
                            "%d:%02d:%02d",
                            chapters[position].startTime / 3600,
                            chapters[position].startTime / 60 % 60,
                            chapters[position].startTime % 60
                        ) else String.format(
                            Locale.US,
                            "%02d:%02d",
                            chapters[position].startTime / 60 % 60,
                            chapters[position].startTime % 60
                        )
                    } catch (e: Exception) {
                        "00:00"
                    }
                    titleView.text = String.format("%s \u2022 %s ", title, time)
                    imageView.setImageResource(R.drawable.vdo_ic_player_chapter)
                }

                // menu entries
                4 -> {
                    var entries: ArrayList<String>? = null
                    if (items != null) entries = ArrayList(items.filterIsInstance<String>())
                    // The entry string is the key that PlayerUtils turns into both the localized
                    // title and the icon resource.
                    titleView.text = PlayerUtils.getMenuTitle(requireContext(), entries!![position])
                    imageView.setImageResource(PlayerUtils.getMenuIcon(entries[position]))
                }

                // Draws rows the same way as view type 4.
                5 -> {
                    var entries: ArrayList<String>? = null
                    if (items != null) entries = ArrayList(items.filterIsInstance<String>())
                    titleView.text = PlayerUtils.getMenuTitle(requireContext(), entries!![position])
                    imageView.setImageResource(PlayerUtils.getMenuIcon(entries[position]))
                }
            }
        }

        /**
         * Every row uses one layout; the row kind is chosen later from the fragment's viewType. A
         * missing icon or title throws with the resource name.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.vdo_fragment_bottomsheet_list_item, parent, false)
            val imageView: Int = R.id.icon
            val iconView = ViewBindings.findChildViewById<ImageView>(view, imageView)
            if (iconView != null) {
                val compatTextView: Int = R.id.textTitle
                val titleView = ViewBindings.findChildViewById<TextView>(view, compatTextView)
                if (titleView != null) {
                    return OptionViewHolder(
                        ListItemBinding(
                            view as LinearLayout,
                            iconView,
                            titleView
                        )
                    )
                } else throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        view.resources.getResourceName(
                            compatTextView
                        )
                    )
                )
            } else throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        imageView
                    )
                )
            )
        }
    }

    companion object {
        /**
         * Kotlin callers write OptionsBottomSheet(type, args, items) and Java callers use
         * newInstance. The values are kept in the arguments Bundle so they are still there when
         * the fragment is recreated.
         */
        @JvmName("newInstance")
        operator fun invoke(viewType: Int, args: String?, items: ArrayList<Any>?): OptionsBottomSheet {
            val result = OptionsBottomSheet()
            val bundle = Bundle()
            bundle.putInt("view_type", viewType)
            bundle.putString("args", args)
            bundle.putSerializable("list", items)

            result.arguments = bundle
            return result
        }
    }
}
