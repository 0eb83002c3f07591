/*
 * Shows a bottom sheet of comment actions and reports the chosen action to its parent fragment as
 * an integer code. onAttach binds the parent fragment as the listener, and setupDialog inflates
 * the layout and sends every button's clicks to onClick. onClick maps the clicked view to its
 * code, calls the listener and then closes the sheet. The ownComment flag decides whether the edit
 * and delete buttons are shown, and it can be set before or after the views exist.
 */
package com.renlelin.app3.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renlelin.app3.R
import com.renlelin.app3.activities.MainActivity

class CommentActionBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * The parent fragment implements this; it receives one of the codes exposed as actionReply
     * through actionDelete.
     */
    interface CommentActionListener {
        fun onActionSelected(action: Int)
    }

    private var activity: MainActivity? = null
    private var listener: CommentActionListener? = null
    private var replyButton: FrameLayout? = null
    private var likeButton: FrameLayout? = null
    private var dislikeButton: FrameLayout? = null
    private var shareButton: FrameLayout? = null
    private var editButton: FrameLayout? = null
    private var deleteButton: FrameLayout? = null
    /**
     * Kept apart from the views so that a value set before setupDialog runs is still applied when
     * the buttons are created.
     */
    private var ownComment: Boolean = false

    companion object {
        val tag: String
            get() = "ModalBottomSheetActionComment"
        val actionReply: Int
            get() = ACTION_REPLY
        val actionShare: Int
            get() = ACTION_SHARE
        val actionLike: Int
            get() = ACTION_LIKE
        val actionDislike: Int
            get() = ACTION_DISLIKE
        val actionEdit: Int
            get() = ACTION_EDIT
        val actionDelete: Int
            get() = ACTION_DELETE
        /**
         * The listener receives codes 1 to 6; outside code compares against the public accessors
         * above because these fields are private.
         */
        private val ACTION_REPLY = 1
        private val ACTION_SHARE = 2
        private val ACTION_LIKE = 3
        private val ACTION_DISLIKE = 4
        private val ACTION_EDIT = 5
        private val ACTION_DELETE = 6
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.bottom_sheet_action_comment, null)
        dialog.setContentView(contentView)
        replyButton = contentView?.findViewById(R.id.bottom_sheet_comment_action_reply)
        likeButton = contentView?.findViewById(R.id.bottom_sheet_comment_action_like)
        dislikeButton = contentView?.findViewById(R.id.bottom_sheet_comment_action_dislike)
        shareButton = contentView?.findViewById(R.id.bottom_sheet_comment_action_share)
        editButton = contentView?.findViewById(R.id.bottom_sheet_comment_action_edit)
        deleteButton = contentView?.findViewById(R.id.bottom_sheet_comment_action_delete)
        // Each !! assumes the layout contains all six ids; if one is absent, this line throws.
        replyButton!!.setOnClickListener(this)
        likeButton!!.setOnClickListener(this)
        dislikeButton!!.setOnClickListener(this)
        shareButton!!.setOnClickListener(this)
        editButton!!.setOnClickListener(this)
        deleteButton!!.setOnClickListener(this)
        editButton!!.visibility = if (ownComment) View.VISIBLE else View.GONE
        deleteButton!!.visibility = if (ownComment) View.VISIBLE else View.GONE
    }

    fun setOwnComment(ownComment: Boolean) {
        this.ownComment = ownComment
        // Before setupDialog runs, the buttons are null and these safe calls do nothing; the
        // stored flag covers that case.
        editButton?.visibility = if (ownComment) View.VISIBLE else View.GONE
        deleteButton?.visibility = if (ownComment) View.VISIBLE else View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be a MainActivity; any other context makes this cast throw.
        activity = context as MainActivity?
        if (parentFragment !is CommentActionListener) {
            throw RuntimeException("The parent fragment must implement ModalBottomSheetActionCommentListener")
        }
        // The check above guarantees this cast succeeds, so under any other parent the attach
        // throws instead of leaving the listener null.
        listener = parentFragment as CommentActionListener
    }

    override fun onClick(view: View) {
        when {
            view == replyButton -> listener?.onActionSelected(ACTION_REPLY)
            view == likeButton -> listener?.onActionSelected(ACTION_LIKE)
            view == dislikeButton -> listener?.onActionSelected(ACTION_DISLIKE)
            view == shareButton -> listener?.onActionSelected(ACTION_SHARE)
            view == editButton -> listener?.onActionSelected(ACTION_EDIT)
            view == deleteButton -> listener?.onActionSelected(ACTION_DELETE)
        }
        // This runs even when the view matches no button, so every click closes the sheet.
        dismiss()
    }
}
