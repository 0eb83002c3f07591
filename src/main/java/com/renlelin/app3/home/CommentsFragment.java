/*
 * Shows the comments of one entity as a two-page pager that cannot be swiped: page 0 is the
 * comment list and page 1 is the form for adding a top-level comment or writing a reply. Picking a
 * comment in the list calls onCommentSelected, which stores the comment's id, list position and
 * replies in fields and opens an action bottom sheet. The chosen action comes back through
 * onActionSelected and runs a like, dislike, edit, delete, share or reply step that reads those
 * fields. The network steps first load the stored user id and token and show the login screen when
 * either is missing. When the server answers, the list adapter applies the same action at the
 * stored position, and onCommentPosted returns to page 0 and inserts a newly posted comment.
 */
package com.renlelin.app3.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.android.volley.Response;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.adapters.CommentsAdapter;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.KeyboardUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;
import com.renlelin.app3.feed.UrlBuilder;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;
import com.renlelin.app3.widgets.CommentActionBottomSheet;
import com.renlelin.app3.widgets.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.json.JSONObject;

public final class CommentsFragment extends FragmentMainContent
  implements CommentsAddOrReplyFragment.CommentsListListener, CommentsListFragment.CommentsListListener, CommentActionBottomSheet.CommentActionListener
{

    /**
     * Created lazily by the pager adapter for page 1 and null until that page is first built, so
     * every use in this class checks it for null first.
     */
    private CommentsAddOrReplyFragment replyListFragment;
    private FloatingActionButton actionAddComment;
    private Bundle args;
    private ImageView backArrow;
    private ImageView coverSmall;
    /**
     * Created lazily by the pager adapter for page 0; response listeners reach the list adapter
     * through it and skip their update while it is null.
     */
    private CommentsListFragment commentListFragment;
    /**
     * Comment looked up from the list adapter in onCommentSelected; response listeners apply their
     * action only while it is non-null, and edit and share read its content.
     */
    private GreenEntityComment selectedComment;
    private String backIconUrl;
    private CommentsPagerAdapter pagerAdapter;
    /**
     * Both this and commentId start at -1 and are overwritten by each onCommentSelected call.
     * Action methods and response listeners read them when they run, not when the sheet was
     * opened.
     */
    private Integer position;
    private LinearLayoutCompat toolbar;
    private NonSwipeableViewPager viewPager;
    /**
     * Used as the last URL path segment of the like, dislike, edit and delete requests, and as the
     * parent id when replies are opened.
     */
    private Long commentId;
    private String entityCoverColors;
    private String entityType;
    private TextView textTitle;
    /**
     * Replies of the picked comment, handed to the reply form by openReplies.
     */
    private ArrayList<GreenEntityComment> replies;

    private FragmentType destination;
    private String title;

    /**
     * Bottom sheet created on the first selection and reused for every later one.
     */
    private CommentActionBottomSheet commentActions;
    private MenuType tabType;

    @Override
    public FragmentMainContent.MenuType getMenuType() { return this.tabType; }

    @Override
    public FragmentMainContent.FragmentType getFragmentType() { return this.destination; }

    @Override
    public LinearLayoutCompat getToolbarLayout() {
        return this.toolbar;
    }

    /**
     * Fixes the menu and fragment type to comments, so getMenuType and getFragmentType return
     * COMMENTS. Sets -1 defaults, so the id and position are never null before a comment is
     * picked.
     */
    public CommentsFragment() {
        super();
        this.tabType = FragmentMainContent.MenuType.COMMENTS;
        this.destination = FragmentType.COMMENTS;
        this.commentId = Long.valueOf(-1);
        this.position = Integer.valueOf(-1);
    }


    @Override
    public String getPageTitle() {
        return this.title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are kept across a recreation, so a recreated fragment reads the same keys
        // it was first given.
        this.args = this.getArguments();
        Bundle extras = this.args;
        if (extras != null) {
            extras.getLong("entity_iid");
        }

        extras = this.args;
        if (extras != null) {
            extras.getLong("entity_id");
        }

        extras = this.args;
        // Only the entity type, cover colors and back icon URL are kept. They feed the title text
        // and the small cover image in onCreateView, and each falls back to null when the fragment
        // has no arguments.
        this.entityType = extras != null ? extras.getString("entity_type") : null;

        extras = this.args;
        if (extras != null) {
            extras.getString("entity_title");
        }

        extras = this.args;
        this.entityCoverColors = extras != null ? extras.getString("entity_cover_colors") : null;

        extras = this.args;
        this.backIconUrl = extras != null ? extras.getString("back_icon") : null;
    }

    /**
     * These static accessors let the anonymous listeners and the pager adapter read and replace
     * private fields; each call reads the field's current value.
     */
    public static final FloatingActionButton getActionAddComment(CommentsFragment obj) {
        return obj.actionAddComment;
    }

    public static final CommentsAddOrReplyFragment getReplyListFragment(CommentsFragment obj) {
        return obj.replyListFragment;
    }

    public static final CommentsListFragment getCommentListFragment(CommentsFragment obj) {
        return obj.commentListFragment;
    }

    public static final GreenEntityComment getSelectedComment(CommentsFragment obj) {
        return obj.selectedComment;
    }

    public static final Long getCommentId(CommentsFragment obj) {
        return obj.commentId;
    }

    public static final Integer getPosition(CommentsFragment obj) {
        return obj.position;
    }

    public static final NonSwipeableViewPager getViewPager(CommentsFragment obj) {
        return obj.viewPager;
    }

    public static final void setReplyListFragment(CommentsFragment comments, CommentsAddOrReplyFragment fragment) {
        comments.replyListFragment = fragment;
    }

    public static final void setCommentListFragment(CommentsFragment comments, CommentsListFragment fragment) {
        comments.commentListFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned root to the container itself.
        View root = inflater.inflate(R.layout.fragment_comments, container, false);
        this.setToolbar((LinearLayoutCompat)root.findViewById(R.id.toolbar));

        View view = root.findViewById(R.id.view_pager);
        this.viewPager = (NonSwipeableViewPager)view;

        view = root.findViewById(R.id.action_add_comment);
        actionAddComment = (FloatingActionButton)view;

        view = root.findViewById(R.id.text_title);
        textTitle = (TextView)view;

        view = root.findViewById(R.id.back_arrow);
        backArrow = (ImageView)view;

        view = root.findViewById(R.id.cover_small);
        coverSmall = (ImageView)view;

        // Opens the form for a new top-level comment. Without a stored session the login screen is
        // shown instead. Otherwise the reply form, if already built, is reset to parent id -1 and
        // not replying before the pager moves to page 1.
        actionAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (!EntityUtils.INSTANCE.hasStoredSession()) {
                    FragmentNavigator.INSTANCE.showFragment(FragmentType.LOGIN, null);
                } else {
                    if (getReplyListFragment(CommentsFragment.this) != null) {
                        getReplyListFragment(CommentsFragment.this).setParentId(Long.valueOf(-1));
                    }

                    if (getReplyListFragment(CommentsFragment.this) != null) {
                        getReplyListFragment(CommentsFragment.this).setReplying(Boolean.FALSE);
                    }
                    getViewPager(CommentsFragment.this).setCurrentItem(1);
                }

            }
        });

        textTitle.setText(this.entityType);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                getMainActivity().onBackPressed();
            }
        });

        // Loads the back icon URL into the small cover and center-crops it. A placeholder built
        // from the entity cover colors shows until the image arrives, and disk caching is set to
        // ALL.
        RequestBuilder requestBuilder = Glide.with(coverSmall.getContext()).load(backIconUrl).apply(((RequestOptions)(new RequestOptions()).placeholder(BitmapUtils.createPlaceholder(this.entityCoverColors)).diskCacheStrategy(DiskCacheStrategy.ALL)).centerCrop());
        requestBuilder.into(coverSmall);

        // Paging is switched off on the pager, so the shown page is chosen by the setCurrentItem
        // calls in this class.
        viewPager.setPagingEnabled(false);
        pagerAdapter = new CommentsPagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        // Keeps the add button in step with the page. Returning to page 0 shows it again and
        // resets the reply form if one exists, while page 1 hides it. Any other position does
        // nothing; the adapter has only two pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        CommentsFragment.getActionAddComment(CommentsFragment.this).show();
                        CommentsAddOrReplyFragment replyFragment = getReplyListFragment(CommentsFragment.this);
                        if (replyFragment != null) {
                            replyFragment.reset();
                            return;
                        }
                        return;
                    case 1:
                        CommentsFragment.getActionAddComment(CommentsFragment.this).hide();
                        return;
                }
            }
        });

        return root;
    }

    /**
     * Asks for confirmation first and sends the delete request only on Yes. The comment id and
     * position it uses are therefore the field values at the moment of the tap.
     */
    private final void confirmDeleteComment() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                GreenSettings hashSetting = null;
                GreenSettings uidSetting;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Loads the stored user id and token records. A missing DAO leaves both
                        // null, which leads to the login screen below.
                        org.greenrobot.greendao.AbstractDao session = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
                        if (session != null) {
                            uidSetting = (GreenSettings)session.load(AuthManager.keys.getIdKey());
                        } else {
                            uidSetting = null;
                        }

                        if (session != null) {
                            hashSetting = (GreenSettings)session.load(AuthManager.keys.getTokenKey());
                        }

                        // All three checks must pass: both records present and a stored session.
                        // For example, with comment id 42 the URL is the site host, then the
                        // delete path, then /42?json.
                        if (hashSetting != null && uidSetting != null && EntityUtils.INSTANCE.hasStoredSession()) {
                            String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getDeleteCommentPath() + "/" + getCommentId(CommentsFragment.this) + "?json";
                            // The uid record's integer is sent as a decimal string. The comment id
                            // also goes into the POST parameters as cid, next to uid and api_hash.
                            Pair[] pairs = new Pair[]{new Pair("uid", String.valueOf(uidSetting.getIValue().intValue())), new Pair("api_hash", hashSetting.getSValue()), new Pair("cid", getCommentId(CommentsFragment.this))};
                            HashMap params = MapsKt.hashMapOf(pairs);
                            HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
                            request.usePost();
                            request.setUrl(url);
                            request.setParams(params);
                            request.setShouldCache(false);
                            // On a successful response the adapter applies the delete at the
                            // stored position, provided a comment is still selected and both the
                            // list page and its adapter exist.
                            request.setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public final void onResponse(JSONObject response) {
                                    if (getSelectedComment(CommentsFragment.this) != null) {
                                        CommentsListFragment listFragment = CommentsFragment.getCommentListFragment(CommentsFragment.this);
                                        if (listFragment != null) {
                                            CommentsAdapter adapter = listFragment.getAdapter();
                                            if (adapter != null) {
                                                adapter.applyAction(CommentsFragment.getPosition(CommentsFragment.this), CommentActionBottomSheet.Companion.getActionDelete());
                                            }
                                        }
                                    }

                                }
                            });
                            request.send();
                        } else {
                            FragmentNavigator.INSTANCE.showFragment(FragmentType.LOGIN, null);
                        }
                        break;
                    // Cancel only dismisses the dialog; no request is made.
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getMainActivity());
        builder.setMessage(getString(R.string.msg_sure_to_delete));
        builder.setPositiveButton("Yes", dialogClickListener);
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.show();
    }

    /**
     * Sends a dislike for the stored comment id with only uid and token as parameters. Unlike
     * delete and edit, usePost is not called here, so the request keeps its default method.
     */
    private final void dislikeComment() {
        org.greenrobot.greendao.AbstractDao session = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        GreenSettings hashSetting = null;
        GreenSettings uidSetting;
        if (session != null) {
            uidSetting = (GreenSettings)session.load(AuthManager.keys.getIdKey());
        } else {
            uidSetting = null;
        }

        if (session != null) {
            hashSetting = (GreenSettings)session.load(AuthManager.keys.getTokenKey());
        }

        if (hashSetting != null && uidSetting != null && EntityUtils.INSTANCE.hasStoredSession()) {
            String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getDislikeCommentPath() + "/" + this.commentId + "?json";
            Pair[] pairs = new Pair[]{new Pair("uid", String.valueOf(uidSetting.getIValue().intValue())), new Pair("api_hash", hashSetting.getSValue())};
            HashMap params = MapsKt.hashMapOf(pairs);
            HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
            request.setUrl(url);
            request.setParams(params);
            request.setShouldCache(false);
            // The adapter applies the dislike at the position held in the field when the response
            // arrives.
            request.setListener(new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    if (getSelectedComment(CommentsFragment.this) != null) {
                        CommentsListFragment listFragment = CommentsFragment.getCommentListFragment(CommentsFragment.this);
                        if (listFragment != null) {
                            CommentsAdapter adapter = listFragment.getAdapter();
                            if (adapter != null) {
                                adapter.applyAction(CommentsFragment.getPosition(CommentsFragment.this), CommentActionBottomSheet.Companion.getActionDislike());
                            }
                        }
                    }

                }
            });
            request.send();
            // Returning here skips the login fallback below.
            return;
        }

        FragmentNavigator.INSTANCE.showFragment(FragmentType.LOGIN, null);
    }

    /**
     * Builds an edit dialog whose text field is prefilled with the selected comment's content. If
     * no comment is selected, setText receives null and the field starts empty.
     */
    private final void showEditCommentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getMainActivity(), R.style.AlertDialog);
        builder.setTitle("Edit comment...");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the dialog supplies the container through setView.
        View view = inflater.inflate(R.layout.dialog_edit_comment, (ViewGroup)null);

        final EditText commentInput = (EditText)view.findViewById(R.id.comment_text);
        commentInput.setText(selectedComment != null ? selectedComment.getContent() : null);


        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                org.greenrobot.greendao.AbstractDao session = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
                GreenSettings hashSetting = null;
                GreenSettings uidSetting;
                if (session != null) {
                    uidSetting = (GreenSettings)session.load(AuthManager.keys.getIdKey());
                } else {
                    uidSetting = null;
                }

                if (session != null) {
                    hashSetting = (GreenSettings)session.load(AuthManager.keys.getTokenKey());
                }

                // Uses the same credential check as the other actions. The field's text is read
                // when OK is tapped and sent as the text parameter of a POST, together with uid,
                // api_hash and cid.
                if (hashSetting != null && uidSetting != null && EntityUtils.INSTANCE.hasStoredSession()) {
                    String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getEditCommentPath() + "/" + getCommentId(CommentsFragment.this) + "?json";
                    Pair[] pairs = new Pair[]{new Pair("uid", String.valueOf(uidSetting.getIValue().intValue())), new Pair("api_hash", hashSetting.getSValue()), new Pair("cid", getCommentId(CommentsFragment.this)), new Pair("text", commentInput.getText().toString())};
                    HashMap params = MapsKt.hashMapOf(pairs);
                    HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
                    request.usePost();
                    request.setUrl(url);
                    request.setParams(params);
                    request.setShouldCache(false);
                    request.setListener(new Response.Listener<JSONObject>() {
                        @Override
                        public final void onResponse(JSONObject response) {
                            if (getSelectedComment(CommentsFragment.this) != null) {
                                CommentsListFragment listFragment = CommentsFragment.getCommentListFragment(CommentsFragment.this);
                                if (listFragment != null) {
                                    CommentsAdapter adapter = listFragment.getAdapter();
                                    if (adapter != null) {
                                        // The field is read again when the response arrives, and
                                        // that text is what the adapter stores for the edited
                                        // comment.
                                        adapter.applyAction(CommentsFragment.getPosition(CommentsFragment.this), CommentActionBottomSheet.Companion.getActionEdit(), commentInput.getText().toString());
                                    }
                                }
                            }

                        }
                    });
                    request.send();
                } else {
                    FragmentNavigator.INSTANCE.showFragment(FragmentType.LOGIN, null);
                }

            }
        });
        // Cancel closes the dialog through the shared listener, which cancels it.
        builder.setNegativeButton("Cancel", (DialogInterface.OnClickListener)CancelClickListener.INSTANCE);
        Dialog dialog = builder.create();
        // The dialog is created rather than shown straight from the builder, so its window can be
        // set to resize when the keyboard opens.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        dialog.show();
    }

    /**
     * Works like dislikeComment but with the like path and like action. Without both records and a
     * stored session, the login screen is shown.
     */
    private final void likeComment() {
        org.greenrobot.greendao.AbstractDao session = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        GreenSettings hashSetting = null;
        GreenSettings uidSetting;
        if (session != null) {
            uidSetting = (GreenSettings)session.load(AuthManager.keys.getIdKey());
        } else {
            uidSetting = null;
        }

        if (session != null) {
            hashSetting = (GreenSettings)session.load(AuthManager.keys.getTokenKey());
        }

        if (hashSetting != null && uidSetting != null && EntityUtils.INSTANCE.hasStoredSession()) {
            String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getLikeCommentPath() + "/" + this.commentId + "?json";
            Pair[] pairs = new Pair[]{new Pair("uid", String.valueOf(uidSetting.getIValue().intValue())), new Pair("api_hash", hashSetting.getSValue())};
            HashMap params = MapsKt.hashMapOf(pairs);
            HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
            request.setUrl(url);
            request.setParams(params);
            request.setShouldCache(false);
            request.setListener(new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    if (getSelectedComment(CommentsFragment.this) != null) {
                        CommentsListFragment listFragment = CommentsFragment.getCommentListFragment(CommentsFragment.this);
                        if (listFragment != null) {
                            CommentsAdapter adapter = listFragment.getAdapter();

                            if (adapter != null) {
                                adapter.applyAction(CommentsFragment.getPosition(CommentsFragment.this), CommentActionBottomSheet.Companion.getActionLike());
                            }
                        }
                    }

                }
            });
            request.send();
        } else {
            FragmentNavigator.INSTANCE.showFragment(FragmentType.LOGIN, null);
        }

    }

    /**
     * Replying also needs both records and a stored session. The reply form gets the picked
     * comment id as its parent, the replying flag, the comment's replies and its list position,
     * and then page 1 is shown.
     */
    private final void openReplies() {
        org.greenrobot.greendao.AbstractDao session = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        GreenSettings uidSetting = session != null ? (GreenSettings)session.load(AuthManager.keys.getIdKey()) : null;
        GreenSettings hashSetting = session != null ? (GreenSettings)session.load(AuthManager.keys.getTokenKey()) : null;

        if (hashSetting != null && uidSetting != null && EntityUtils.INSTANCE.hasStoredSession()) {
            if (this.replyListFragment != null) {
                this.replyListFragment.setParentId(this.commentId);
            }

            if (this.replyListFragment != null) {
                this.replyListFragment.setReplying(Boolean.TRUE);
            }

            if (this.replyListFragment != null) {
                this.replyListFragment.setComments(this.replies);
            }

            if (this.replyListFragment != null) {
                // The constructor sets position to -1 and each selection replaces it with a boxed
                // int, so unboxing here does not meet null.
                Integer replyPosition = this.position;
                this.replyListFragment.setReplyPosition(replyPosition.intValue());
            }

            this.viewPager.setCurrentItem(1);
        } else {
            FragmentNavigator.INSTANCE.showFragment(FragmentType.LOGIN, null);
        }

    }

    @SuppressLint({"InlinedApi"})
    private final void shareComment() {
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        // Opens the chosen target as a separate document task. The lint suppression on this method
        // covers this flag, which belongs to a newer API level.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra("android.intent.extra.SUBJECT", this.selectedComment != null ? this.selectedComment.getContent() : null);
        UrlBuilder urlBuilder = ServiceLocator.instance.getCommunicator().getUrlBuilder();
        GreenEntityComment comment = this.selectedComment;

        shareIntent.putExtra("android.intent.extra.TEXT", urlBuilder.buildCommentUrl(comment));
        this.startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }

    @Override
    public void onActionSelected(int action) {
        if (action == CommentActionBottomSheet.Companion.getActionReply()) {
            this.openReplies();
        } else if (action == CommentActionBottomSheet.Companion.getActionLike()) {
            this.likeComment();
        } else if (action == CommentActionBottomSheet.Companion.getActionDislike()) {
            this.dislikeComment();
        } else if (action == CommentActionBottomSheet.Companion.getActionShare()) {
            this.shareComment();
        } else if (action == CommentActionBottomSheet.Companion.getActionEdit()) {
            this.showEditCommentDialog();
        } else if (action == CommentActionBottomSheet.Companion.getActionDelete()) {
            this.confirmDeleteComment();
        }

    }

    @Override
    public void onCommentPosted(int position, Long parentId, GreenEntityComment comment) {
        // The keyboard is toggled only when the activity reports it visible, so a post made while
        // it is hidden does not open it.
        if (this.getMainActivity().isKeyboardVisible()) {
            KeyboardUtils.Companion keyboard = KeyboardUtils.Companion;
            MainActivity activity = this.getMainActivity();
            View view = this.getView();
            View rootView = view != null ? view.getRootView() : null;
            keyboard.toggleKeyboard(activity, rootView);
        }

        // If the pager was on page 1, the page listener fires, shows the add button again and
        // resets the reply form.
        this.viewPager.setCurrentItem(0);
        // The new comment goes right after the one it answers, or to the top
        int insertPosition = position != -1 ? position + 1 : 1;
        CommentsListFragment listFragment = this.commentListFragment;
        if (listFragment != null) {
            CommentsAdapter adapter = listFragment.getAdapter();
            if (adapter != null) {
                adapter.insertComment(insertPosition, comment);
            }
        }

    }


    @Override
    public void onCommentSelected(int position, long commentId, ArrayList<GreenEntityComment> subList) {
        if (this.commentActions == null) {
            this.commentActions = new CommentActionBottomSheet();
        }

        this.commentId = Long.valueOf(commentId);
        this.replies = subList;
        this.position = Integer.valueOf(position);
        CommentsListFragment listFragment = this.commentListFragment;
        CommentsAdapter adapter;
        GreenEntityComment comment;
        if (listFragment != null && (adapter = listFragment.getAdapter()) != null) {
            // The comment object comes from the adapter by position. It stays null while the list
            // page or its adapter is missing, which later stops the response listeners from
            // updating the list.
            comment = adapter.getComment(position);
        } else {
            comment = null;
        }

        this.selectedComment = comment;
        org.greenrobot.greendao.AbstractDao session = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao();
        GreenSettings uidSetting;
        if (session != null) {
            uidSetting = (GreenSettings)session.load(AuthManager.keys.getIdKey());
        } else {
            uidSetting = null;
        }

        CommentActionBottomSheet actions = this.commentActions;

        boolean ownComment = false;
        if (EntityUtils.INSTANCE.hasStoredSession() && this.selectedComment != null && uidSetting != null) {
            // The comment's uid is narrowed to int before it is compared with the stored user id.
            // For example, 1234L becomes 1234. Without a stored session, a found comment and the
            // uid setting, the comment is never treated as the user's own.
            int commentUid = (int)this.selectedComment.getUid().longValue();
            Integer userId = uidSetting.getIValue();
            if (userId != null && commentUid == userId.intValue()) {
                ownComment = true;
            }
        }

        // The sheet is told whether the comment belongs to the user before it is shown.
        actions.setOwnComment(ownComment);

        DialogFragment actionsDialog = this.commentActions;
        // Shown in the child fragment manager under the sheet's own tag.
        actionsDialog.show(this.getChildFragmentManager(), CommentActionBottomSheet.Companion.getTag());
    }

    public void setToolbar(LinearLayoutCompat toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The activity's toolbar is set up with the comments type, this layout and the page title
        // before the base class handles the view.
        this.getMainActivity().setupToolbar(this.getFragmentType(), this.getToolbarLayout(), this.getPageTitle());
        super.onViewCreated(view, savedInstanceState);
    }

    // Page 0 shows the comment list, page 1 the add or reply form
    public final class CommentsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        @Override
        public int getCount() {
            // A fixed count of two, so getItem is only asked for positions 0 and 1, and any
            // position other than 0 builds the form.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is created on its first request and stored in the outer fields so
            // the listeners can reach it. It is given this fragment's own arguments, so it sees
            // the same entity keys, and later requests return the stored instance.
            Fragment fragment;
            if (position == 0) {
                if (getCommentListFragment(CommentsFragment.this) == null) {
                    setCommentListFragment(CommentsFragment.this, new CommentsListFragment());
                    fragment = getCommentListFragment(CommentsFragment.this);
                    if (fragment != null) {
                        fragment.setArguments(CommentsFragment.this.getArguments());
                    }
                }

                fragment = getCommentListFragment(CommentsFragment.this);
            } else {
                if (getReplyListFragment(CommentsFragment.this) == null) {
                    setReplyListFragment(CommentsFragment.this, new CommentsAddOrReplyFragment());
                    fragment = getReplyListFragment(CommentsFragment.this);
                    if (fragment != null) {
                        fragment.setArguments(CommentsFragment.this.getArguments());
                    }
                }

                fragment = getReplyListFragment(CommentsFragment.this);
            }

            return fragment;
        }

        public CommentsPagerAdapter() {
            // Uses the child fragment manager, so the page fragments are owned by this fragment
            // and not by the activity.
            super(CommentsFragment.this.getChildFragmentManager());
        }
    }
}
