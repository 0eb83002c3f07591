/*
 * Lets the user rate an entity on a five-step scale, posts the vote to the site's rating endpoint
 * and announces the new average to the rest of the app. onCreate reads the entity from the
 * fragment arguments and applies a transparent theme. onCreateDialog and onViewCreated shape the
 * window and clear the sheet's background, and onCreateView wires each rating button to onClick. A
 * click becomes a vote from 4 down to 0 and goes to submitVote, which checks the stored session,
 * sends the request and closes the sheet. The response handler writes the returned counts into the
 * entity and then calls broadcastRating.
 */
package com.renlelin.app3.widgets

import android.app.Dialog
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.renlelin.app3.AppConfig
import com.renlelin.app3.R
import com.renlelin.app3.activities.MainActivity
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.signin.AuthManager
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.android.volley.Response
import timber.log.Timber
import org.json.JSONObject

class RateActionBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    private var activity: MainActivity? = null
    private var entity: GreenEntityContent? = null
    private var veryHotButton: TextView? = null
    private var hotButton: TextView? = null
    private var mehButton: TextView? = null
    private var notFeelingItButton: TextView? = null
    private var makeItStopButton: TextView? = null

    companion object {
        val tag: String
            get() = "ModalBottomSheetActionRate"
        /**
         * Callers put the GreenEntityContent under this key in the fragment arguments, and
         * onCreate reads it back with getSerializable.
         */
        val entityKey: String
            get() = ARG_ENTITY
        /**
         * These are the values sent as the "vote" parameter, from very hot (4) down to make it
         * stop (0).
         */
        private val RATE_VERY_HOT = 4
        private val RATE_HOT = 3
        private val RATE_MEH = 2
        private val RATE_NOT_FEELING_IT = 1
        private val RATE_MAKE_IT_STOP = 0
        private val ARG_ENTITY = "entity"
    }

    /**
     * Runs once the dialog is shown, so the window fills the full height while its width follows
     * the content.
     */
    private class DialogShowListener(private val dialog: Dialog) : DialogInterface.OnShowListener {

        override fun onShow(di: DialogInterface) {
            val width = WindowManager.LayoutParams.WRAP_CONTENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
        }
    }

    private fun submitVote(vote: Int) {
        // With no stored session, the login screen opens instead and the sheet stays open.
        if (!EntityUtils.hasStoredSession()) {
            FragmentNavigator.showFragment(FragmentMainContent.FragmentType.LOGIN, null)
            return
        }
        val session = ServiceLocator.instance.daoMnemonicSession
        val settingsDao = session.settingsDao
        val uidSetting = settingsDao?.load(AuthManager.keys.idKey)
        val apiHashSetting = settingsDao?.load(AuthManager.keys.tokenKey)
        // If either the user id setting or the token setting is missing, nothing is sent and the
        // sheet stays open.
        if (apiHashSetting != null && uidSetting != null) {
            val url = "https://" + AppConfig.INSTANCE.siteHost + "/" + AppConfig.INSTANCE.ratePath + "/?json"
            // A null entity turns eid and etype into the text "null", because toString is called
            // on the nullable result.
            val paramMap = hashMapOf<String, String>(
                    Pair("uid", uidSetting.iValue.toString()),
                    Pair("api_hash", apiHashSetting.sValue),
                    Pair("field_name", "rate_user_rating"),
                    Pair("eid", entity?.id.toString()),
                    Pair("etype", entity?.type.toString()),
                    Pair("vote", vote.toString()))
            val request = ServiceLocator.instance.communicator.createRequest()
            request.setUrl(url)
            request.setParams(paramMap)
            request.setListener(object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    val gson = Gson()
                    val type = object : TypeToken<HashMap<*, *>>() { }
                    // Gson reads untyped JSON numbers as Double, so a vote count arrives as a
                    // value such as 12.0.
                    val responseMap = gson.fromJson<HashMap<*, *>>(response.toString(), type.type)
                    if (responseMap.containsKey("rate")) {
                        try {
                            val rate = responseMap["rate"] as LinkedTreeMap<*, *>
                            entity?.rateUserRatingAvg = rate["average"].toString().toFloat()
                            // Converting through Float first turns a string such as "12.0" into
                            // 12; calling toInt on the string directly would reject the decimal
                            // point.
                            entity?.rateUserRatingVote0 = rate["votes0"].toString().toFloat().toInt()
                            entity?.rateUserRatingVote1 = rate["votes1"].toString().toFloat().toInt()
                            entity?.rateUserRatingVotes = rate["votes"].toString().toFloat().toInt()
                            broadcastRating(rate)
                        } catch (e: NumberFormatException) {
                            Timber.e(e, "${RateActionBottomSheet.tag} Error parsing response")
                        }
                    }
                }
            })
            request.send()
            // Runs right after send, so the sheet closes without waiting for the response; the
            // handler still updates the entity when the response arrives.
            dialog?.dismiss()
        }
    }

    /**
     * Receivers match on the entity key and get the average as a whole percentage: an average of
     * 0.734 becomes 73.4, is truncated to 73 and is sent as "73%".
     */
    private fun broadcastRating(rate: LinkedTreeMap<*, *>) {
        val intent = Intent(BroadcastAction.ContentRated.name)
        intent.putExtra("entity-key", entity?.key)
        intent.putExtra("average-rating", (rate["average"].toString().toFloat() * 100).toInt().toString() + "%")
        ServiceLocator.instance.broadcastManager.sendBroadcast(intent)
    }

    /**
     * Clears the background of the sheet's parent container so the transparent theme shows
     * through.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(DialogShowListener(dialog))
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws if the host is not a MainActivity.
        activity = context as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, entity stays null, and submitVote then sends its id and type
        // as "null".
        entity = arguments?.getSerializable(ARG_ENTITY) as GreenEntityContent?
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    /**
     * inflate custom layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without a parent, and the bottom sheet dialog places the returned
        // view itself.
        val contentView = View.inflate(context, R.layout.bottom_sheet_action_rate, null)
        veryHotButton = contentView.findViewById(R.id.button_rate_very_hottttt)
        hotButton = contentView.findViewById(R.id.button_rate_hottttt)
        mehButton = contentView.findViewById(R.id.button_rate_meh)
        notFeelingItButton = contentView.findViewById(R.id.button_rate_not_feeling_it)
        makeItStopButton = contentView.findViewById(R.id.button_rate_make_it_stop)
        veryHotButton?.setOnClickListener(this)
        hotButton?.setOnClickListener(this)
        mehButton?.setOnClickListener(this)
        notFeelingItButton?.setOnClickListener(this)
        makeItStopButton?.setOnClickListener(this)
        return contentView
    }

    /**
     * A click on any other view does nothing and leaves the sheet open.
     */
    override fun onClick(view: View) {
        when {
            view == veryHotButton -> submitVote(RATE_VERY_HOT)
            view == hotButton -> submitVote(RATE_HOT)
            view == mehButton -> submitVote(RATE_MEH)
            view == notFeelingItButton -> submitVote(RATE_NOT_FEELING_IT)
            view == makeItStopButton -> submitVote(RATE_MAKE_IT_STOP)
        }
    }
}
