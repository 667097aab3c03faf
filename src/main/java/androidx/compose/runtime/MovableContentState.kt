/*
 * Extracts results for movable content references out of a slot table in a single writer pass. b
 * first drops references whose anchors the table no longer holds, then orders the rest by a key
 * before walking the table with one writer. For each reference it positions that SlotWriter at the
 * reference's anchor and stores the value produced by e under that reference. The companion helper
 * a closes groups as the writer passes them, and the writer is closed with e(true) on success or
 * e(false) before any failure is rethrown.
 */
package androidx.compose.runtime

import androidx.collection.MutableObjectList
import androidx.collection.MutableScatterMap
import androidx.collection.ObjectList
import androidx.collection.emptyScatterMap
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Movable content state from slots
 */
@InternalComposeApi
@StabilityInferred(parameters = 0)
class MovableContentState(
    @JvmField val a: SlotTable
) {
    /**
     * Moves the writer to the anchor of every reference still present in the slot table and
     * collects the composition's result for each of them.
     */
    fun b(
        applier: Applier<*>,
        list: ObjectList<MovableContentStateReference>
    ): MutableScatterMap<MovableContentStateReference, Any?> {
        val slotTable = this.a
        var referenceSlots: ObjectList<MovableContentStateReference> = list

        // Keep only the references whose anchors are still in the table
        val content = list.a
        val size = list.b
        for (i in 0 until size) {
            // The filtered copy is built only when some anchor fails g; if every anchor passes,
            // the caller's list is used as is with no allocation.
            if (!slotTable.g((content[i] as MovableContentStateReference).e)) {
                val filtered = MutableObjectList<MovableContentStateReference>()
                val items = list.a
                val count = list.b
                for (j in 0 until count) {
                    val reference = items[j] as MovableContentStateReference
                    if (slotTable.g(reference.e)) {
                        filtered.g(reference)
                    }
                }
                referenceSlots = filtered
                break
            }
        }

        // Sort by key only when the references are not already in order
        val keySelector = g(this, 1)
        if (referenceSlots.b > 1) {
            var firstKey = keySelector.invoke(referenceSlots.b(0)) as Comparable<Any?>
            val count = referenceSlots.b
            // Keys are compared pairwise; the first descending pair triggers a copy and a full
            // sort, so keys 3, 5, 4 are sorted to 3, 4, 5 once 5 is compared with 4, while 3, 4, 5
            // is kept uncopied.
            for (i in 1 until count) {
                val key = keySelector.invoke(referenceSlots.b(i)) as Comparable<Any?>
                if (firstKey.compareTo(key) > 0) {
                    val sorted = MutableObjectList<MovableContentStateReference>(referenceSlots.b)
                    val items = referenceSlots.a
                    val itemCount = referenceSlots.b
                    for (j in 0 until itemCount) {
                        sorted.g(items[j] as MovableContentStateReference)
                    }
                    val sortable = sorted.i()
                    if (sortable.size > 1) {
                        sortable.sortWith(compareBy { keySelector.invoke(it) as Comparable<*>? })
                    }
                    referenceSlots = sorted
                    break
                }
                firstKey = key
            }
        }

        // With nothing left after filtering, an empty map is returned and no writer is opened.
        if (referenceSlots.d()) {
            return emptyScatterMap<MovableContentStateReference, Any?>() as MutableScatterMap<MovableContentStateReference, Any?>
        }

        val referenceResults = MutableScatterMap<MovableContentStateReference, Any?>()
        // One writer serves every reference, so references are handled strictly in the sorted
        // order.
        val writer = slotTable.e()
        try {
            val items = referenceSlots.a
            val count = referenceSlots.b
            for (i in 0 until count) {
                val reference = items[i] as MovableContentStateReference
                val anchorIndex = writer.c(reference.e)
                val location = writer.F(anchorIndex, writer.b)
                MovableContentState.a(writer, location)
                MovableContentState.a(writer, location)
                while (true) {
                    val current = writer.t
                    // Walks from the current group toward location, entering a group when location
                    // lies before current + t(current) and skipping it otherwise, and stops at
                    // location or at u.
                    if (current == location || current == writer.u) {
                        break
                    }
                    if (location < writer.t(current) + current) {
                        writer.Q() // enter the current group
                    } else {
                        writer.M() // skip the current group
                    }
                }
                // Stopping at u instead of location reports "Unexpected slot table structure"
                // through c.
                if (writer.t != location) {
                    c("Unexpected slot table structure")
                }
                writer.Q()
                writer.a(anchorIndex - writer.t) // skip to the anchor location
                referenceResults.n(reference, e(reference.c, reference, writer, applier))
            }
            // Int.MAX_VALUE makes u <= group always hold, so the helper leaves every open group
            // until v drops below zero.
            MovableContentState.a(writer, Int.MAX_VALUE) // skip to end
        } catch (failure: Throwable) {
            // On any failure the writer is closed with false before the throwable is rethrown; the
            // success path below closes it with true.
            writer.e(false)
            throw failure
        }
        writer.e(true)
        return referenceResults
    }

    companion object {
        /**
         * Leaves enclosing groups while there is a parent whose current group ends at or before [group].
         */
        @JvmStatic
        fun a(writer: SlotWriter, group: Int) {
            // Loops while v is non-negative and u is at or before group, calling N then j on each
            // step; for example with group = 10, a u of 8 triggers a step, while a u of 12 stops
            // the loop at once.
            while (writer.v >= 0 && writer.u <= group) {
                writer.N()
                writer.j()
            }
        }
    }
}
