/*
 * Provides the form for writing a new comment, or a reply when reply mode is on, inside a comments
 * screen, and posts it to the server. Pressing the send image reads the text, chooses a parent id
 * and posts it with the stored user id and token. The response listener saves the returned
 * comments locally, keeps the last one in pendingComment and broadcasts a Comments action.
 * commentReceiver picks up that broadcast, shows a toast, passes pendingComment to the
 * CommentsListListener with replyPosition and clears the input. The parent is expected to set
 * content before attaching, and to call setComments, setReplying and setReplyPosition before the
 * page becomes visible, because setUserVisibleHint reads those values.
 */
package com.renlelin.app3.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.renlelin.app3.AppConfig
import com.renlelin.app3.R
import com.renlelin.app3.adapters.CommentsAdapter
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.feed.BroadcastManager
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.fragments.model.FragmentPageTag
import com.renlelin.app3.signin.AuthManager
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment
import com.renlelin.app3.utils.communicator.persisted.GreenSettings
import org.json.JSONException
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap

class CommentsAddOrReplyFragment : FragmentPageTag() {

    private var parentListener: FragmentMainContent? = null
    private var entityTitle: String? = null
    private var commentListener: CommentsListListener? = null

    private var commentEditText: EditText? = null
    private var sendImage: AppCompatImageView? = null
    private var recyclerView: RecyclerView? = null
    private var nestedScrollView: NestedScrollView? = null

    /**
     * Both ids are filled from the arguments in onCreate; entityIid tags the comments saved
     * locally, while entityId is sent as eid and handed to the listener.
     */
    private var entityIid: Long? = 0
    private var entityId: Long? = 0
    private var entityType: String? = null

    private var adapter: CommentsAdapter? = null
    private var comments: ArrayList<out GreenEntityComment>? = null
    /**
     * Null until setReplying is called; the send handler unwraps it with !!, so it must be set
     * before send is pressed, while setUserVisibleHint treats null like false.
     */
    private var isReplying: Boolean? = null
    /**
     * -1 means there is no reply target; the value is passed to onCommentPosted unchanged.
     */
    private var replyPosition = -1

    private var commentText: String? = null
    /**
     * Shared between the network listener and commentReceiver: it is written when the response
     * arrives and read when the broadcast is received.
     */
    private var pendingComment: GreenEntityComment? = null

    private var rootView: View? = null

    override val pageTitle: String?
        get() = entityTitle

    /**
     * onAttach requires this value to also implement CommentsListListener, so it has to be set
     * before the fragment attaches.
     */
    override var content: FragmentMainContent?
        get() = parentListener
        set(listener) {
            this.parentListener = listener
        }

    companion object {

        val SUCCESS_KEY = "success"
        val ADD_OR_REPLY_TAG = "AddOrReply"
        val DEFAULT_ID = 0L
    }

    fun postComment(comment: String, parentId: Long) {

        // The user id and token both come from the persisted settings DAO; if either entry is
        // missing, the method returns without building a request.
        val settingsDao = ServiceLocator.instance.getDaoMnemonicSession().settingsDao

        val daoUserId = settingsDao?.load(AuthManager.keys.getIdKey()) as GreenSettings?
        val daoToken = settingsDao?.load(AuthManager.keys.getTokenKey()) as GreenSettings?

        if (daoToken != null && daoUserId != null) {

            val apiUrl = "https://" + AppConfig.INSTANCE.siteHost + "/" + AppConfig.INSTANCE.postCommentPath + "?json"
            val parameters: MutableMap<String, String> = HashMap()
            // The numeric id from iValue is converted with toInt() and then sent as text, so 42
            // becomes "42".
            parameters["uid"] = daoUserId.getIValue().toInt().toString()
            parameters["api_hash"] = daoToken.sValue
            parameters["parent"] = parentId.toString()
            // entityId and entityType must be non-null here, or the !! throws before the request
            // is built.
            parameters["eid"] = entityId?.toString()!! // entity_id
            parameters["etype"] = entityType!!
            parameters["text"] = comment
            val request = ServiceLocator.instance.getCommunicator().createRequest()
            request.init()
            request.setUrl(apiUrl)
            request.setParams(parameters)
            request.setJson(false)
            // Only a response that has a data key leads to storage and the broadcast; any other
            // response is dropped, so no toast appears.
            request.setListener { response ->
                if (response.has("data")) {
                    // Only a comment of this response is reported, none from an earlier post.
                    pendingComment = null
                    try {
                        // Gson maps the data array straight to GreenEntityComment objects.
                        val comments = Gson().fromJson(response.getJSONArray("data").toString(), Array<GreenEntityComment>::class.java)
                        val daoComments = ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityCommentDao()
                        for (comment in comments) {
                            comment.setEntityId(entityIid)
                            // pendingComment ends up as the last comment in the response; with an
                            // empty array it stays null.
                            pendingComment = comment
                        }

                        // insertOrReplace overwrites a stored comment that has the same key
                        // instead of adding it twice.
                        daoComments?.insertOrReplaceInTx(*comments)
                    } catch (e: JSONException) {
                        // If the data value is not a JSON array, the error is only logged; the
                        // finally block still broadcasts success, so the receiver shows the toast
                        // and, because pendingComment is null, skips the listener.
                        Timber.e(e, ADD_OR_REPLY_TAG + " onResponse")
                    } finally {
                        // Notify registered receivers
                        val broadcastIntent = Intent(BroadcastAction.Comments.name)
                        broadcastIntent.putExtra(SUCCESS_KEY, true)
                        // The toast and the listener call run in onReceive, which can only fire
                        // between onAttach and onDetach, where the receiver is registered and then
                        // removed.
                        BroadcastManager.getInstance()?.sendBroadcast(broadcastIntent)
                    }
                }
            }
            request.send()
        }
    }

    fun getAdapter(): CommentsAdapter? {
        return adapter
    }

    fun getCommentEditText(): EditText? {
        return commentEditText
    }

    fun getReplyPosition(): Int {
        return replyPosition
    }

    fun isReplying(): Boolean? {
        return isReplying
    }

    /**
     * setComments stores the caller's list itself, so clearing comments here also empties that
     * list for whoever passed it in.
     */
    fun reset() {
        commentEditText?.setText("")
        // Back in new-comment mode, a posted comment goes to the top again.
        replyPosition = -1
        comments?.clear()
        adapter?.clear()
    }

    // Intentionally does nothing.
    fun setParentId(parentId: Long?) {}

    /**
     * Keeps the reference without copying it; the list is read when the page becomes visible and
     * emptied by reset.
     */
    fun setComments(comments: ArrayList<out GreenEntityComment>?) {
        this.comments = comments
    }

    fun setReplyPosition(replyPosition: Int) {
        this.replyPosition = replyPosition
    }

    fun setReplying(isReplying: Boolean?) {
        this.isReplying = isReplying
    }

    /**
     * Receives the broadcast sent after a comment was posted.
     */
    private val commentReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra reads as false, so only broadcasts that carry success set to true
            // have any effect.
            val success = intent?.getBooleanExtra(SUCCESS_KEY, false)
            if (success == true) {
                if (context != null) {
                    es.dmoral.toasty.Toasty.success(context, "Comment sent.").show()
                }
                // Delegate work to parent, when the response held a comment
                pendingComment?.let { commentListener?.onCommentPosted(replyPosition, entityId, it) }
                // Then cleanup
                commentEditText?.setText("")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering the receiver here and unregistering it in onDetach ties post notifications
        // to the time the fragment is attached.
        ServiceLocator.instance.getBroadcastManager().registerReceiver(commentReceiver, IntentFilter(BroadcastAction.Comments.name))
        // Both checks run on every attach and throw at once if the hosting parent or the content
        // listener has the wrong type.
        if (parentFragment !is CommentsFragment) throw RuntimeException("The parent fragment must be FragmentComments")
        if (content !is CommentsListListener) throw RuntimeException("The parent fragment must implement FragmentCommentsListListener")
        commentListener = content as CommentsListListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for a missing key, so these fields become null only when there
        // are no arguments at all.
        entityIid = arguments?.getLong("entity_iid")
        entityId = arguments?.getLong("entity_id")
        arguments?.getString("entity_type")
        entityType = arguments?.getString("entity_title")
        arguments?.getString("entity_cover_colors")
        arguments?.getString("back_icon")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_comments_add_or_reply, container, false)

        rootView = this.view?.rootView
        commentEditText = view?.findViewById(R.id.edit_text_comment)
        sendImage = view?.findViewById(R.id.send_image)
        recyclerView = view?.findViewById(R.id.list)
        nestedScrollView = view?.findViewById(R.id.nested_scroll_view)
        nestedScrollView?.isNestedScrollingEnabled = true

        sendImage?.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: View) {
                commentText = commentEditText?.text.toString()
                // In reply mode the parent id is the commentId of the adapter's first item;
                // otherwise DEFAULT_ID 0 marks a top-level comment. For example, replying to a
                // comment whose id is 17 sends parent=17.
                val parentId: Long? =
                        if (isReplying!!) adapter?.let { adapter ->
                            adapter.getComment(0)?.commentId
                        } else {
                            DEFAULT_ID
                        }

                postComment(commentText!!, parentId!!)
                // The keyboard is hidden right after the request is queued, without waiting for
                // the response.
                EntityUtils.hideKeyboard(activity)
            }
        })

        // A new adapter is made with every view, so comments added in setUserVisibleHint last only
        // as long as this view.
        adapter = CommentsAdapter(context, false, false)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView?.setLayoutManager(linearLayoutManager)
        recyclerView?.setAdapter(adapter)

        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Unregistering here keeps a detached fragment from receiving later Comments broadcasts.
        ServiceLocator.instance.getBroadcastManager().unregisterReceiver(commentReceiver)
    }

    /**
     * Only executed if the fragment is inside a viewpager.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // This branch reads the values set earlier through setReplying and setComments, so
            // they must be set before the page is shown.
            if (isReplying == true) {
                recyclerView?.visibility = View.VISIBLE
                adapter?.addComments(comments)
                // The last item is at itemCount - 1; for example, 3 comments scroll to position 2,
                // and the hint names that comment's user. With no view yet or no comments, neither.
                val last = (adapter?.itemCount ?: 0) - 1
                if (last >= 0) {
                    recyclerView?.scrollToPosition(last)
                    commentEditText?.setHint("Reply to " + adapter?.getComment(last)?.userName)
                }
            } else {
                // In new-comment mode the list is hidden and only the input with its generic hint
                // stays visible.
                recyclerView?.visibility = View.GONE
                adapter?.addComments(null)
                commentEditText?.setHint("Write a comment...")
            }
        }
    }



    /*
    * Callback interface so FragmentComments can know when a post/reply is complete.
    */
    interface CommentsListListener {
        /**
         * position is the value set through setReplyPosition, or -1 if it was never set or the form
         * was reset since.
         */
        fun onCommentPosted(position: Int, entityId: Long?, comment: GreenEntityComment)
    }

}
