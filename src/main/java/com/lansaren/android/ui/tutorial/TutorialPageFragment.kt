/*
 * Shows one tutorial page. newInstance packs the image, last-page flag, title and message into the
 * fragment arguments, and onCreateView unpacks them into fields and inflates the layout.
 * onActivityCreated runs after the view exists and fills it. Only the page marked last shows the
 * continue button, which leads to login.
 */
package com.lansaren.android.ui.tutorial

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pubgskins.android.R
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.ui.widget.TypefaceTextView

class TutorialPageFragment : Fragment() {

    /**
     * These are placeholders until onCreateView reads the arguments, and that read happens before
     * onActivityCreated uses them.
     */
    private var drawableRes = 0
    private var isLast = false
    private var titleText = ""
    private var messageText = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        drawableRes = arguments!!.getInt("drawableId")
        isLast = arguments!!.getBoolean("isLast")
        // Both strings are required; a fragment built without newInstance has no arguments and
        // fails at the first !! above.
        titleText = arguments!!.getString("titleText")!!
        messageText = arguments!!.getString("messageText")!!
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val drawable = ContextCompat.getDrawable(requireContext(), drawableRes)

        view!!.findViewById<TypefaceTextView>(R.id.fragment_tutorial_tv_title).text = titleText
        view!!.findViewById<ImageView>(R.id.fragment_tutorial_iv).setImageDrawable(drawable)
        view!!.findViewById<TypefaceTextView>(R.id.fragment_tutorial_tv_message).text = messageText
        view!!.findViewById<TypefaceButton>(R.id.fragment_tutorial_btn_continue).visibility =
            if (isLast) View.VISIBLE else View.GONE

        view!!.findViewById<TypefaceButton>(R.id.fragment_tutorial_btn_continue).setOnClickListener {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            // This finishes the host activity, so Back from login does not reopen the tutorial.
            requireActivity().finish()
        }
    }

    companion object {

        fun newInstance(drawableRes: Int, isLast: Boolean,
                        titleText: String, messageText: String): TutorialPageFragment {

            val fragment =
                TutorialPageFragment()
            // The values live in the arguments Bundle rather than in constructor fields, so the
            // framework can restore them when it recreates the fragment.
            val args = Bundle()
            args.putInt("drawableId", drawableRes)
            args.putBoolean("isLast", isLast)
            args.putString("titleText", titleText)
            args.putString("messageText", messageText)
            fragment.arguments = args
            return fragment
        }
    }
}
