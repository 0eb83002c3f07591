/*
 * Drives an expandable player panel that mirrors the shared player reached through ServiceLocator.
 * Five broadcast receivers are registered in onResume and removed in onPause. The binder broadcast
 * takes a snapshot of the current media, track list and mode, then switches the layout between a
 * native track list with footer controls and a WebView embed. The other receivers update seek bar
 * progress, buffering, the play/pause icons and the selected row. Clicks go back to the player as
 * commands, and the views must be bound in onCreateView before any receiver or listener touches
 * them.
 */
package com.renlelin.app3.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.LongSparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renlelin.app3.R
import com.renlelin.app3.adapters.TrackAdapter
import com.renlelin.app3.adapters.decoration.SpacingItemDecoration
import com.renlelin.app3.adapters.decoration.DividerItemDecoration
import com.renlelin.app3.content.EmbedHelper
import com.renlelin.app3.content.EmbedProvider
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.EnumUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.fragments.model.MainActivityFragment
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack
import com.renlelin.app3.web.ActivityWebViewClient
import com.renlelin.app3.web.PageListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

/**
 * One onClick serves all eight clickable views, told apart by view id, because the fragment itself
 * is their listener.
 */
class PlayerFragment : MainActivityFragment(), View.OnClickListener {

    /**
     * Created in onViewCreated; every use goes through ?. so calls made before that are skipped.
     */
    private var adapter: TrackAdapter? = null
    private var title: String? = null
    private var artist: String? = null

    /**
     * Local toggle state: each click flips it, tints the button, and passes the new value to the
     * player.
     */
    private var shuffleEnabled = false
    private var repeatEnabled = false

    /**
     * Resolved in onCreate; the !! uses in onClick rely on onCreate having run before any click.
     */
    private var accentColor: Int? = null
    private var primaryColor: Int? = null


    /**
     * Snapshot of the player's current media, taken on each binder broadcast and null until the
     * first one; later receivers compare against it.
     */
    private var content: GreenEntityContent? = null

    private lateinit var headerPlayStop: FloatingActionButton
    private lateinit var headerCover: ImageView
    private lateinit var headerArtist: TextView
    private lateinit var headerTitle: TextView

    private lateinit var anchorDragView: FrameLayout
    private lateinit var closeIcon: AppCompatImageView

    private lateinit var playerBody: FrameLayout

    private lateinit var platformWrapper: CardView
    private lateinit var bodyCover: AppCompatImageView

    private lateinit var trackList: RecyclerView
    private lateinit var nestedScrollEmbed: NestedScrollView
    private lateinit var bodyHeaders: LinearLayoutCompat
    private lateinit var embedWebView: WebView
    private lateinit var platformImage: AppCompatImageView
    private lateinit var albumNameText: AppCompatTextView
    private lateinit var bodyLabel: AppCompatTextView
    private lateinit var bodyProgress: ContentLoadingProgressBar

    /**
     * True while no embed has been loaded since the last stop, so stopEmbed can return at once;
     * the binder receiver sets it to false after configuring the WebView.
     */
    private var embedStopped = true
    /**
     * The binder receiver copies this into previousMode before parsing the new value, and
     * refreshMode compares the two so visibility only changes on a real switch.
     */
    private var mode: ExtraKeys = ExtraKeys.NATIVE
    private lateinit var footerCard: CardView
    private lateinit var footerPlayStop: FloatingActionButton
    private lateinit var previousButton: ImageButton
    private lateinit var nextButton: ImageButton
    private lateinit var shuffleButton: ImageButton
    private lateinit var repeatButton: ImageButton
    private lateinit var seekBar: AppCompatSeekBar
    private lateinit var bufferingIndicator: ProgressBar
    private lateinit var currentTimeText: TextView
    private lateinit var durationText: TextView

    /**
     * Both mode fields start as NATIVE, so a first NATIVE broadcast changes no visibility and the
     * layout's own defaults stay in place.
     */
    private var previousMode: ExtraKeys = ExtraKeys.NATIVE
    /**
     * Replaced from the player on each binder broadcast; its size sets the initial capacity of the
     * downloaded-id array in refreshTracks.
     */
    private var tracks: List<GreenEntityTrack> = ArrayList()
    /**
     * Written to the saved state under the key "selected".
     */
    private var selectedIndex = -1

    /**
     * Converted to pixels in onViewCreated; on a screen with density 2.0 these 20 dp become 40 px
     * of item spacing.
     */
    private val spacingDp = 20


    /**
     * Play/stop toggle shared by the header and footer buttons. The player is first stopped if it
     * holds empty media or media whose key differs from this panel's content. Its state then picks
     * the action: PLAYING stops it and shows the play icon, and any other state calls resume and
     * shows the pause icon. The icons are set here directly, and stateReceiver sets them again
     * when the player announces its new state.
     */
    private fun updateTrackStates() {
        if (ServiceLocator.instance.player.currentMedia.entityId != GreenEntityContent.EMPTY) {
            if (ServiceLocator.instance.player.currentMedia.key != content?.key) {
                ServiceLocator.instance.player.stop()
            }
        } else {
            ServiceLocator.instance.player.stop()
        }
        if (ServiceLocator.instance.player.state == PlayerManager.PlayerState.PLAYING) {
            ServiceLocator.instance.player.stop()
            headerPlayStop.setImageResource(R.drawable.ic_play)
            footerPlayStop.setImageResource(R.drawable.ic_play)
        } else {
            ServiceLocator.instance.player.resume()
            headerPlayStop.setImageResource(R.drawable.ic_pause)
            footerPlayStop.setImageResource(R.drawable.ic_pause)
        }
    }

    /**
     * Reads the title of the track at the player's position off the main thread, then posts it to
     * the header on the UI thread. The position must be a valid index into content's track list; a
     * null content or list gives a null title, which blanks the text.
     */
    private fun updateTrackTitle() {
        doAsync {
            val trackTitle = content?.greenEntityTrackList?.get(ServiceLocator.instance.player.position)?.title

            uiThread {
                headerTitle.text = trackTitle
            }
        }
    }

    /**
     * Refreshes the header title, then builds the artist text off the main thread and applies
     * everything on the UI thread. The cover is loaded twice from the same URL with every Glide
     * disk cache layer on: cropped to fill the header, and fitted inside the body. Nothing is
     * applied when content's entityId is EMPTY; the binder receiver calls this only after it has
     * checked for that case.
     */
    private fun updateMetadata() {
        updateTrackTitle()
        doAsync {
            if (content?.entityId != GreenEntityContent.EMPTY) {
                val artistText = EntityUtils.buildArtistTitles(content!!)
                uiThread {
                    headerArtist.text = artistText
                    Glide.with(headerCover.context)
                            .load(content?.coverRect)
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                            .into(headerCover)
                    // Navigates only when the activity's current entity key differs, then records
                    // the key, so repeated taps on the same cover do not open the same page again.
                    headerCover.setOnClickListener {
                        if (mainActivity.entityKey != content?.key!!) {
                            FragmentNavigator.navigateToEntity(content?.key!!)
                            mainActivity.entityKey = content?.key!!
                        }
                    }
                    albumNameText.text = content?.title
                    Glide.with(bodyCover.context)
                            .load(content?.coverRect)
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside())
                            .into(bodyCover)
                }
            }
        }
    }

    /**
     * Builds a set of downloaded track ids for this album off the main thread: each id from the
     * download store is a key in a LongSparseArray whose value is true. It then hands the set and
     * then the track list to the adapter on the UI thread. content must be non-null here; only the
     * binder receiver calls this, after setting content.
     */
    private fun refreshTracks() {
        doAsync {
            val trackIds = LongSparseArray<Boolean>(tracks.size)
            for (downloadedTrack in ServiceLocator.instance.downloadStore.getAlbumTracks(content!!)) {
                trackIds.append(downloadedTrack.trackId, true)
            }
            uiThread {
                adapter?.setDownloaded(trackIds)
                adapter?.setTracks(tracks)
            }
        }
    }

    /**
     * Visibility is switched only when the mode actually changes, not on every broadcast. A switch
     * to NATIVE also stops the embed, so it does not play on under the native track.
     * NATIVE_PLAYLIST changes nothing here.
     */
    private fun refreshMode() {
        when (mode) {
            ExtraKeys.NATIVE -> {
                if (previousMode != ExtraKeys.NATIVE) {
                    stopEmbed()
                    headerTitle.visibility = View.VISIBLE
                    trackList.visibility = View.VISIBLE
                    bodyHeaders.visibility = View.VISIBLE
                    platformWrapper.visibility = View.GONE
                    nestedScrollEmbed.visibility = View.GONE
                    footerCard.visibility = View.VISIBLE
                    shuffleButton.visibility = View.VISIBLE
                    repeatButton.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    currentTimeText.visibility = View.VISIBLE
                    durationText.visibility = View.VISIBLE
                    bodyLabel.text = getString(R.string.playing_from)
                    albumNameText.visibility = View.VISIBLE
                }
            }
            ExtraKeys.NATIVE_PLAYLIST -> {
            }
            ExtraKeys.EMBED -> {
                // The icon defaults to the audiomac drawable, which SPOTIFY and AUDIOMAC keep
                // through their empty branches; platforms not listed fall to the soundcloud icon.
                var iconId = R.drawable.ic_audiomac
                when (EmbedProvider.INSTANCE.detect(content?.embed)) {
                    EmbedProvider.EmbedPlatform.YOUTUBE -> iconId = R.drawable.youtube_play
                    EmbedProvider.EmbedPlatform.SPOTIFY -> {
                    }
                    EmbedProvider.EmbedPlatform.AUDIOMAC -> {
                    }
                    EmbedProvider.EmbedPlatform.TWITTER -> iconId = R.drawable.ic_twitter
                    EmbedProvider.EmbedPlatform.INSTAGRAM -> iconId = R.drawable.instagram
                    EmbedProvider.EmbedPlatform.GETTY -> iconId = R.drawable.icon_songs_white
                    EmbedProvider.EmbedPlatform.HTML -> iconId = R.drawable.ic_audiomac
                    EmbedProvider.EmbedPlatform.SOUNDCLOUD_PLAYLIST -> throw NotImplementedError()
                    EmbedProvider.EmbedPlatform.NONE -> throw NotImplementedError()
                    else -> iconId = R.drawable.soundcloud
                }
                // Runs on every embed refresh, even when the mode is unchanged, so the previous
                // page's media ends before the binder receiver loads the next embed; the platform
                // icon is also refreshed each time because two embed items can come from different
                // platforms.
                stopEmbed()
                platformImage.setImageResource(iconId)
                if (previousMode != ExtraKeys.EMBED) {
                    headerTitle.visibility = View.GONE
                    trackList.visibility = View.GONE
                    bodyHeaders.visibility = View.GONE
                    platformWrapper.visibility = View.VISIBLE
                    nestedScrollEmbed.visibility = View.VISIBLE
                    footerCard.visibility = View.GONE
                }
                // Hidden again only by onPageFinished in the binder receiver's page listener.
                bodyProgress.show()
            }
            else -> {}
        }
    }

    /**
     * Highlights the player's current position in the list and reloads the header title; called on
     * resume and on each TrackChanged broadcast.
     */
    fun refreshSelection() {
        adapter?.setSelected(ServiceLocator.instance.player.position)
        updateTrackTitle()
    }

    /**
     * Does nothing unless an embed was loaded since the last stop. Loading about:blank ends any
     * playing media in the page. onPause pauses this WebView only; the next embed resumes it.
     */
    fun stopEmbed() {
        if (embedStopped) return
        embedWebView.removeAllViews()
        embedWebView.clearHistory()
        // Passing true also deletes the WebView's disk cache files, not just its in-memory cache.
        embedWebView.clearCache(true)
        embedWebView.loadUrl("about:blank")
        embedWebView.onPause()
        // Further calls return early until the binder receiver loads another embed.
        embedStopped = true
    }

    /**
     * Registers the five receivers, each filtered on its BroadcastAction name. Broadcasts sent
     * while paused were missed, so the play/pause icons and selection are then rebuilt from the
     * player's current state.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("${PlayerFragment::class.java.simpleName}::onResume::registerReceiver($binderReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onResume::registerReceiver($progressReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onResume::registerReceiver($trackChangedReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onResume::registerReceiver($stateReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onResume::registerReceiver($bufferReceiver)")
        ServiceLocator.instance.broadcastManager.registerReceiver(binderReceiver, IntentFilter(BroadcastAction.PlayerBinder.name))
        ServiceLocator.instance.broadcastManager.registerReceiver(progressReceiver, IntentFilter(BroadcastAction.UpdateProgress.name))
        ServiceLocator.instance.broadcastManager.registerReceiver(trackChangedReceiver, IntentFilter(BroadcastAction.TrackChanged.name))
        ServiceLocator.instance.broadcastManager.registerReceiver(stateReceiver, IntentFilter(BroadcastAction.StateChanged.name))
        ServiceLocator.instance.broadcastManager.registerReceiver(bufferReceiver, IntentFilter(BroadcastAction.StreamBufferChanged.name))
        // BUFFERING counts as playing for the icon; the buffering indicator is hidden only when
        // the player is in neither state.
        if (ServiceLocator.instance.player.state == PlayerManager.PlayerState.PLAYING || ServiceLocator.instance.player.state == PlayerManager.PlayerState.BUFFERING) {
            headerPlayStop.setImageResource(R.drawable.ic_pause)
            footerPlayStop.setImageResource(R.drawable.ic_pause)
        } else {
            headerPlayStop.setImageResource(R.drawable.ic_play)
            footerPlayStop.setImageResource(R.drawable.ic_play)
            bufferingIndicator.visibility = View.INVISIBLE
        }
        refreshSelection()
    }

    /**
     * Stores the selected index under "selected" before the base class saves the rest.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selected", selectedIndex)

        super.onSaveInstanceState(outState)
    }

    fun getPageTitle(): String? {
        return title
    }

    /**
     * Wires the adapter and the seek bar; the views it uses were bound in onCreateView, which runs
     * first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = TrackAdapter(object : TrackAdapter.OnTrackClickListener {
            override fun onTrackClick(track: GreenEntityTrack, index: Int) {
                // A row tap hands its index to the player; the highlight moves later, when the
                // TrackChanged broadcast reaches trackChangedReceiver.
                ServiceLocator.instance.player.skipTo(index)
            }
        })

        trackList.layoutManager = LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false)
        // Spacing is added before the divider decoration, so both apply to each row in that order.
        val pixelSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp.toFloat(), resources
                .displayMetrics).toInt()
        trackList.addItemDecoration(SpacingItemDecoration(pixelSpacing))
        trackList.addItemDecoration(DividerItemDecoration(mainActivity))
        trackList.adapter = adapter

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek, so updates made by progressReceiver do not loop back into
                // player.seek.
                if (fromUser) {
                    if (ServiceLocator.instance.player.state != PlayerManager.PlayerState.STOPPED) {
                        ServiceLocator.instance.player.seek(progress)
                    } else {
                        // While the player is STOPPED, a drag snaps the thumb back to 0 instead of
                        // seeking.
                        this@PlayerFragment.seekBar.progress = 0
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Attaching to a host that does not implement PlayerCallback throws a RuntimeException, so the
     * fragment only ever runs inside such an activity; the check is made on mainActivity rather
     * than on the context argument.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (mainActivity !is PlayerCallback) {
            throw RuntimeException("$context must implement FragmentPlayerCallbacks")
        }
        context as PlayerCallback
    }

    /**
     * Looks up the two colors that tint the shuffle and repeat buttons on and off; this needs the
     * activity, which onAttach has already checked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        accentColor = ContextCompat.getColor(mainActivity, R.color.colorAccent)
        primaryColor = ContextCompat.getColor(mainActivity, R.color.colorPrimaryDark)
    }

    /**
     * Inflates the layout without attaching it to the container, which is left to the fragment
     * manager, and binds every lateinit view. Any access to one of these fields before this runs
     * throws UninitializedPropertyAccessException, so receivers and listeners may only act after
     * it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.player, container, false)

        anchorDragView = view.findViewById(R.id.anchor_drag_view)
        closeIcon = view.findViewById(R.id.close_icon)

        headerPlayStop = view.findViewById(R.id.player_header_action_play_stop)
        bufferingIndicator = view.findViewById(R.id.buffering_indicator)
        headerCover = view.findViewById(R.id.player_header_image_cover)
        headerArtist = view.findViewById(R.id.player_header_text_music_artist)
        headerTitle = view.findViewById(R.id.player_header_text_music_title)

        playerBody = view.findViewById(R.id.player_body)
        bodyCover = view.findViewById(R.id.player_body_image_cover)
        platformWrapper = view.findViewById(R.id.player_body_platform_wrapper)

        trackList = view.findViewById(R.id.player_body_list_tracks)
        nestedScrollEmbed = view.findViewById(R.id.player_body_nested_scroll_embed)
        bodyHeaders = view.findViewById(R.id.player_body_headers)
        embedWebView = view.findViewById(R.id.player_body_embed)
        platformImage = view.findViewById(R.id.player_body_image_platform)
        albumNameText = view.findViewById(R.id.player_body_text_album_name)
        bodyLabel = view.findViewById(R.id.player_body_label)
        bodyProgress = view.findViewById(R.id.player_body_progress)

        footerCard = view.findViewById(R.id.player_footer)
        footerPlayStop = view.findViewById(R.id.player_footer_action_play_stop)
        previousButton = view.findViewById(R.id.button_previous)
        nextButton = view.findViewById(R.id.button_next)
        shuffleButton = view.findViewById(R.id.button_shuffle)
        repeatButton = view.findViewById(R.id.button_repeat)
        seekBar = view.findViewById(R.id.player_seekbar_time)
        currentTimeText = view.findViewById(R.id.text_footer_time_current)
        durationText = view.findViewById(R.id.text_footer_time_duration)

        // Passes both scrolling containers to the activity's attachNestedScrollableView.
        mainActivity.attachNestedScrollableView(trackList)
        mainActivity.attachNestedScrollableView(nestedScrollEmbed)

        // The fragment handles clicks for all eight views; onClick routes them by id.
        anchorDragView.setOnClickListener(this)
        headerPlayStop.setOnClickListener(this)
        closeIcon.setOnClickListener(this)
        footerPlayStop.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        previousButton.setOnClickListener(this)
        repeatButton.setOnClickListener(this)
        shuffleButton.setOnClickListener(this)

        // Scrollbars are drawn over the content at the view's edge instead of taking layout space.
        embedWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Unregisters the same five receiver instances registered in onResume, so no broadcast reaches
     * the views while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("${PlayerFragment::class.java.simpleName}::onPause::unregisterReceiver($binderReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onPause::unregisterReceiver($progressReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onPause::unregisterReceiver($trackChangedReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onPause::unregisterReceiver($stateReceiver)")
        Timber.d("${PlayerFragment::class.java.simpleName}::onPause::unregisterReceiver($bufferReceiver)")

        ServiceLocator.instance.broadcastManager.unregisterReceiver(binderReceiver)
        ServiceLocator.instance.broadcastManager.unregisterReceiver(progressReceiver)
        ServiceLocator.instance.broadcastManager.unregisterReceiver(trackChangedReceiver)
        ServiceLocator.instance.broadcastManager.unregisterReceiver(stateReceiver)
        ServiceLocator.instance.broadcastManager.unregisterReceiver(bufferReceiver)
    }

    /**
     * Routes each click by view id. The drag anchor flips between COLLAPSED and EXPANDED and
     * leaves other display states unchanged. Close hides the panel before resetting the player.
     * Both play/stop buttons share updateTrackStates.
     */
    override fun onClick(clickedView: View) {
        when (clickedView.id) {
            R.id.anchor_drag_view -> {
                when (ServiceLocator.instance.player.display) {
                    PlayerManager.DisplayMode.COLLAPSED -> ServiceLocator.instance.player.setDisplay(PlayerManager.DisplayMode.EXPANDED)
                    PlayerManager.DisplayMode.EXPANDED -> ServiceLocator.instance.player.setDisplay(PlayerManager.DisplayMode.COLLAPSED)
                    else -> {}
                }
            }
            R.id.button_repeat -> {
                // The accent color marks the option as on and the primary color as off; the player
                // then gets the same value.
                repeatEnabled = !repeatEnabled
                if (repeatEnabled) {
                    repeatButton.setColorFilter(accentColor!!)
                } else {
                    repeatButton.setColorFilter(primaryColor!!)
                }
                ServiceLocator.instance.player.setRepeat(repeatEnabled)
            }
            R.id.button_shuffle -> {
                shuffleEnabled = !shuffleEnabled
                if (shuffleEnabled) {
                    shuffleButton.setColorFilter(accentColor!!)
                } else {
                    shuffleButton.setColorFilter(primaryColor!!)
                }
                ServiceLocator.instance.player.setShuffle(shuffleEnabled)
            }
            R.id.close_icon -> {
                ServiceLocator.instance.player.setDisplay(PlayerManager.DisplayMode.HIDDEN)
                ServiceLocator.instance.player.reset()
            }
            R.id.button_next -> ServiceLocator.instance.player.next()
            R.id.button_previous -> ServiceLocator.instance.player.previous()
            R.id.player_header_action_play_stop -> updateTrackStates()
            R.id.player_footer_action_play_stop -> updateTrackStates()
        }
    }

    /**
     * Has no members; onAttach requires the host activity to implement it.
     */
    interface PlayerCallback {

    }

    /**
     * Kept in a field so the same instance is both registered and unregistered.
     */
    private val binderReceiver = BinderReceiver()

    /**
     * Main entry for media changes. It shifts the mode, parses the new one from the intent and
     * takes snapshots of the media and track list. It switches the layout and loads metadata, then
     * does the work for that mode: loading an embed, reloading native tracks, or marking the
     * adapter download-only.
     */
    private inner class BinderReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            previousMode = mode
            mode = EnumUtils.parser(ExtraKeys::class.java).parse(intent!!)
            content = ServiceLocator.instance.player.currentMedia
            tracks = ServiceLocator.instance.player.trackList
            artist = ServiceLocator.instance.player.currentMedia.title

            // Stops before any view changes, but mode and previousMode have already shifted, so
            // the next broadcast compares against this one.
            if (content!!.entityId == GreenEntityContent.EMPTY) {
                return
            }
            refreshMode()
            updateMetadata()
            when (mode) {
                ExtraKeys.EMBED -> {
                    // The URL comes from content's own embed, or else from the first video's
                    // embed; with neither, the handler returns here.
                    val url = content!!.embed ?: content!!.greenEntityVideoList?.getOrNull(0)?.embed ?: return
                    // Items flagged by EntityUtils as having embedded media, or as SoundCloud
                    // items, stop here, after refreshMode has already switched to the embed
                    // layout.
                    if (EntityUtils.hasEmbeddedMedia(content!!)) {
                        return
                    }
                    if (EntityUtils.isSoundCloudItem(content!!)) {
                        return
                    }
                    var embedCode: String? = null
                    if (url != null) {
                        embedCode = EmbedProvider.INSTANCE.embedHtml(url)
                    }
                    // When a non-empty video list exists, the HTML built from the first video's
                    // embed replaces the HTML built from url; with an embed X and a first video Y,
                    // the page is built from Y.
                    if (content!!.greenEntityVideoList != null) {
                        if (content!!.greenEntityVideoList.size > 0) {
                            embedCode = EmbedProvider.INSTANCE.embedHtml(content!!.greenEntityVideoList[0].embed)
                        }
                    }
                    // Stops if the provider produced no embed code.
                    if (null == embedCode) return
                    // Raw embed markup is wrapped so the web view gets a fixed height
                    if (!URLUtil.isHttpUrl(embedCode) && !URLUtil.isHttpsUrl(embedCode)) {
                        // A code that is itself an http or https URL skips this wrapping and is
                        // passed on as it is.
                        embedCode = "<div style='min-height:150px; height:150px; width:100%;'>" + embedCode +
                                "</div>"
                    }
                    // Undoes the onPause from stopEmbed before new content is loaded.
                    embedWebView.onResume()
                    // URL changes inside the embed are handed to FragmentNavigator.openBrowser, so
                    // links followed from the page open outside this panel.
                    EmbedHelper.instance.configureWebView(mainActivity, embedWebView, embedCode, true, object : ActivityWebViewClient.UrlChangeListener {
                        override fun onUrlChanged(url: String) {
                            FragmentNavigator.openBrowser(url)
                        }
                    }, object : PageListener {
                        override fun onTitleChanged(view: WebView, title: String) {
                            Toast.makeText(context, "Title \n" + title, Toast.LENGTH_SHORT).show()
                        }

                        override fun onPageFinished(view: WebView, url: String) {
                            // This hides the spinner that refreshMode showed for the embed.
                            bodyProgress.hide()
                            Toast.makeText(context, "onPageFinishedHandler \n$url", Toast.LENGTH_SHORT).show()
                        }
                    })

                    // Marks an embed as loaded, so the next stopEmbed tears it down.
                    embedStopped = false
                }
                // Native mode reloads the list with download marks; playlist mode only calls
                // setDownloadOnly(true) on the adapter.
                ExtraKeys.NATIVE -> refreshTracks()
                ExtraKeys.NATIVE_PLAYLIST -> adapter?.setDownloadOnly(true)
                else -> {}
            }
        }
    }

    /**
     * Updates the seek bar and time labels only when the panel's content and the player's media
     * both exist, the player's media is not EMPTY, and both keys are non-null and equal, so
     * progress from another item never moves this panel.
     */
    private val progressReceiver = object : BroadcastReceiver() {
        private var tickCount = 0

        override fun onReceive(context: Context, intent: Intent) {
            val media = content
            if (media != null) {
                if (ServiceLocator.instance.player.currentMedia.entityId != GreenEntityContent.EMPTY) {
                    if (media.key != null && ServiceLocator.instance.player.currentMedia.key != null) {
                        if (media.key == ServiceLocator.instance.player.currentMedia.key) {
                            // The max is set before the progress because SeekBar clamps progress
                            // to the current max; the reverse order could cut a new position down
                            // to the previous track's length.
                            seekBar.max = ServiceLocator.instance.player.duration
                            seekBar.progress = ServiceLocator.instance.player.progress
                            tickCount++
                            currentTimeText.text = EntityUtils.formatDuration(ServiceLocator.instance.player.progress)
                            durationText.text = EntityUtils.formatDuration(ServiceLocator.instance.player.duration)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each track change moves the list highlight and the header title to the player's new
     * position.
     */
    private val trackChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshSelection()
        }
    }

    /**
     * Sets the icons from the player's current state, not from the intent. BUFFERING only shows
     * the indicator and leaves the icons as they were. Every state other than PLAYING and
     * BUFFERING shows the play icon and hides the indicator.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (ServiceLocator.instance.player.state) {
                PlayerManager.PlayerState.PLAYING -> {
                    headerPlayStop.setImageResource(R.drawable.ic_pause)
                    footerPlayStop.setImageResource(R.drawable.ic_pause)
                    bufferingIndicator.visibility = View.INVISIBLE
                }
                PlayerManager.PlayerState.BUFFERING -> {
                    bufferingIndicator.visibility = View.VISIBLE
                }
                else -> {
                    headerPlayStop.setImageResource(R.drawable.ic_play)
                    footerPlayStop.setImageResource(R.drawable.ic_play)
                    bufferingIndicator.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Reads the file length and bytes read from the intent extras as Ints off the main thread,
     * then sets the seek bar's secondary progress on the UI thread.
     */
    private val bufferReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            doAsync {
                val len = intent.getExtras()?.get("file-length") as Int
                val total = intent.getExtras()?.get("total-bytes-read") as Int
                Timber.d("fileLength = $len|| totalBytesRead = $total")

                // With duration 200000, 500000 bytes read and a length of 999999, the ratio is
                // 500000 / 1000000 = 0.5, giving 100000. The +1 keeps the divisor non-zero when
                // the length is 0.
                uiThread {
                    // Secondary progress follows the share of the stream already buffered
                    seekBar.secondaryProgress = (ServiceLocator.instance.player.duration *
                            (total.toDouble() / (len.toDouble() + 1.0))).toInt()
                }
            }
        }
    }
}
