/*
 * A TextInputLayout that reads the same validation attributes and checks its child EditText
 * against them. validate trims the text and applies the required, minimum length, maximum length
 * and pattern checks in that order. It stops at the first failure and stores that check's message
 * in pendingErrorMessage. showError displays the message and turns the text red, while a passing
 * check calls clearError, which drops the message and, only if an error was showing, hides it and
 * turns the text black. getErrorMessage hands the last failure message to the caller once, and
 * here the message belongs to each instance.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.design.widget.TextInputLayout
import android.util.AttributeSet
import android.widget.TextView
import com.pubgskins.android.R
import org.jetbrains.anko.textColor
import java.util.regex.Pattern

class ValidateTextInputLayout : TextInputLayout, TypefaceSupport {

    private val unsetValue = -1
    private var required = false
    private val defaultMessage = "Field is invalid"
    private var requiredMessage: String? = null
    private var minLength: Int = 0
    private var minLengthMessage: String? = null
    private var maxLength: Int = 0
    private var maxLengthMessage: String? = null
    private var definedPattern: Pattern? = null
    private val emailPattern = "^[-\\w.]+[\\+]?[A-z0-9]*@([A-z0-9][-A-z0-9]*\\.)+[A-z]{2,4}$"
    private val passwordPattern = "^([0-9]*)([a-zA-Z]*).{8,}$"
    private val namePattern = "^([0-9]*)([a-zA-Z]*).{2,40}$"
    private val phonePattern = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$"
    private var definedPatternMessage: String? = null
    private var errorTypefaceId: Int = 0
    /**
     * Set by validate on failure and read by showError; cleared by clearError and by
     * getErrorMessage.
     */
    private var pendingErrorMessage: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ValidateTextInputLayout)

        required = array.getBoolean(R.styleable.ValidateTextInputLayout_inputRequired, false)
        requiredMessage = array.getString(R.styleable.ValidateTextInputLayout_inputRequiredMessage) ?: defaultMessage

        // Left at -1 when the attribute is absent, which turns the length check off in validate.
        minLength = array.getInt(R.styleable.ValidateTextInputLayout_inputMinLength, unsetValue)
        minLengthMessage = array.getString(R.styleable.ValidateTextInputLayout_inputMinLengthMessage) ?: defaultMessage

        maxLength = array.getInt(R.styleable.ValidateTextInputLayout_inputMaxLength, unsetValue)
        maxLengthMessage = array.getString(R.styleable.ValidateTextInputLayout_inputMaxLengthMessage) ?: defaultMessage

        val typeInt = array.getInt(R.styleable.ValidateTextInputLayout_inputValidation, unsetValue)
        if (typeInt != unsetValue) {
            if(typeInt == 0){
                definedPattern = Pattern.compile(emailPattern)
            }
            if(typeInt == 1){
                definedPattern = Pattern.compile(passwordPattern)
            }
            if(typeInt == 2){
                definedPattern = Pattern.compile(namePattern)
            }
            if(typeInt == 3){
                definedPattern = Pattern.compile(phonePattern)
            }
        }
        definedPatternMessage = array.getString(R.styleable.ValidateTextInputLayout_inputValidationMessage) ?: defaultMessage

        errorTypefaceId = array.getInt(R.styleable.ValidateTextInputLayout_inputErrorTypeface, unsetValue)
        if (errorTypefaceId != unsetValue) {
            typeface = loadTypeface(context, errorTypefaceId)
        }

        array.recycle()
    }

    /**
     * Runs after super, so the error view already exists when enabling. Any exception from the
     * reflective lookup is only printed, and the error text then keeps its default typeface.
     */
    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)

        if (enabled) {
            try {
                // Error view of TextInputLayout, reached by reflection to apply the error typeface
                val field = TextInputLayout::class.java.getDeclaredField("b")
                field.isAccessible = true
                var textView = field.get(this) as TextView?
                if (textView != null) {
                    textView.typeface = loadTypeface(context, errorTypefaceId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns false when there is no EditText, and true for a hidden layout without running any
     * check. Otherwise the first failing check wins: with minLength 3, the text "  ab " trims to
     * "ab", length 2, and gets minLengthMessage.
     */
    fun validate(): Boolean {
        if (editText == null) {
            return false
        }

        var text = editText?.text.toString()
        text = text.trim()
        val length = text.length

        // isShown is false if this view or any ancestor is not visible, so hidden fields never
        // block a form.
        if (!isShown) {
            return true
        }

        if (required && text.isEmpty()) {
            pendingErrorMessage = requiredMessage
        } else if (minLength != unsetValue && length < minLength) {
            pendingErrorMessage = minLengthMessage
        } else if (maxLength != unsetValue && length > maxLength) {
            pendingErrorMessage = maxLengthMessage
        } else if (definedPattern != null && !text.isEmpty()) {
            if (definedPattern == null) {
                clearError()
                return true
            }
            val matcher = definedPattern!!.matcher(text)
            // find is enough because every preset pattern is anchored with ^ and $, so a match
            // covers the whole text.
            if (matcher == null || matcher.find()) {
                clearError()
                return true
            }
            pendingErrorMessage = definedPatternMessage
        } else {
            clearError()
            return true
        }

        showError()
        return false
    }

    /**
     * Shows whatever pendingErrorMessage holds; validate calls this right after storing a failure
     * message.
     */
    fun showError() {
        setErrorEnabled(true)
        error = pendingErrorMessage
        editText?.textColor = Color.RED
    }

    fun clearError() {
        // A passed validation leaves no message for getErrorMessage.
        pendingErrorMessage = null
        // Nothing else changes unless an error is showing. The text colour goes back to black
        // only in that case.
        if (error != null) {
            setErrorEnabled(false)
            error = null
            editText?.textColor = Color.BLACK
        }
    }

    fun setRequired(required: Boolean) {
        this.required = required
    }

    /**
     * Hands out the last failure message once; later calls return null until validate fails again.
     */
    fun getErrorMessage(): String? {
        val errorMessage = pendingErrorMessage
        pendingErrorMessage = null
        return errorMessage
    }

    companion object
}
