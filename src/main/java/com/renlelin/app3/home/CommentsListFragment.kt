/*
 * Shows the comments of one entity in a vertically scrolling list, fetching pages through the
 * shared communicator and appending each delivered batch to the adapter. onCreate reads the entity
 * iid from the arguments. onCreateView builds the list, adapter, spacing and listeners, and
 * onViewCreated then requests the first page, so the iid is set before any load. Tapping a comment
 * gathers it together with its parent thread and hands that list to the host. onAttach requires
 * the host to be a CommentsFragment that implements CommentsListListener.
 */
package com.renlelin.app3.home

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlelin.app3.R
import com.renlelin.app3.adapters.CommentsAdapter
import com.renlelin.app3.adapters.EndlessScrollListener
import com.renlelin.app3.adapters.RecyclerItemClickListener
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.Communicator
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.fragments.model.FragmentPageTag
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment
import io.reactivex.disposables.CompositeDisposable
import com.renlelin.app3.home.ScrollableFragment.ViewTypes

class CommentsListFragment : FragmentPageTag() {
    /**
     * The host of this fragment.
     */
    override var content: FragmentMainContent? = null

    override val pageTitle: String?
        get() = title
    /**
     * The title of this fragment.
     */
    private var title: String? = null

    /* UI widgets and control-structures */
    private var listener: CommentsListListener? = null
    private var commentList: RecyclerView? = null
    private var loadingBar: ProgressBar? = null
    var adapter: CommentsAdapter? = null
        private set
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * A callback that receives the loaded comments.
     */
    private var commentsCallback: Communicator.CommentsListener = object : Communicator.CommentsListener {
        // Runs for each delivered page: it appends the batch to the bound adapter and hides the
        // spinner. Both calls are null-safe, so a batch that arrives while no view is bound
        // changes nothing.
        override fun onCommentsLoaded(commentList: ArrayList<GreenEntityComment>) {
            adapter?.addComments(commentList)
            loadingBar?.setVisibility(View.INVISIBLE)
        }
    }
    /**
     * Set in onCreate from the "entity_iid" argument and used as the key of every comment request.
     */
    private var entityIid: Long = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadComments(0, true)
    }

    /**
     * Wraps the stored iid in an EntityKey and forwards the page and reset flag to the
     * communicator; results come back through commentsCallback, not as a return value.
     */
    fun loadComments(page: Int, reset: Boolean) {
        val communicator: Communicator = ServiceLocator.communicator
        communicator.loadComments(EntityKey.of(entityIid), page, reset, commentsCallback)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both checks run on every attach and throw if the host does not fit, so the cast that
        // follows cannot fail.
        if (content !is CommentsFragment) {
            throw RuntimeException("The parent fragment must be FragmentComments")
        }
        if (content !is CommentsListListener) {
            throw RuntimeException("The parent fragment must implement FragmentCommentsListListener")
        }
        run { listener = content as CommentsListListener }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns 0 for a missing key, so a missing key loads entity 0; the cast throws
        // only when arguments itself is null.
        entityIid = arguments?.getLong("entity_iid") as Long
        arguments?.getLong("entity_id") as Long
        arguments?.getString("entity_type")
        arguments?.getString("entity_title")
        arguments?.getString("entity_cover_colors")
        arguments?.getString("back_icon")
        compositeDisposable = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_comments_list, container, false)
        commentList = view?.findViewById(R.id.list_comment)
        loadingBar = view?.findViewById(R.id.content_loading_progress_bar)

        // Create our data adapter.
        adapter = CommentsAdapter(context, true, true)

        // Setup the recycler.
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        commentList?.setLayoutManager(manager)
        commentList?.adapter = adapter

        // Add bottom spacing after the last item of the list.
        run {
            // getDimension yields a float in pixels, and toInt truncates it, so 24.6 px becomes
            // 24.
            val bottomOffset = resources.getDimension(R.dimen.bottom_offset_dp)
            commentList?.addItemDecoration(CommentSpacingDecoration(bottomOffset.toInt()))
            commentList?.addOnItemTouchListener(RecyclerItemClickListener(context, commentList!!, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Ad rows hold no comment, so taps on them are ignored.
                    if (adapter?.getItemViewType(position) == ViewTypes.adType) {
                        return
                    }

                    // Is this a normal comment, or a comment's reply?
                    val comment: GreenEntityComment? = adapter?.getComment(position)
                    val comments = ArrayList<GreenEntityComment>()
                    // The thread is rebuilt by walking upward, which assumes a reply's parent sits
                    // above it. Example: parent at 3, replies at 4 and 5, tap on 5: the loop adds
                    // 5 and 4 and stops at 3, then 3 is added, giving [5,4,3], which the reverse
                    // turns into [3,4,5]. Replies below the tapped row are not included.
                    if (comment!!.isCommentReply) {
                        // Walk back through the replies up to the parent comment.
                        var currentPosition = position

                        // Load the comment replies.
                        while (adapter?.getComment(currentPosition)?.isCommentReply == true) {
                            comments.add(adapter?.getComment(currentPosition) ?: throw NullPointerException())
                            currentPosition--

                            // Save time by skipping over ads
                            if (adapter?.getItemViewType(currentPosition) != ViewTypes.itemType) {
                                // The card before this one is not a comment, step over it
                                currentPosition--
                            }
                        }
                        // After the loop, currentPosition rests on the first row above that is not
                        // a reply, and that row is added as the thread's parent.
                        comments.add(adapter?.getComment(currentPosition) ?: throw NullPointerException())
                    } else {
                        comments.add(comment)
                    }

                    // Put the parent comment first.
                    comments.reverse()
                    // Send.
                    listener?.onCommentSelected(position, comment.commentId, comments)
                }

                override fun onItemLongClick(view: View, position: Int) {
                    // Not implemented.
                }
            }))
        }

        // Lazy loading.
        commentList?.addOnScrollListener(object : EndlessScrollListener(20, 0, 0, 0, 50, manager) {
            // Requests the page number the scroll listener reports; new comments arrive through
            // commentsCallback and are appended to the adapter.
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                loadComments(page, true)
            }
        })
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the container created in onCreate, so anything still held in it is disposed
        // with the view; the next onCreate makes a fresh container.
        compositeDisposable.dispose()
    }

    /**
     * The parent fragment must implement this interface.
     */
    interface CommentsListListener {
        /**
         * Called once a comment is selected.
         *
         * @param index     the location of the user selected item in the RecyclerView.
         * @param commentID the id of the selected comment.
         */
        fun onCommentSelected(index: Int, commentID: Long, comments: ArrayList<GreenEntityComment>)
    }

    /**
     * Adds bottom spacing after the last item of the list.
     */
    class CommentSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Uses state.itemCount, the adapter's count at layout time, rather than the number of
            // children on screen. Example: with 10 items, only position 9 gets the bottom inset.
            // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, and such
            // a view gets no inset.
            val totalItemCount = state.itemCount
            val itemPosition = parent.getChildAdapterPosition(view)

            // Only the last item gets the spacing.
            if (totalItemCount > 0 && itemPosition == totalItemCount - 1) {
                outRect.set(0, 0, 0, spacing)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
