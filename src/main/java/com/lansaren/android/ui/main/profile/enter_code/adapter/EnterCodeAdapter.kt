/*
 * Renders each EnterCodeModel row in a mixed RecyclerView list and reports a referral code typed
 * by the user. isForViewType picks the positions this delegate owns, onCreateViewHolder inflates
 * the row layout, and onBindViewHolder casts and binds it. Binding fills a description from an
 * HTML string resource and shows or hides the user-codes label from the model. It also wires the
 * send button to hide the keyboard and pass the trimmed text to the constructor's callback.
 */
package com.lansaren.android.ui.main.profile.enter_code.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.pubgskins.android.R
import com.lansaren.android.model.enter_code.EnterCodeModel
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.TextStyler
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_enter_code.view.*
import org.jetbrains.anko.onClick

class EnterCodeAdapter(
        val context: Context,
        val enterCodeCallback: (String) -> Unit
                              ) : AdapterDelegate<ArrayList<Any>> {

    /**
     * One styler for the whole adapter, reached from every holder through the inner class.
     */
    private val textFormatter = TextStyler()

    override fun isForViewType(list: ArrayList<Any>, position: Int): Boolean {
        return list[position] is EnterCodeModel
    }

    override fun onCreateViewHolder(parent: ViewGroup) = createViewHolder(parent)

    private fun createViewHolder(parent: ViewGroup): EnterCodeViewHolder =
            EnterCodeViewHolder(parent.inflate(R.layout.list_item_enter_code))

    /**
     * The casts rely on isForViewType having matched this position. Any other item type here throws
     * ClassCastException.
     */
    override fun onBindViewHolder(list: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as EnterCodeViewHolder)
                .bind(list[position] as EnterCodeModel)
    }

    inner class EnterCodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Runs on every rebind of a recycled row, so text, label visibility and the click listener
         * are set again each time.
         */
        fun bind(enterCodeModel: EnterCodeModel) = with(itemView) {
            enter_code_tv_info.text =
                    textFormatter.fromHtml(this@EnterCodeAdapter.context.getString(R.string.enter_referral_code_description))

            enter_code_tv_user_codes_label.visibility =
                    if (enterCodeModel.showLabel) View.VISIBLE else View.GONE

            enter_code_btn_send.onClick {
                hideKeyboard()
                // Leading and trailing whitespace is dropped, so "  AB12 " is sent as "AB12"; an
                // empty field still reaches the callback as "".
                val code = enter_code_et_code.text.toString().trim()
                enterCodeCallback(code)
            }
        }

        private fun hideKeyboard() {
            // Uses the holder view's context to get the input method service, and the edit text's
            // window token to hide the keyboard.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(itemView.enter_code_et_code?.windowToken, 0)
        }
    }
}
