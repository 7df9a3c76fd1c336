/*
 * Welcome page of the tutorial: once the view exists, it styles the app-name title and the
 * win-skins subtitle with TextStyler. Styling happens only when GameType has a constant named pubg
 * in any letter case; otherwise both texts keep their layout values.
 */
package com.lansaren.android.ui.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.GameType
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.TextStyler

class WelcomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_tutorial_welcome, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val textStyler = TextStyler()

        val tvTitle = view!!.findViewById<TypefaceTextView>(R.id.tutorial_welcome_tv_title)
        tvTitle.text.apply {
            // Inside apply, this is the title's current text. It is reused when it is already a
            // SpannableString; otherwise the uppercase app name resource is wrapped.
            val appName = (this as? SpannableString)
                ?: SpannableString(getString(R.string.app_name_uppercase))
            val color = ContextCompat.getColor(requireContext(), R.color.color_tutorial_fragment_title)
            GameType.values().find { it.name.equals("pubg", ignoreCase = true) }
                ?.let { gameType ->
                    // The split point between the colored and the bold part of the title depends on the game
                    when (gameType) {
                        GameType.PUBG -> {
                            // The split index is length - 2: for a 6-character name, index 4
                            // separates the first four characters from the last two.
                            tvTitle.text = textStyler.colorPrefixBoldRest(appName.length - 2, appName, color)
                        }
                        GameType.CSGO -> {
                            tvTitle.text = textStyler.colorPrefixBoldRest(appName.length / 2, appName, color)
                        }
                        else -> return@let
                    }
                    // startIndex is the first space and endIndex the next one, so the range covers
                    // the second word with its leading space: in "a bc d" they are 1 and 4. With
                    // no space both are -1; with one space, endIndex is -1.
                    val startIndex = getString(R.string.text_win_skins).indexOf(" ")
                    val endIndex = getString(R.string.text_win_skins).indexOf(" ", startIndex + 1, ignoreCase = true)
                    view!!.findViewById<TypefaceTextView>(R.id.tutorial_welcome_subtitle)
                        .apply { text = textStyler.boldRange(getString(R.string.text_win_skins), startIndex, endIndex) }
                }
        }
    }
}
