/*
 * Shows track titles in a RecyclerView list and highlights the row whose index equals the player
 * position read from ServiceLocator. setTracks swaps in a copy of the list and redraws every row.
 * A tap on a row passes the track and its index to the listener, then calls setSelected, which
 * rebinds the old and new rows so they pick up the player's current position.
 */
package com.renlelin.app3.adapters

import android.graphics.Color
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlelin.app3.R
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack

class TrackAdapter(val listener: OnTrackClickListener) : RecyclerView.Adapter<TrackAdapter.TrackHolder>() {

    /**
     * A private copy that only setTracks replaces, so changes to the caller's list do not reach
     * the adapter.
     */
    private var tracks: ArrayList<GreenEntityTrack> = ArrayList()
    /**
     * The row last given to setSelected, kept only so that row can be refreshed next time; binding
     * does not read it.
     */
    private var selectedPosition: Int = 0

    // No-op.
    fun setDownloadOnly(downloadOnly: Boolean) {
    }

    // No-op.
    fun setDownloaded(downloaded: LongSparseArray<Boolean>) {
    }

    override fun onBindViewHolder(holder: TrackHolder, position: Int) {
        // The highlight follows the player, not selectedPosition: if the player position is 2,
        // only row 2 is drawn as active.
        val selected = position == ServiceLocator.player.position
        holder.setActive(selected)

        val track = tracks[position]
        holder.titleView?.text = track.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackHolder
        = TrackHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_player_track, parent, false))

    override fun getItemCount(): Int
        = tracks.size

    fun setTracks(trackList: List<GreenEntityTrack>) {
        tracks = ArrayList(trackList)
        notifyDataSetChanged()
    }

    fun setSelected(position: Int) {
        // Example: going from row 1 to row 4 rebinds rows 1 and 4; picking the same row notifies
        // it twice.
        val last = selectedPosition
        selectedPosition = position
        notifyItemChanged(last)
        notifyItemChanged(position)
    }

    inner class TrackHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView? = itemView.findViewById<TextView>(R.id.text_track_title)

        init {
            itemView.setOnClickListener {
                // A row being rebound or removed has no position yet, so its tap is dropped.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val track = tracks[adapterPosition]
                listener.onTrackClick(track, adapterPosition)
                setSelected(adapterPosition)
            }
        }

        fun setActive(active: Boolean) {
            if (active) itemView.setBackgroundColor(Color.LTGRAY)
            else itemView.setBackgroundColor(Color.TRANSPARENT)

            // Sets the title's selected state together with the background, so selector-based
            // styling follows the highlight.
            titleView?.isSelected = active
        }
    }

    interface OnTrackClickListener {
        fun onTrackClick(track: GreenEntityTrack, position: Int)
    }
}
