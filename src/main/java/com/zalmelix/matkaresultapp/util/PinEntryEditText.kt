package com.zalmelix.matkaresultapp.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputType
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.zalmelix.matkaresultapp.R

class PinEntryEditText : AppCompatEditText {
    private var mSpace = 10f //10dp by default, space between the lines
    private var mNumChars = 4f
    private var mLineSpacing = 8f //8dp by default, height of the text from our lines
    private var mClickListener: View.OnClickListener? = null
    private var mLineStroke = 1f //1dp by default
    private var mLineStrokeSelected = 2f //2dp by default
    private var mLinesPaint: Paint? = null
    private var textPaint: TextPaint? = null
    private var textEmptyPaint: TextPaint? = null
    private val mStates = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_focused), intArrayOf(-android.R.attr.state_focused))
    private val mColors = intArrayOf(Color.GREEN, Color.BLACK, Color.GRAY)
    private val mColorStates = ColorStateList(mStates, mColors)
    private var textWidths = FloatArray(4)

    constructor(context: Context) : super(context)

    /**
     * Only the XML constructors run init, so the one-argument constructor leaves the paints null
     * and onDraw would fail.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        val multi = context.resources.displayMetrics.density

        mLineStroke *= multi
        mLineStrokeSelected *= multi

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.density = multi
        textPaint!!.style = Paint.Style.FILL
        textPaint!!.textSize = textSize
        textPaint!!.color = ContextCompat.getColor(context, R.color.white)

        textEmptyPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textEmptyPaint!!.style = Paint.Style.STROKE
        textEmptyPaint!!.textSize = textSize
        textEmptyPaint!!.strokeWidth = 2f
        textEmptyPaint!!.color = ContextCompat.getColor(context, R.color.white)

        mLinesPaint = Paint(paint)
        mLinesPaint!!.strokeWidth = mLineStroke

        if (!isInEditMode) {
            val value = TypedValue()
            context.theme.resolveAttribute(android.R.attr.colorControlActivated, value, true)
            // These writes into mColors come after mColorStates was built; ColorStateList is not
            // known to read the array back later.
            mColors[0] = value.data //if a custom state is not defined we use colorControlActivated as default
            context.theme.resolveAttribute(android.R.attr.colorPrimaryDark, value, true)
            mColors[1] = value.data
            context.theme.resolveAttribute(android.R.attr.colorControlHighlight, value, true)
            mColors[2] = value.data
        }

        //Disable the background - we are going to draw the lines manually
        setBackgroundResource(0)

        //update sizes from dp to pixels
        mSpace *= multi
        mLineSpacing *= multi

        //the number of pin characters comes from android:maxLength
        val mMaxLength = attrs.getAttributeIntValue(XML_NAMESPACE_ANDROID, MAX_LENGTH, 4)
        textWidths = FloatArray(mMaxLength)
        mNumChars = mMaxLength.toFloat()


        // Goes to super because the override below only stores the listener; the wrapper moves the
        // cursor to the end, then forwards the click.
        super.setOnClickListener { view: View? ->
            //always keep the cursor at the end of the pin
            setSelection(text!!.length)
            if (mClickListener != null) {
                mClickListener!!.onClick(view)
            }
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        mClickListener = l
    }

    override fun onDraw(canvas: Canvas) {
        val availableWidth = width - paddingRight - paddingLeft
        val mCharSize : Float = if (mSpace < 0) {
            // A negative mSpace makes each gap equal to one box: e.g. 4 chars over 280px gives 280
            // / 7 = 40px per box.
            availableWidth / (mNumChars * 2 - 1)
        } else {
            (availableWidth - mSpace * (mNumChars - 1)) / mNumChars
        }

        //get Starting/Bottom position
        var startX = paddingLeft
        val bottom = height - paddingBottom

        //get text from current pin on digits
        val text = text
        val textLength = text!!.length

        // Fills one width per typed character so each glyph can be centred in its box.
        getPaint().getTextWidths(getText(), 0, textLength, textWidths)

        //for password input types the characters are drawn as circles
        val isPin = isPasswordInputType(getInputType())

            for (i in 0 until mNumChars.toInt()) {

                // Highlights the slot where the next character will go.
                updateColorForLines(i == textLength)

                val startX1 = startX.toFloat() + mCharSize / 2
                if (isPin) {
                    //Draw the empty circle
                    canvas.drawCircle(startX1, (bottom - mLineSpacing) / 2, mCharSize / 8, textEmptyPaint!!)

                } else {
                    //Draw lines
                    canvas.drawLine(startX.toFloat(), bottom.toFloat(), startX + mCharSize, bottom.toFloat(), mLinesPaint!!)

                }

                if (text.length > i) {
                    //Draw text - if not a pin do Draw after the lines to appear on top
                    if (isPin) {
                        //Only draw the circles if a character was inserted
                        canvas.drawCircle(startX1, (bottom - mLineSpacing) / 2, mCharSize / 8, textPaint!!)
                    } else {
                        // x is the box centre minus half the glyph width, so the character sits
                        // centred over its line.
                        canvas.drawText(text, i, i+1, startX + mCharSize / 2 - textWidths[i] / 2, bottom - mLineSpacing, textPaint!!)
                    }
                }

                if (mSpace < 0) {
                    // Steps over one box plus an equal gap.
                    startX += (mCharSize * 2).toInt()
                } else {
                    startX += (mCharSize + mSpace).toInt()
                }
            }



    }

    private fun getColorForState(vararg states: Int): Int {
        return mColorStates.getColorForState(states, Color.BLUE)
    }

    /**
     * @param next is the next line selected?
     * Updates the stroke width and color of the lines depending on focus.
     */
    private fun updateColorForLines(next: Boolean) {

        if (isFocused) {

            mLinesPaint?.strokeWidth = mLineStrokeSelected
            mLinesPaint?.color = ContextCompat.getColor(context, android.R.color.white)
            if (next) {
                mLinesPaint?.color = ContextCompat.getColor(context, R.color.white)
            }
        } else {
            mLinesPaint?.strokeWidth = mLineStroke
            mLinesPaint?.color = ContextCompat.getColor(context, R.color.white)
        }
    }

    companion object {
        private const val XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android"
        private const val MAX_LENGTH = "maxLength"

        private fun isPasswordInputType(inputType: Int): Boolean {
            // Keeps only the class and variation bits, so flags like no-suggestions do not affect
            // the match.
            val variation = inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
            return variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
                    variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
                    variation == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        }
    }
}
