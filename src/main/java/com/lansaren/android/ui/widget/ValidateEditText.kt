/*
 * An EditText that reads validation settings from its XML attributes and keeps them in public
 * fields for other code to use: a required flag, minimum and maximum lengths, one of four preset
 * patterns, a message for each, and an error typeface. It does not check its own text. Its error
 * message sits in a companion property shared by every instance, and reading that property clears
 * it, so each message is handed out once.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import com.pubgskins.android.R
import java.util.regex.Pattern

class ValidateEditText : EditText, TypefaceSupport {

    /**
     * Stored for absent integer attributes; a length limit left at -1 means no limit was given.
     */
    private val unsetValue = -1
    var mIsRequired = false
    val DEFAULT_MESSAGE = "Field is invalid"
    var mIsRequiredMessage: String? = null
    var mMinLength: Int = 0
    var mMinLengthMessage: String? = null
    var mMaxLength: Int = 0
    var mMaxLengthMessage: String? = null
    var mDefinedPattern: Pattern? = null
    private val emailPattern = "^[-\\w.]+[+]?[A-z0-9]*@([A-z0-9][-A-z0-9]*\\.)+[A-z]{2,4}\$"
    /**
     * Both leading groups can match nothing, so any text of eight or more characters matches.
     */
    private val passwordPattern = "^([0-9]*)([a-zA-Z]*).{8,}\$"
    private val namePattern = "^([0-9]*)([a-zA-Z]*).{2,40}\$"
    /**
     * Ten digits grouped 3-3-4, with optional parentheses around the first group and an optional
     * dash or space after each of the first two groups, as in (555) 123-4567.
     */
    private val phonePattern = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})\$"
    var mDefinedPatternMessage: String? = null
    var errorTypefaceId: Int = 0

    companion object {
        // Reading the message clears it
        var pendingErrorMessage: String? = null
            get() {
                val message = field
                field = null
                return message
            }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ValidateEditText)

        mIsRequired = array.getBoolean(R.styleable.ValidateEditText_inputRequired, false)
        // Each message falls back to DEFAULT_MESSAGE, so none is null after XML construction.
        mIsRequiredMessage = array.getString(R.styleable.ValidateEditText_inputRequiredMessage) ?: DEFAULT_MESSAGE
        mMinLength = array.getInt(R.styleable.ValidateEditText_inputMinLength, unsetValue)
        mMinLengthMessage = array.getString(R.styleable.ValidateEditText_inputMinLengthMessage) ?: DEFAULT_MESSAGE
        mMaxLength = array.getInt(R.styleable.ValidateEditText_inputMaxLength, unsetValue)
        mMaxLengthMessage = array.getString(R.styleable.ValidateEditText_inputMaxLengthMessage) ?: DEFAULT_MESSAGE

        // 0 selects email, 1 password, 2 name and 3 phone; any other value leaves mDefinedPattern
        // null.
        val typeInt = array.getInt(R.styleable.ValidateEditText_inputValidation, unsetValue)
        if (typeInt != unsetValue) {
            if (typeInt == 0) {
                mDefinedPattern = Pattern.compile(emailPattern)
            }
            if (typeInt == 1) {
                mDefinedPattern = Pattern.compile(passwordPattern)
            }
            if (typeInt == 2) {
                mDefinedPattern = Pattern.compile(namePattern)
            }
            if (typeInt == 3) {
                mDefinedPattern = Pattern.compile(phonePattern)
            }
        }
        mDefinedPatternMessage = array.getString(R.styleable.ValidateEditText_inputValidationMessage) ?: DEFAULT_MESSAGE

        errorTypefaceId = array.getInt(R.styleable.ValidateEditText_inputErrorTypeface, unsetValue)
        if (errorTypefaceId != unsetValue) {
            typeface = loadTypeface(context, errorTypefaceId)
        }

        // The TypedArray is returned for reuse once every value is read and must not be used
        // afterwards.
        array.recycle()
    }

    fun setRequired(required: Boolean) {
        mIsRequired = required
    }

    /**
     * Returns the shared message at most once; a second call gets null until the message is set
     * again.
     */
    fun getErrorMessage(): String? {
        val errorMessage = pendingErrorMessage
        pendingErrorMessage = null
        return errorMessage
    }
}
