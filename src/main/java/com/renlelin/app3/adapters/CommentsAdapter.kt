/*
 * Feeds a RecyclerView with comments and, when ads are enabled, one ad row. The ad row is a blank
 * GreenEntityComment placed into the same list. The first non-empty batch after construction or
 * clear() fixes the ad slot in adPosition. Later inserts and deletes at or before the ad move it,
 * and adOffset records that shift. getItemViewType compares each position with adPosition +
 * adOffset to choose the ad or comment type, and the create and bind methods build the matching
 * holder. Comment rows get badges, an indent for replies, an avatar loaded through Glide, and
 * like, dislike and time texts.
 */
package com.renlelin.app3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView
import com.renlelin.app3.App
import com.renlelin.app3.R
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.home.ScrollableFragment
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment
import com.renlelin.app3.widgets.CommentActionBottomSheet
import com.renlelin.app3.widgets.TimeTextView

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Adapter to display comments in a RecyclerView
 */
class CommentsAdapter(context: Context?, private val showBadges: Boolean, private val adsEnabled: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the ad placeholder as well as the comments, so indices here match adapter positions.
     */
    private val comments = ArrayList<GreenEntityComment>()
    /**
     * Net number of rows inserted (+1 each) or removed (-1 each) at or before the ad's index since
     * it was placed.
     */
    private var adOffset = 0
    private var adInserted = false
    /**
     * With a first batch longer than six rows, the ad lands at index 6, just after the first six.
     */
    private val defaultAdPosition = 6
    private var adPosition = defaultAdPosition

    /**
     * Appends the batch, then places the ad only if none is placed yet. Example: a first batch of
     * 4 gives 4 <= 6, so adPosition becomes 4 and the placeholder is appended at index 4.
     */
    private fun insertAdPosition(initial: ArrayList<out GreenEntityComment>) {
        comments.addAll(initial)
        if (!adInserted && adsEnabled) {
            if (comments.size <= adPosition) {
                // The slot moves up to the end of a short first batch, where the ad row goes.
                adPosition = comments.size
                comments.add(GreenEntityComment())
            } else {
                // Example: rows 6 and 7 are replies and row 8 is not. The loop stops with
                // adPosition at 8, so the ad goes in at 8 and the replies stay under their parent.
                if (comments[adPosition].isCommentReply == true) {
                    // move the ad past the replies of the comment at the ad position
                    for (i in adPosition until comments.size) {
                        if (comments[adPosition].isCommentReply == false) {
                            break
                        }
                        adPosition++
                    }
                    // If every row from the slot to the end is a reply, adPosition reaches the
                    // size and the ad is appended.
                    if (adPosition == comments.size) {
                        comments.add(GreenEntityComment())
                    } else {
                        comments.add(adPosition, GreenEntityComment())
                    }
                } else {
                    comments.add(adPosition, GreenEntityComment())
                }
            }
            // Set once per load. clear() resets it with the slot, so a reload places the ad again.
            adInserted = true
        }
    }


    /**
     * A null or empty batch changes nothing, not even ad placement.
     */
    fun addComments(initial: ArrayList<out GreenEntityComment>?) {
        if (initial != null && !initial.isEmpty()) {
            val start = comments.size
            insertAdPosition(initial)
            // The new rows, with the ad row when it is placed in this batch.
            notifyItemRangeInserted(start, comments.size - start)
        }
    }

    /**
     * All rows are gone, so the whole data set is reported as changed rather than a range.
     */
    fun clear() {
        comments.clear()
        adInserted = false
        adOffset = 0
        adPosition = defaultAdPosition
        notifyDataSetChanged()
    }

    @JvmOverloads
    fun applyAction(position: Int, action: Int, newText: String = "") {
        if (action == CommentActionBottomSheet.actionLike) {
            val comment = comments[position]
            // Like and dislike counts only rise by one locally. The row is redrawn by the
            // notifyItemChanged at the end.
            comment.like = comment.like + 1
        } else if (action == CommentActionBottomSheet.actionDislike) {
            val comment = comments[position]
            comment.dislike = comment.dislike + 1
        } else if (action == CommentActionBottomSheet.actionDelete) {
            comments.removeAt(position)
            // Example: with the ad at 6, deleting row 2 sets adOffset to -1, and the ad is then
            // read at index 5.
            if (position <= adPosition + adOffset) {
                adOffset--
            }
            notifyItemRemoved(position)
        } else if (action == CommentActionBottomSheet.actionEdit) {
            comments[position].content = newText
            notifyItemChanged(position)
        }
        notifyItemChanged(position)
    }

    fun getComment(position: Int): GreenEntityComment {
        return comments[position]
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    /**
     * Once the ad row is placed: with no more than adPosition items, the ad sits at the last
     * position. Otherwise it sits at the shifted index adPosition + adOffset.
     */
    override fun getItemViewType(position: Int): Int {
        // After a short first batch the flag is false (size is adPosition + 1). It turns true once
        // deletions shrink the list to adPosition rows or fewer, and then the last row is taken as
        // the ad.
        val isAdPositionAlreadyInUse = comments.size <= adPosition
        return if (adsEnabled && adInserted &&
            ((isAdPositionAlreadyInUse && position == comments.size - 1)
                    || position == adPosition + adOffset)
        ) {
            ScrollableFragment.ViewTypes.adType
        } else {
            ScrollableFragment.ViewTypes.itemType
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder.itemViewType == ScrollableFragment.ViewTypes.itemType) {
            val holder = viewHolder as CommentHolder
            val comment = comments[position]
            if (showBadges) {
                // Only row 0 shows the top badge. When showBadges is false the badges are not
                // touched, so their layout defaults stay.
                holder.topBadge.visibility = if (position == 0) View.VISIBLE else View.GONE
                holder.adminBadge.visibility = if (comment.isAdmin == true) View.VISIBLE else View.GONE
                if (comment.pinned == true || comment.pinnedAll == true) {
                    holder.pinnedBadge.visibility = View.VISIBLE
                } else {
                    holder.pinnedBadge.visibility = View.GONE
                }
            }


            // Holders are recycled, so the margin is set on every bind. Otherwise a reused reply
            // holder would keep its indent.
            val params = holder.commentHolder.layoutParams as RecyclerView.LayoutParams
            if (comment.isCommentReply) {
                // change layout to be indented
                params.marginStart = (56 * App.instance.displayMetrics.density).toInt()
                holder.commentHolder.layoutParams = params

                // remove separator
                holder.separator.visibility = View.GONE
            } else {
                // change layout to be normal
                params.marginStart = 0
                holder.commentHolder.layoutParams = params

                // first element has no separator either
                holder.separator.visibility = if (position == 0) View.GONE else View.VISIBLE
            }

            holder.usernameText.text = comment.userName
            holder.commentText.text = comment.content

            Glide.with(holder.itemView.context)
                .load(comment.userAvatar)
                .apply(RequestOptions().centerCrop().error(R.drawable.ic_account_circle))
                .into(holder.avatarImage)

            // The count strings are built off the main thread and applied on it. A null count
            // shows "0".
            doAsync {
                val likes = if (comment.like?.toString()?.isNotEmpty() == true) comment.like?.toString()
                    ?: "0" else "0"
                val dislikes =
                    if (comment.dislike?.toString()?.isNotEmpty() == true) comment.dislike?.toString()
                        ?: "0" else "0"

                uiThread {
                    holder.likesText.text = likes
                    holder.dislikesText.text = dislikes
                    holder.timeText.setTimestamp(comment.created, false)
                }
            }
        } else {
            val holder = viewHolder as AdHolder
            val adView = holder.adView
            // Each bind of an ad row starts a new ad load with a request from the shared builder.
            val adRequestBuilder = ServiceLocator.instance.advertisingInfo
            adView.loadAd(adRequestBuilder?.build())
        }
    }

    /**
     * viewType comes from getItemViewType. Any value other than itemType gets the ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ScrollableFragment.ViewTypes.itemType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            return CommentHolder(view)
        } else {
            val adView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_comment_ad, parent, false)
            return AdHolder(adView)
        }
    }

    /**
     * An insert at or before the ad index pushes the ad one place down. A position past the end
     * appends instead, and the append is announced where it went.
     */
    fun insertComment(position: Int, comment: GreenEntityComment) {
        // Example: with the ad at 6, inserting at 3 sets adOffset to 1, so the ad is then read at
        // 7.
        if (position <= adPosition + adOffset) {
            adOffset++
        }

        if (position > comments.size) {
            comments.add(comment)
        } else {
            comments.add(position, comment)
        }

        // Example: with 10 rows and position 15, the comment is appended at index 10 and index 10
        // is reported.
        notifyItemInserted(minOf(position, comments.size - 1))
        // Rebinds the last two rows after the insert.
        notifyItemRangeChanged(comments.size - 2, 2)
    }

    /**
     * Viewholder that represents a single comment
     */
    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once when the holder is created, and every later bind reuses them.
         */
        val separator: View = itemView.findViewById(R.id.separator)
        val commentText: TextView = itemView.findViewById(R.id.text_comment)
        val usernameText: TextView = itemView.findViewById(R.id.text_username)
        val avatarImage: CircleImageView = itemView.findViewById(R.id.image_user)
        val likesText: TextView = itemView.findViewById(R.id.text_number_likes)
        val dislikesText: TextView = itemView.findViewById(R.id.text_number_dislikes)
        val timeText: TimeTextView = itemView.findViewById(R.id.text_time_ago)
        val topBadge: CardView = itemView.findViewById(R.id.badge_top_comment)
        val adminBadge: CardView = itemView.findViewById(R.id.badge_admin)
        val pinnedBadge: AppCompatImageView = itemView.findViewById(R.id.badge_pinned)
        val commentHolder: LinearLayout = itemView.findViewById(R.id.comment_holder)
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adView: AdView = itemView.findViewById(R.id.comments_adview)
    }


}
