/*
 * Shows one content item (song, mixtape, video, article, gallery and other types) in a collapsing
 * app-bar layout. The item comes from the fragment arguments, from the local DAO, or from a fetch
 * that calls back when it completes. Once the entity is set, refreshContent runs the
 * shared-element entry transition, loads the cover and fills the body: article HTML, embedded
 * players, gallery views, tags, an ad and the social bar. One click handler sends play, vote,
 * share, comment, rate, back and open-in-browser actions onward. onResume and onPause pair the
 * player-state receiver, the WebView lifecycle and the page-view tracking session.
 */
package com.renlelin.app3.home

import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.renlelin.app3.AppConfig
import com.renlelin.app3.R
import com.renlelin.app3.content.EmbedHelper
import com.renlelin.app3.content.EmbedProvider
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.content.ShareHelper
import com.renlelin.app3.content.SharedElementTransition
import com.renlelin.app3.feed.EntityCallback
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.helpers.transform.CropToPositionTransformation
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.fragments.model.FragmentPageTag
import com.renlelin.app3.player.PlayerManager
import com.renlelin.app3.signin.AuthManager
import com.renlelin.app3.ui.AppBarStateListener
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide
import com.renlelin.app3.utils.communicator.persisted.GreenSettings
import com.renlelin.app3.web.AdvancedWebView
import com.renlelin.app3.web.WebLoadListener
import com.renlelin.app3.widgets.AspectRatioImageView
import com.renlelin.app3.widgets.ContentScrollView
import com.renlelin.app3.widgets.GalleryDetailView
import com.renlelin.app3.widgets.RateActionBottomSheet
import com.renlelin.app3.widgets.TagChipView
import java.util.ArrayList
import org.greenrobot.greendao.DaoException
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * The parent fragment must be an ItemsDetailFragment, which onAttach enforces. Most methods read
 * the lateinit entity, so they may run only after onCreateView or the load callback has assigned
 * it.
 */
class DetailedFragment :  FragmentPageTag(), View.OnClickListener {
    lateinit var appBar: AppBarLayout
    lateinit var floatHeaderView: RelativeLayout
    lateinit var cover: AspectRatioImageView
    lateinit var actionPlay: FloatingActionButton
    lateinit var scrollView: ContentScrollView
    lateinit var backIcon: AppCompatImageView
    lateinit var socialBar: LinearLayout
    lateinit var reviewText: AppCompatTextView
    lateinit var rateReviewButton: AppCompatTextView
    lateinit var shareButton: AppCompatImageButton
    lateinit var likeButton: AppCompatTextView
    lateinit var dislikeButton: AppCompatTextView
    lateinit var commentsButton: AppCompatTextView
    lateinit var headerSubTitleExpanded: AppCompatTextView
    lateinit var headerTitleExpanded: AppCompatTextView
    lateinit var contentWebView: AdvancedWebView
    lateinit var embeddedPlayerWebView: AdvancedWebView
    lateinit var embeddedPlayerWrapper: FrameLayout
    lateinit var embedLoadingBar: ProgressBar
    lateinit var openInBrowserCard: CardView
    lateinit var openInBrowserButton: AppCompatButton
    lateinit var mainContentCard: CardView
    lateinit var contentLoadingBar: ProgressBar
    lateinit var bottomGalleryCard: CardView
    lateinit var galleryContainer: LinearLayout
    lateinit var bottomTagsCard: CardView
    lateinit var tagsFlexbox: FlexboxLayout
    lateinit var adContainer: FrameLayout
    lateinit var adView: AdView
    lateinit var glide: RequestManager

    /**
     * Backing field for the content property; onAttach sets it to the parent fragment.
     */
    private var parentFragment: FragmentMainContent? = null
    private var sourceTitle: String? = null
    private var listType: EntityList.ListType? = null

    private lateinit var entity: GreenEntityContent
    /**
     * Set once entity holds a loaded item; onCreateView calls refreshContent directly only when
     * this is already true.
     */
    private var contentLoaded = false

    /**
     * Set when a gallery scroll waits for the app bar to finish collapsing; the
     * AppBarStateListener consumes it on COLLAPSED and clears it.
     */
    private var shouldAutoScroll = false
    override val pageTitle: String?
            get() = sourceTitle

    override var content: FragmentMainContent?
                get() = parentFragment
                set(fragment) {
                parentFragment = fragment
    }

    /**
     * Toggled by the offset listener as the app bar's scroll fraction reaches or leaves 1.0; it is
     * not read elsewhere in this class.
     */
    private var collapsed = false
    /**
     * True when the entity has at least one gallery; it turns the play button into a jump to the
     * gallery card.
     */
    private var hasGallery = false
    /**
     * Created on the first rate tap and reused, so its arguments carry the entity as it was at
     * that first tap.
     */
    private var rateDialog: RateActionBottomSheet? = null
    /**
     * Id returned by the page-view tracker; 0 means no view session has been started yet.
     */
    private var sessionId: Long = 0
    /**
     * Set by onPause when a nonzero session was ended, so onResume knows to start a new one.
     */
    private var sessionEnded = false

    /**
     * Set by bindContent for restricted items; the play button then opens the browser instead of
     * playing.
     */
    private var contentRestricted = false
    /**
     * Collects every WebView that the gallery detail views expose, across all galleries added in
     * bindContent.
     */
    private val galleryWebViews = ArrayList<WebView>()

    /**
     * Registered in onResume and unregistered in onPause, so play/pause icon updates arrive only
     * while the fragment is resumed.
     */
    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updatePlayIcon()
        }
    }

    /**
     * Decision order: restricted content first, then galleries, then items without native tracks
     * (external app, embedded-player toggle or reveal), and last the in-app player.
     */
    private fun onActionPlayClicked() {
        if (contentRestricted) {
            openInBrowser()
            return
        }

        // With the app bar expanded or idle, collapse it with animation and let the state listener
        // scroll once it reports COLLAPSED. Otherwise animate scrollY straight to the gallery
        // card's top over 500 ms.
        if (hasGallery) {
            shouldAutoScroll = true
            if (appBarState == AppBarStateListener.AppBarState.EXPANDED || appBarState == AppBarStateListener.AppBarState.IDLE) {
                appBar.setExpanded(false, shouldAutoScroll)
            } else {
                ObjectAnimator.ofInt(scrollView, "scrollY", bottomGalleryCard.top).setDuration(500).start()
                shouldAutoScroll = false
            }
            return
        }
        if (!entity.hasNativeTracks()) {
            var isEmbedProviderYouTube = false
            // A Video whose first video embed is detected as YouTube goes to an external viewer.
            // For any other item the flag is computed from hasEmbeddedMedia and iid == entityId.
            if ((entity.key.contentType === EntityKey.ContentType.Video) &&
                !entity.greenEntityVideoList.isNullOrEmpty() &&
                EmbedProvider.INSTANCE.detect(entity.greenEntityVideoList[0].embed) === EmbedProvider.EmbedPlatform.YOUTUBE) {

                isEmbedProviderYouTube = true
            } else isEmbedProviderYouTube = EntityUtils.hasEmbeddedMedia(entity) && entity.iid == entity.entityId
            if (isEmbedProviderYouTube) {
                // The else branch above can set the flag without any video entries, so the list is
                // checked again before index 0 is read.
                if (entity.greenEntityVideoList.size > 0) {

                    val videoId: String? = EmbedProvider.INSTANCE.extractYoutubeId(entity.greenEntityVideoList[0].embed)
                    val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=" + videoId)
                    )
                    startActivity(intent)
                }
            } else {
                val webView = embeddedPlayerWebView
                // Embedded players that match isSoundCloudItem are toggled by running JavaScript
                // in the player WebView; embedPlaying tracks the toggle state here and nowhere
                // else.
                if (EntityUtils.isSoundCloudItem(entity) && entity.iid == entity.entityId) {
                    if (embedPlaying) {
                        webView.loadUrl("javascript:SCLPlayer.scPlayer().pause();")
                        embedPlaying = false
                    } else {
                        webView.loadUrl("javascript:SCLPlayer.scPlayer().play();")
                        embedPlaying = true
                        appBar.setExpanded(false, true)
                    }
                    return
                }
                // For other embeds the button only collapses the app bar so the embedded player
                // becomes visible.
                appBar.setExpanded(false, true)
            }
            return
        }

        val playerManager = ServiceLocator.instance.player
        val iid = playerManager.currentMedia?.iid
        // The same item toggles play/pause. A different item stops the current media first, then
        // starts this entity with the flag set to true. In both cases the player display is set to
        // collapsed afterwards.
        if (iid != null && iid == entity.iid) {
            ServiceLocator.instance.player.togglePlayPause()
        } else {
            playerManager.stop()
            playerManager.play(entity, true)
        }
        playerManager.setDisplay(PlayerManager.DisplayMode.COLLAPSED)
    }

    /**
     * Uses the FAB's show and hide, so the button animates rather than changing visibility
     * directly.
     */
    private fun setPlayButtonState(isPlay: Boolean) {
        if (isPlay) {
            actionPlay.show()
        } else {
            actionPlay.hide()
        }
    }

    /**
     * Driven by stateReceiver broadcasts. It also invalidates the options menu so player-state
     * menu items are rebuilt.
     */
    private fun updatePlayIcon() {
        if (ServiceLocator.instance.player.state === PlayerManager.PlayerState.PLAYING) {
            actionPlay.setImageResource(R.drawable.ic_pause)
        } else {
            actionPlay.setImageResource(R.drawable.ic_play)
        }
        mainActivity.invalidateOptionsMenu()
    }

    /**
     * Compares entity.type against each content type's stringName. A type that matches none of the
     * four branches leaves the button as it is.
     */
    private fun updateActionButtons() {

        if (entity.type == EntityKey.ContentType.Song.stringName) {
            if(entity.hasNativeTracks()) {

                setPlayButtonState(true)

                // Starts playback with the flag set to false when nothing is playing. When
                // something is playing, the icon becomes pause only if the playing item is this
                // entity.
                val currentType = ServiceLocator.instance.player.state
                if (currentType != PlayerManager.PlayerState.PLAYING) {
                    ServiceLocator.instance.player.play(entity, false)
                } else {
                    val iid = ServiceLocator.instance.player.currentMedia?.iid
                    if (iid == entity.iid) {
                        actionPlay.setImageResource(R.drawable.ic_pause)
                    }
                }
            } else {
                // A song without native tracks gets no play button.
                setPlayButtonState(false)
            }

        } else if (entity.type == EntityKey.ContentType.Article.stringName) {
            setPlayButtonState(false)
        } else if (entity.type == EntityKey.ContentType.Mixtape.stringName) {
            // A mixtape first shows the button, then keeps or hides it based on native tracks, as
            // songs do.
            setPlayButtonState(true)
            if(entity.hasNativeTracks()) {

                setPlayButtonState(true)

                val currentType = ServiceLocator.instance.player.state
                if (currentType != PlayerManager.PlayerState.PLAYING) {
                    ServiceLocator.instance.player.play(entity, false)
                } else {
                    val iid = ServiceLocator.instance.player.currentMedia?.iid
                    if (iid == entity.iid) {
                        actionPlay.setImageResource(R.drawable.ic_pause)
                    }
                }
            } else {
                setPlayButtonState(false)
            }

        }
        else if (entity.type == EntityKey.ContentType.Video.stringName) {
            // Videos hide the FAB; onActionPlayClicked still holds a video path for any other
            // caller that triggers it.
            setPlayButtonState(false)
        }
    }

    private fun loadCover() {
        // Paints the entity's first color behind the cover so the area is filled before the image
        // arrives.
        cover.setBackgroundColor(entity.getColor(0))
        // Caches on disk and in memory at immediate priority without a crossfade, so the cover
        // appears as early as possible during the entry transition.
        var options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).priority(Priority.IMMEDIATE).dontAnimate()
        var croppedUrl: String? = null
        // By default the cover uses the square thumbnail when userVisibleHint is true and the rectangular
        // cover otherwise. The type checks below override this.
        if (userVisibleHint) {
            croppedUrl = entity.thumbSq
        } else {
            croppedUrl = entity.coverRect
        }


        // Types other than Mixtape, Song and Video use the rectangular cover, center-cropped and
        // then passed through CropToPositionTransformation, in a 0.75 aspect box. For example, an
        // Article ends up with coverRect at 0.75.
        if (entity.key.contentType !== EntityKey.ContentType.Mixtape &&
            entity.key.contentType !== EntityKey.ContentType.Song &&
            entity.key.contentType !== EntityKey.ContentType.Video) {
            options = options.centerCrop().transform(CropToPositionTransformation(context!!, 0.5f, 0.0f, false))
            croppedUrl = entity.coverRect
            cover.setAspectRatioEnabled(true)
            cover.setAspectRatio(0.75f)
        }
        // Videos also switch to coverRect, center-cropped at 0.6 aspect. Songs and mixtapes keep
        // the thumbSq or coverRect choice made above.
        if (entity.key.contentType === EntityKey.ContentType.Video) {
            croppedUrl = entity.coverRect
            options = options.centerCrop()
            cover.setAspectRatioEnabled(true)
            cover.setAspectRatio(0.6f)
        }

        glide.load(croppedUrl).apply(options).into(cover)
    }

    private fun openInBrowser() {
        // Builds the URL by string concatenation, so entity.url must be a path that starts with a
        // slash.
        val url = "http://www.app-content.example" + entity.url
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("com.android.chrome");

        // Tries a fixed browser package, then a second package, then clears the package so the
        // system resolves any handler. The third call has no catch, so an
        // ActivityNotFoundException from it reaches the caller.
        try {
            mainActivity.startActivity(intent);
        } catch ( ex: ActivityNotFoundException) {
            try {
                // Chrome is probably not installed
                // Try with the default browser
                intent.setPackage("com.android.browser");
                mainActivity.startActivity(intent);
            } catch ( ex: ActivityNotFoundException) {
                // Fall back to any application that handles the intent
                intent.setPackage(null);
                mainActivity.startActivity(intent);
            }
        }
    }

    /**
     * The artist subtitle is built off the main thread, and the views are written only inside
     * uiThread. A blank subtitle leaves the subtitle view in its layout visibility.
     */
    private fun bindEntityDetails() {
        doAsync {
            val subTitle: String = EntityUtils.buildArtistTitles(entity)
            uiThread {
                headerTitleExpanded.text = entity.title
                if (!subTitle.isBlank()) {
                    headerSubTitleExpanded.text = subTitle
                    headerSubTitleExpanded.visibility = View.VISIBLE
                }
            }
        }

        val review: String? = entity.review
        if (!review.isNullOrEmpty()) {
            reviewText.text = entity.review
        } else {
            reviewText.visibility = View.GONE
        }

        // A null vote count is shown as 0.
        likeButton.text = String.format("%s", if (entity.rateUpDownVote1 == null) 0 else entity.rateUpDownVote1)
        dislikeButton.text = String.format("%s", if (entity.rateUpDownVote0 == null) 0 else entity.rateUpDownVote0)
        commentsButton.text = entity.comments.toString()
        // Runs last, after the text fields, so the play button reflects the entity's type and the
        // player's current state.
        updateActionButtons()
    }

    /**
     * Without a stored session the login screen opens. If either the uid or the token setting
     * cannot be loaded, it returns without a request.
     */
    private fun voteOnEntity(vote: VoteType) {
        if (!EntityUtils.hasStoredSession()) {
            FragmentNavigator.showFragment(FragmentMainContent.FragmentType.LOGIN, null)
            return
        }

        val session = ServiceLocator.instance.daoMnemonicSession.settingsDao
        val uidSetting = session?.load(AuthManager.getIdKey()) as GreenSettings?
        val tokenSetting = session?.load(AuthManager.getTokenKey()) as GreenSettings?

        if (tokenSetting == null || uidSetting == null) return

        // A JSON response is requested from the configured host and rate path.
        val url = "https://" + AppConfig.INSTANCE.siteHost + "/" + AppConfig.INSTANCE.ratePath + "/?json"

        val params = hashMapOf(
                "uid" to uidSetting.iValue.toString(),
                "api_hash" to tokenSetting.sValue,
                "field_name" to "rate_up_down",
                "eid" to entity.id.toString(),
                "etype" to entity.type.toString(),
                "vote" to vote.ordinal.toString()
        )

        val httpRequest = ServiceLocator.instance.communicator.createRequest()
        httpRequest.setUrl(url)
        httpRequest.setParams(params)
        // Caching is turned off so every vote reaches the server.
        httpRequest.setShouldCache(false)
        httpRequest.setListener(object: com.android.volley.Response.Listener<JSONObject> {
            override fun onResponse(`object`: JSONObject) {
                val g = Gson()
                val token = object: TypeToken<HashMap<String, Any>>() {}.type
                // The JSON is parsed through Gson into a map of Any, so nested objects arrive as
                // LinkedTreeMap and numbers as doubles.
                val responseMap: HashMap<String, Any> = g.fromJson(`object`.toString(), token)
                if (responseMap.containsKey("rate")) {
                    try {
                        val results = responseMap.get("rate") as LinkedTreeMap<*, *>
                        // Each value goes through parseFloat before toInt because Gson numbers
                        // print like "12.0". For example, parseFloat("12.0").toInt() gives 12. A
                        // value that is not a number throws NumberFormatException, which is caught
                        // and logged below.
                        entity.rateUpDownAvg=(java.lang.Float.parseFloat(results["average"].toString()))
                        entity.rateUpDownVote0=(java.lang.Float.parseFloat(results["votes0"].toString()).toInt())
                        entity.rateUpDownVote1=(java.lang.Float.parseFloat(results["votes1"].toString()).toInt())
                        entity.rateUpDownVotes=(java.lang.Float.parseFloat(results["votes"].toString()).toInt())

                        // Only the button for the vote just cast is refreshed. A null count after
                        // the update is shown as 1 here.
                        if (vote == VoteType.LIKE) {
                            likeButton.text = String.format("%s", if (entity.rateUpDownVote1 == null) 1 else entity.rateUpDownVote1)
                        } else {
                            dislikeButton.text = String.format("%s", if (entity.rateUpDownVote0 == null) 1 else entity.rateUpDownVote0)
                        }

                    } catch (e: NumberFormatException) {
                        timber.log.Timber.e(e, "$TAG Error parsing response")
                    }

                }
            }
        })

        httpRequest.send()
    }

    /**
     * The declaration order sets the ordinal sent as "vote", so reordering these constants changes
     * what the server receives.
     */
    enum class VoteType {
        DISLIKE, LIKE
    }


    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause; a second registration without it would deliver
        // each broadcast twice.
        ServiceLocator.instance.broadcastManager.registerReceiver(stateReceiver, IntentFilter(BroadcastAction.StateChanged.name))
        contentWebView.onResume()
        embeddedPlayerWebView.onResume()
        // A page whose view session onPause ended starts a new one.
        if (sessionEnded) startTracking()
    }

    /**
     * Starts a page-view session and keeps its id for endView in onPause. A null listType is
     * reported as None. The tracker is force-unwrapped, so it must exist whenever this runs.
     */
    fun startTracking() {
        val listTracker = ServiceLocator.instance.pageViewTracker

        sessionId = listTracker!!.trackView(
                entity,
                hashMapOf(
                        "list" to (listType ?: EntityList.ListType.None).toString()
                )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other parent fails fast here, before the view is built.
        if (getParentFragment() !is ItemsDetailFragment) {
            throw RuntimeException("The parent fragment must be FragmentItemsDetailed")
        }

        content = getParentFragment() as ItemsDetailFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Glide manager is tied to this fragment's lifecycle, so requests are dropped when the
        // fragment goes away.
        glide = Glide.with(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // All lateinit views are bound here, and every later method depends on them.
        val view = inflater.inflate(R.layout.fragment_item_detailed, container, false)
        cover = view.findViewById(R.id.cover) as AspectRatioImageView
        appBar = view.findViewById(R.id.app_bar) as AppBarLayout
        reviewText = view.findViewById(R.id.text_review) as AppCompatTextView
        actionPlay = view.findViewById(R.id.action_play) as FloatingActionButton
        adContainer = view.findViewById(R.id.ad_container) as FrameLayout
        tagsFlexbox = view.findViewById(R.id.flex_box_tags) as FlexboxLayout
        backIcon = view.findViewById(R.id.back_image_icon) as AppCompatImageView
        contentWebView = view.findViewById(R.id.web_view_content) as AdvancedWebView
        galleryContainer = view.findViewById(R.id.gallery_container) as LinearLayout
        floatHeaderView = view.findViewById(R.id.float_header_view) as RelativeLayout
        scrollView = view.findViewById(R.id.nested_scroll_view) as ContentScrollView
        rateReviewButton = view.findViewById(R.id.button_rate_review) as AppCompatTextView
        likeButton = view.findViewById(R.id.button_social_like) as AppCompatTextView
        socialBar = view.findViewById(R.id.detailed_social_bar) as LinearLayout
        shareButton = view.findViewById(R.id.button_social_share) as AppCompatImageButton
        bottomTagsCard = view.findViewById(R.id.detailed_bottom_tags) as CardView
        mainContentCard = view.findViewById(R.id.detailed_main_content) as CardView
        dislikeButton = view.findViewById(R.id.button_social_dislike) as AppCompatTextView
        openInBrowserButton = view.findViewById(R.id.button_open_in_browser) as AppCompatButton
        commentsButton = view.findViewById(R.id.button_social_comments) as AppCompatTextView
        bottomGalleryCard = view.findViewById(R.id.detailed_bottom_gallery) as CardView
        openInBrowserCard = view.findViewById(R.id.detailed_open_in_browser) as CardView
        embeddedPlayerWebView = view.findViewById(R.id.detailed_embedded_player) as AdvancedWebView
        embedLoadingBar = view.findViewById(R.id.embed_loading_progress_bar) as ProgressBar
        headerTitleExpanded = view.findViewById(R.id.header_view_title_expanded) as AppCompatTextView
        contentLoadingBar = view.findViewById(R.id.content_loading_progress_bar) as ProgressBar
        headerSubTitleExpanded = view.findViewById(R.id.header_view_sub_title_expanded) as AppCompatTextView
        embeddedPlayerWrapper = view.findViewById(R.id.detailed_embedded_player_wrapper) as FrameLayout

        val entityKey: EntityKey?
        val greenEntity: GreenEntityContent?
        if (arguments != null && arguments!!.getBoolean(ItemsDetailFragment.lonelyKey, false)) {
            greenEntity = arguments?.getSerializable(ItemsDetailFragment.preloadedKey) as? GreenEntityContent
            entityKey = greenEntity?.getKey()
        } else {
            entityKey = arguments?.getSerializable(ITEM_KEY_ARG) as? EntityKey
            greenEntity = ServiceLocator.instance.daoAmnesiaSession.greenEntityContentDao.load(entityKey?.iid)
        }

        // No entity found: saveEntityLink fetches it, and the callback reloads it from the DAO and
        // refreshes on the UI thread. Until that happens, entity stays unassigned.
        if (greenEntity == null) {
            val loadCallback = object: EntityCallback {
                override fun onComplete() {
                    entity = ServiceLocator.instance.daoAmnesiaSession.greenEntityContentDao.load(entityKey?.iid)
                    contentLoaded = true
                    mainActivity.runOnUiThread(Runnable {
                        refreshContent()
                    })

                }
            }

            EntityUtils.saveEntityLink(entityKey, loadCallback)
        } else {
            entity = greenEntity
            contentLoaded = true
        }

        // A visible page hides its header and scroll views here; setupExpandListener shows them
        // again when the entry transition ends.
        if (userVisibleHint) {
            hideHeaderViews()
        }

        embeddedPlayerWebView.setScrollable(true)
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val totalScrollRange = appBarLayout?.totalScrollRange?.toFloat()
                // The fraction of the app bar scrolled away. For example, an offset of -150 with a
                // range of 300 gives 0.5.
                val alpha = Math.abs(verticalOffset).toFloat() / totalScrollRange!!
                if (alpha == 1.0f && collapsed) {
                    collapsed = false

                } else if (alpha < 1.0f && !collapsed) {
                    collapsed = true
                }
            }
        })

        // Records the app bar state for onActionPlayClicked. When a gallery jump is pending, it
        // runs the 500 ms scroll once the bar reports COLLAPSED.
        appBar.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateListener.AppBarState) {
                appBarState = state
                if (shouldAutoScroll) {
                    when (state) {
                        AppBarStateListener.AppBarState.COLLAPSED -> {
                            ObjectAnimator.ofInt(scrollView, "scrollY", bottomGalleryCard.top).setDuration(500).start()
                            shouldAutoScroll = false
                        }
                        else -> {
                        }
                    }
                }
            }
        })

        // Every button shares this fragment's onClick, which dispatches by view id.
        // openInBrowserButton is wired only in bindContent, for restricted items.
        actionPlay.setOnClickListener(this)
        rateReviewButton.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        likeButton.setOnClickListener(this)
        dislikeButton.setOnClickListener(this)
        commentsButton.setOnClickListener(this)
        backIcon.setOnClickListener(this)

        if (contentLoaded) {
            refreshContent()
        }

        return view
    }

    override fun onDestroyView() {
        // Both WebViews are torn down before the view hierarchy is released.
        contentWebView.destroyWebView()
        embeddedPlayerWebView.destroyWebView()
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.button_rate_review -> {
                // Rating needs a stored session, the same check voteOnEntity makes.
                if (!EntityUtils.hasStoredSession()) {
                    FragmentNavigator.showFragment(FragmentMainContent.FragmentType.LOGIN, null)
                    return
                }

                if (rateDialog == null) {
                    rateDialog = RateActionBottomSheet()
                    val bundle = Bundle()
                    bundle.putSerializable(RateActionBottomSheet.entityKey, entity)
                    rateDialog?.setArguments(bundle)
                }
                rateDialog?.show(mainActivity.getSupportFragmentManager(), RateActionBottomSheet.tag)            }

            R.id.button_social_share -> {
                ShareHelper.instance.shareItem(entity, getActivity())
            }
            R.id.button_social_like -> voteOnEntity(VoteType.LIKE)
            R.id.button_social_dislike -> voteOnEntity(VoteType.DISLIKE)
            R.id.back_image_icon -> {
                getActivity()?.onBackPressed()
            }
            R.id.button_social_comments -> {
                val bundle = Bundle()
                // The cast requires iid to be a non-null Long; the arguments are then passed to
                // the comments fragment.
                bundle.putLong("entity_iid", entity.iid as Long)
                bundle.putLong("entity_id", entity.id)
                bundle.putString("entity_title", entity.type)
                bundle.putString("entity_type", entity.title)
                bundle.putString("entity_cover_colors", entity.colors)
                bundle.putString("back_icon", entity.thumbSq)
                FragmentNavigator.showFragment(FragmentMainContent.FragmentType.COMMENTS, bundle)            }
            R.id.button_open_in_browser -> {
                openInBrowser()
            }
            R.id.action_play -> onActionPlayClicked()
        }
    }

    /**
     * Both WebViews are paused, and the page-view session is ended. sessionEnded is set only if a
     * session was started (sessionId nonzero), so onResume restarts tracking only in that case.
     * The receiver is unregistered last.
     */
    override fun onPause() {
        contentWebView.onPause()
        embeddedPlayerWebView.onPause()
        val listTracker = ServiceLocator.instance.pageViewTracker
        listTracker?.endView(sessionId)
        sessionEnded = sessionId != 0L
        ServiceLocator.instance.broadcastManager.unregisterReceiver(stateReceiver)
        super.onPause()
    }

    /**
     * Only called when userVisibleHint is true, so the entry transition can reveal these views.
     */
    fun hideHeaderViews() {
        appBar.setVisibility(View.INVISIBLE)
        floatHeaderView.setVisibility(View.INVISIBLE)
        scrollView.setVisibility(View.INVISIBLE)
    }

    /**
     * Order matters: the transition listener is set first, then the cover starts loading, then the
     * body is bound.
     */
    fun refreshContent() {
        setupExpandListener()
        loadCover()
        bindContent()
    }

    fun bindContent() {
        // Check if restricted content
        if (entity.contains_nudity == "yes") {
            openInBrowserButton.setOnClickListener(this)
            contentRestricted = true
            mainContentCard.visibility = View.GONE
            bottomGalleryCard.visibility = View.GONE
            bottomTagsCard.visibility = View.GONE
            openInBrowserCard.visibility = View.VISIBLE
            bindEntityDetails()
            return
        }

        // These types drop the rate button and its spacer and show the comment and share spacers
        // instead.
        if (entity.key.contentType === EntityKey.ContentType.Video
                || entity.key.contentType === EntityKey.ContentType.News
                || entity.key.contentType === EntityKey.ContentType.Article
                || entity.key.contentType === EntityKey.ContentType.Gallery) {

            rateReviewButton.visibility = View.GONE
            socialBar.findViewById<View>(R.id.rate_spacer).visibility = View.GONE
            socialBar.findViewById<View>(R.id.comment_spacer).visibility = View.VISIBLE
            socialBar.findViewById<View>(R.id.share_spacer).visibility = View.VISIBLE
        }

        if (!entity.greenEntityGalleryList.isNullOrEmpty()) {
            hasGallery = true
            bottomGalleryCard.visibility = View.VISIBLE
        } else {
            bottomGalleryCard.visibility = View.GONE
        }

        bindEntityDetails()
        var html: String
        // The embed wrapper becomes visible when loading starts, and the progress bar is hidden
        // when it ends.
        if (EmbedHelper.instance.hasEmbed(entity)) {
            EmbedHelper.instance.loadEntity(mainActivity, entity, embeddedPlayerWebView, object : WebLoadListener {
                override fun onLoadStart() {
                    embeddedPlayerWrapper.setVisibility(View.VISIBLE)
                }

                override fun onLoadEnd() {
                    embedLoadingBar.setVisibility(View.INVISIBLE)
                }

                override fun onProgress(progress: Int) {
                }
            })
        } else {
            embeddedPlayerWebView.visibility = View.GONE
        }

        // The content WebView gets either the external URL or HTML built from the entity.
        if (entity.externalUrl.isNullOrEmpty()) {
            html = EntityUtils.buildArticleHtml(entity)
        } else {
            html = entity.externalUrl
        }


        contentWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        if (hasGallery) {
            val galleries = entity.greenEntityGalleryList ?:
            throw NullPointerException()
            // A single gallery is laid out based on how many slide sections countRelatedSections
            // finds in the HTML.
            if (galleries.size == 1) {
                var slideCount = EntityUtils.countRelatedSections(html)
                html = html.replace("\n", "").replace("\r", "")
                // A gallery with one slide hides both the gallery card and the play button.
                if (galleries[0].greenEntitySlideList.size == 1) {
                    bottomGalleryCard.visibility = View.GONE
                    setPlayButtonState(false)
                } else if (slideCount <= 0) {
                    val galleryDetailView = GalleryDetailView(context)
                    galleryDetailView.setGalleryData(galleries[0])
                    galleryContainer.addView(galleryDetailView)
                    galleryDetailView.allWebView?.let { galleryWebViews.addAll(it) }
                } else {

                    // Slides beyond the inline count go into a gallery below. For example, 5
                    // slides with slideCount 2: 4 > 2, so slides at indexes 2, 3 and 4 appear
                    // below. With 3 slides, 2 > 2 is false, so captions only are added and the
                    // gallery card is hidden.
                    if (galleries[0].greenEntitySlideList.size - 1 > slideCount) {
                        html = EntityUtils.addSlideCaptions(html, galleries[0].greenEntitySlideList)

                        // Slides from the first one not placed inline go to the gallery below
                        val detailSlides = ArrayList<GreenEntitySlide>()
                        for(it in slideCount..galleries[0].greenEntitySlideList.size - 1) {
                            detailSlides.add(galleries[0].greenEntitySlideList[it])
                        }

                        val galleryDetailView = GalleryDetailView(context)
                        galleryDetailView.setGalleryData(galleries[0], detailSlides)
                        galleryContainer.addView(galleryDetailView)
                        galleryDetailView.allWebView?.let { galleryWebViews.addAll(it) }
                    } else {
                        html = EntityUtils.addSlideCaptions(html, galleries[0].greenEntitySlideList)
                        bottomGalleryCard.visibility = View.GONE
                        setPlayButtonState(false)
                    }
                }
            } else {
                // With several galleries, each gets its own detail view in the container, and none
                // is placed inline.
                for(presentGallery in galleries) {
                    val galleryDetailView = GalleryDetailView(context)
                    galleryDetailView.setGalleryData(presentGallery)
                    galleryContainer.addView(galleryDetailView)
                    galleryDetailView.allWebView?.let { galleryWebViews.addAll(it) }
                }

            }

        }
        EmbedHelper.instance.loadEmbed(contentWebView, html, mainActivity, "http://media-portal.example", false,
                object : WebLoadListener {

                    override fun onLoadStart() {
                        contentLoadingBar.visibility = View.VISIBLE
                    }

                    override fun onLoadEnd() {
                        contentLoadingBar.visibility = View.INVISIBLE
                    }

                    override fun onProgress(progress: Int) {
                    }
                }
        )
        val tags = entity.greenEntityTagReferenceList
        if (!tags.isNullOrEmpty()) {
            // Each tag is added separately and a DaoException is logged, so one failing tag
            // reference does not stop the rest.
            for (reference in tags) {
                val tagView = TagChipView(requireContext(), null)
                try {
                    tagView.setTag(reference.greenEntityTag, false)
                    tagsFlexbox.addView(tagView)
                } catch (e: DaoException) {
                    timber.log.Timber.e(e)
                }
            }
        }
        // The ad view is built per bind with a medium rectangle size and the unit id from the
        // service locator.
        adView = AdView(activity)
        adView.setAdUnitId(ServiceLocator.instance.bannerAdUnitId)
        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE)
        adContainer.addView(adView)

        // Start a request for ads
        val adRequest = ServiceLocator.instance.advertisingInfo?.build()
        adView.loadAd(adRequest)
        // Runs at the end of every non-restricted bind, so each bind starts a new page-view
        // session.
        startTracking()
    }

    /**
     * Last state reported by the AppBarStateListener; null until the first report arrives.
     */
    private var appBarState: AppBarStateListener.AppBarState? = null
    /**
     * Tracks only the play/pause toggles sent to the embedded player from onActionPlayClicked.
     */
    private var embedPlaying = false

    /**
     * Sets up the listener for the transition between the preview cover and the main cover.
     */
    fun setupExpandListener() {
        // The transition reads the source bundle from the arguments. With no bundle, the
        // transition still gets null.
        val sharedTransition = SharedElementTransition(appBar, arguments?.getBundle(SharedElementTransition.getSrcBundleKey()))
        sharedTransition.setListener(object : SharedElementTransition.TransitionListener {
            override fun onEnd() {

                // Reverses hideHeaderViews: the float header reappears, and the scroll view slides
                // in from the bottom.
                floatHeaderView.setVisibility(View.VISIBLE)
                scrollView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom))
                scrollView.setVisibility(View.VISIBLE)

            }

            override fun onStart() {
                // Brings the app bar and header above sibling views while the transition runs.
                appBar.bringToFront()
                floatHeaderView.bringToFront()
            }

            override fun onReady() {
                // For mixtapes and songs, the rectangular cover bitmap is loaded once the
                // transition is ready and replaces the thumbnail loadCover set.
                if ((entity.key.contentType === EntityKey.ContentType.Mixtape) ||
                    entity.key.contentType === EntityKey.ContentType.Song) {
                    glide.asBitmap().load(entity.coverRect).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            cover.setImageBitmap(resource)
                        }
                    })
                }

            }
        })

        // The transition runs only when userVisibleHint is true, the same condition under which the header
        // views were hidden.
        if (userVisibleHint) {
            sharedTransition.scheduleEnterAnimation()
        }
    }

    /**
     * Read by the list that holds this page; startTracking sends the value as the "list"
     * parameter.
     */
    fun getListType(): EntityList.ListType? = listType

    fun setListType(value: EntityList.ListType?) {
        listType = value
    }

    companion object {
        private const val EMPTY_STRING = ""

        private val TAG = "FragmentDetailed"

        /**
         * Argument key under which onCreateView reads the EntityKey when the item was not
         * preloaded.
         */
        private val ITEM_KEY_ARG = "item_key"

        private val LIST_CONTEXT_ARG = "list_context"

        private val LIST_TAG_ARG = "list_tag"

        private val LIST_SEARCH_ARG = "list_search"

        private val LIST_NAME_ARG = "list_name"

        fun getEmptyString(): String {
            return EMPTY_STRING
        }

        /**
         * Returns the log tag that voteOnEntity also uses in its error message.
         */
        fun getTag(): String {
            return TAG
        }

        fun getItemKeyArg(): String {
            return ITEM_KEY_ARG
        }

        fun getListContextArg(): String {
            return LIST_CONTEXT_ARG
        }

        fun getListTagArg(): String {
            return LIST_TAG_ARG
        }

        fun getListSearchArg(): String {
            return LIST_SEARCH_ARG
        }

        /** The content type ("song", "article", ...) of the list the item was opened from. */
        fun getListNameArg(): String {
            return LIST_NAME_ARG
        }
    }
}
