/*
 * Draws one dot per page of an attached ViewPager, in a row or a column, and marks the selected
 * page with a larger ring and a filled dot. The constructor reads the style attributes once.
 * setViewPager needs a pager that already has an adapter, and it registers this view as the
 * pager's page listener. From then on onPageSelected moves the highlight and forwards each pager
 * event to an optional listener. The page count is read from the adapter only during measuring,
 * and onDraw depends on it. The highlighted position survives state saving through SavedState.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.pubgskins.android.R

class CirclePageIndicator @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet,
                                                    defStyle: Int = 0) : View(context, attrs, defStyle), ViewPager.OnPageChangeListener {

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ringPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Read once from indicatorCentered, default false; when true, the dot row is centred along the
     * long axis.
     */
    private val centered: Boolean
    /**
     * Backing field for orientationHorizontal; the constructor writes it directly from
     * android:orientation and skips the setter's check.
     */
    private var orientation: Int = 0
    /**
     * Dot radius in pixels, default 0; the ring around the selected dot is 5/3 of it.
     */
    private var radius: Float = 0.toFloat()
    private val spacing: Int
    /**
     * Default true; when true, the highlight follows selectedPage instead of currentItem.
     */
    private val snapToPage: Boolean
    private var viewPager: ViewPager? = null
    /**
     * Set through setOnPageChangeListener, because the indicator itself takes the pager's only
     * listener slot.
     */
    private var pageListener: ViewPager.OnPageChangeListener? = null
    /**
     * Changed by setCurrentItem, page selection and restore.
     */
    private var currentItem: Int = 0
    /**
     * Changed only by page selection, setViewPager and restore, so setCurrentItem alone does not
     * move a snapped highlight.
     */
    private var selectedPage: Int = 0
    /**
     * Written only in measureWidth, from the adapter's count or 5 in the layout editor.
     */
    private var pageCount: Int = 0
    /**
     * Accepts only the two LinearLayout constants and throws otherwise; a valid change requests
     * layout, because onMeasure swaps the axes by orientation.
     */
    private var orientationHorizontal: Int
        get() = orientation
        set(value) {
            when (value) {
                LinearLayout.HORIZONTAL, LinearLayout.VERTICAL -> {
                    orientation = value
                    requestLayout()
                }
                else -> throw IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.")
            }
        }
    /**
     * Setting the radius only redraws, so the size that onMeasure computed from the old radius
     * stays in place.
     */
    private var radiusF: Float
        get() = radius
        set(value) {
            radius = value
            invalidate()
        }

    init {
        val defaultPageColor = ContextCompat.getColor(context, android.R.color.white)
        // Partially transparent white, the default for both the selected dot and its ring.
        val defaultFillColor = Color.parseColor("#88FFFFFF")
        val defaultStrokeColor = ContextCompat.getColor(context, android.R.color.transparent)
        // The TypedArray is recycled at the end of this block, after every attribute has been
        // read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0)
        centered = array.getBoolean(R.styleable.CirclePageIndicator_indicatorCentered, false)
        orientation = array.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL)

        fillPaint.style = Paint.Style.FILL
        fillPaint.color = array.getColor(R.styleable.CirclePageIndicator_indicatorPageColor, defaultPageColor)

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = array.getColor(R.styleable.CirclePageIndicator_indicatorStrokeColor, defaultStrokeColor)
        // Default 0, which leaves out the outline circles in onDraw.
        strokePaint.strokeWidth = array.getDimension(R.styleable.CirclePageIndicator_indicatorStrokeWidth, 0f)

        selectedPaint.style = Paint.Style.FILL
        selectedPaint.color = array.getColor(R.styleable.CirclePageIndicator_indicatorSelectedColor, defaultFillColor)

        ringPaint.style = Paint.Style.FILL
        ringPaint.color = array.getColor(R.styleable.CirclePageIndicator_indicatorRingColor, defaultFillColor)

        radius = array.getDimension(R.styleable.CirclePageIndicator_indicatorRadius, 0f)
        spacing = array.getDimensionPixelSize(R.styleable.CirclePageIndicator_indicatorSpacing, 0)
        snapToPage = array.getBoolean(R.styleable.CirclePageIndicator_indicatorSnap, true)

        // Applied only when android:background is set, so a missing attribute keeps the view's
        // default background.
        val background = array.getDrawable(R.styleable.CirclePageIndicator_android_background)
        if (background != null) {
            setBackground(background)
        }
        array.recycle()
    }

    @JvmOverloads
    fun setViewPager(view: ViewPager, initialPosition: Int = 0) {
        // Passing the same pager again does nothing, even if initialPosition differs.
        if (viewPager !== view) {
            // Detaches from the previous pager before attaching to the new one.
            viewPager?.setOnPageChangeListener(null)

            // The adapter is required because measureWidth takes the page count from it.
            if (view.adapter == null) {
                throw IllegalStateException("ViewPager does not have adapter instance.")
            }

            viewPager = view
            viewPager?.setOnPageChangeListener(this)
            // The highlight starts at initialPosition, the page the pager shows.
            currentItem = initialPosition
            selectedPage = initialPosition
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An index past the last page is clamped and this frame is skipped. Example: 3 pages with
        // currentItem 5 sets it to 2, and setCurrentItem's invalidate draws again.
        if (currentItem >= pageCount) {
            setCurrentItem(pageCount - 1)
            return
        }

        // Maps width or height to a long axis (along the dots) and a short axis (across them), so
        // one drawing path serves both orientations.
        val longSize: Int
        val longPaddingBefore: Int
        val longPaddingAfter: Int
        val shortPaddingBefore: Int
        if (orientationHorizontal == LinearLayout.HORIZONTAL) {
            longSize = width
            longPaddingBefore = paddingLeft
            longPaddingAfter = paddingRight
            shortPaddingBefore = paddingTop
        } else {
            longSize = height
            longPaddingBefore = paddingTop
            longPaddingAfter = paddingBottom
            shortPaddingBefore = paddingLeft
        }

        // The first dot's centre sits one radius past the leading padding.
        var longOffset = longPaddingBefore + radiusF
        if (centered) {
            // Half the dot row is taken off. Example: width 200, paddings 10 and 10, radius 4,
            // spacing 6, 5 pages gives 14 + (180 / 2 - (40 + 24) / 2) = 72.
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0f - (pageCount * 2 * radiusF + (pageCount - 1) * spacing) / 2.0f
        }
        // Example: radius 6 gives a ring radius of 10.
        var ringRadius = radiusF * 5 / 3
        // Dot centre on the short axis: the leading padding plus the selected ring's radius, so the
        // ring stays inside the view.
        var shortCenter = shortPaddingBefore + ringRadius
        // The fill shrinks by half the stroke, so the outline drawn at the full radius sits just
        // outside it. Example: radius 6 and stroke 2 give a fill of 5, with the stroke covering 5
        // to 7.
        var pageFillRadius = radius
        if (strokePaint.strokeWidth > 0) {
            pageFillRadius -= strokePaint.strokeWidth / 2.0f
        }

        // Dot centres step by 2 × radius + spacing. Example: radius 4 and spacing 6 give a 14 px
        // step.
        for (i in 0..pageCount - 1) {
            val dX: Float
            val dY: Float

            val drawLong = (longOffset + i * 2 * radiusF + i * spacing).toFloat()
            if (orientationHorizontal == LinearLayout.HORIZONTAL) {
                dX = drawLong
                dY = shortCenter
            } else {
                dX = shortCenter
                dY = drawLong
            }

            // A fully transparent page colour skips the fill call.
            if (fillPaint.alpha > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, fillPaint)
            }

            // True only when the stroke width is positive.
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint)
            }
        }

        // Snapping puts the highlight on whole-page positions only; onPageScrolled does not change
        // these values, so the highlight never moves between dots.
        val selectedPosition = (if (snapToPage) selectedPage else currentItem) * (2 * radius + spacing)

        val selectedLong = selectedPosition + longOffset
        // Starts with the vertical layout and swaps x and y for horizontal.
        var selectedX = shortCenter
        var selectedY = selectedLong
        if (orientationHorizontal == LinearLayout.HORIZONTAL) {
            selectedX = selectedLong
            selectedY = shortCenter
        }

        // The ring is drawn first, so the selected fill covers its centre.
        canvas.drawCircle(selectedX, selectedY, ringRadius, ringPaint)
        canvas.drawCircle(selectedX, selectedY, radius, selectedPaint)
    }

    /**
     * Moves only currentItem; when snapToPage is true, the highlight stays where it is.
     */
    fun setCurrentItem(item: Int) {
        this.currentItem = item

        invalidate()
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.pageListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In vertical mode the width spec goes to measureHeight and the height spec to
        // measureWidth, so those names mean the short and long axes.
        if (orientationHorizontal == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec))
        }
    }

    private fun measureWidth(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)

        // This is where pageCount is refreshed, so a change to the adapter's count shows up only
        // after a new measure pass.
        pageCount = if (!isInEditMode) {
            viewPager?.adapter?.count ?: 0
        } else {
            // fixed count for the layout editor preview
            5
        }

        var result: Int
        // EXACTLY takes the given size; otherwise the dot row's length is computed and clamped
        // under AT_MOST.
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            var count = pageCount.toFloat()
            // Example: 5 pages, radius 4, spacing 6, paddings 10 and 10 give 20 + 40 + 24 = 84.
            result = (paddingLeft + paddingRight
                    + count * 2 * radius
                    + (count - 1) * spacing).toInt()
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = minOf(result, specSize)
            }
        }
        return result
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)

        // An exact spec wins over the ring-based size.
        if (specMode == View.MeasureSpec.EXACTLY) {
            return specSize
        }

        // Room for the selected ring, 5/3 of the radius. Example: radius 6, no padding, stroke 1
        // gives 20 + 2 + 1 = 23.
        var result = (2 * radius * 5 / 3 + paddingTop + paddingBottom + 2 * strokePaint.strokeWidth + 1.0f).toInt()

        if (specMode == View.MeasureSpec.AT_MOST) {
            result = minOf(result, specSize)
        }
        return result
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // A state of any other type is ignored completely, so neither super nor the position is
        // restored.
        val savedState = state as? SavedState
        if (savedState != null) {
            super.onRestoreInstanceState(savedState.superState)
            // Both indexes take the saved position, so the highlight returns whatever snapToPage
            // is.
            currentItem = savedState.position
            selectedPage = savedState.position
            requestLayout()
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        // Only currentItem is saved; selectedPage is rebuilt from it on restore.
        savedState.position = currentItem
        return savedState
    }

    /**
     * Scroll offsets are only forwarded and never move the highlight.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        pageListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * Updates both indexes before redrawing and then forwards the event.
     */
    override fun onPageSelected(position: Int) {
        currentItem = position
        selectedPage = position
        invalidate()
        pageListener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        pageListener?.onPageScrollStateChanged(state)
    }

    /**
     * Holds the highlighted page after the superclass state; the int is read back in the same
     * order it was written.
     */
    class SavedState : View.BaseSavedState {
        var position: Int = 0

        constructor(superState: Parcelable?) : super(superState) {
        }

        /**
         * Used only by CREATOR to rebuild the state from a Parcel.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            position = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(position)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
