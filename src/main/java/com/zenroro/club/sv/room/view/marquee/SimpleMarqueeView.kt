/*
 * A single-line text view that, when its text is wider than the padded view, scrolls it leftward
 * by shifting the X position where the text is drawn. setText builds one string from several
 * copies of the input with spaces between them. After layout, a posted block rebuilds the edge
 * fades, measures that string, decides whether it overflows and restarts scrolling. A
 * ValueAnimator writes scrollOffset, and onDraw reads it. Each animator run ends in resetScroll,
 * which starts another run after startDelay, while visibility changes either rebuild everything or
 * cancel the animator.
 */
package com.zenroro.club.sv.room.view.marquee

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.axiaodiao.huacha.R.styleable as StyleableAttrs
import kotlin.math.abs

/**
 * 轻量级跑马灯
 * 实现原理：通过X轴平移达到滚动效果
 */
class SimpleMarqueeView : View {

    private var density: Float = 2f//像素因子
    private var scaledDensity: Float = 2f//缩放因子

    companion object {
        private const val FROM_RIGHT_TO_LEFT = 1//从右往左
    }

    /**
     * Set only in updateOverflow, and read by onDraw and resetScroll to choose between a static
     * draw and a scrolling one.
     */
    private var overflowing: Boolean = false
    private var textSize: Float = 33f//字体大小
    private var textColor: Int = Color.parseColor("#000000")
    private var typeface = Typeface.DEFAULT//默认字体样式
    /**
     * Holds the repeated, space-joined string that gets drawn; sourceText keeps the raw input for
     * the equality check and for re-applying it when the view becomes visible.
     */
    var text = ""//文本内容
        private set
    private var sourceText = ""
    /**
     * Milliseconds per pixel of travel: with textWidth 400 and gap 133, a run lasts 533 * 12 =
     * 6396 ms.
     */
    private var speed: Long = 12//滚动速度
    private var startDelay: Long = 1500//开始滚动的延迟
    private var scrollOffset: Int = 0//滚动X轴偏移量
    private var textWidth: Int = 0//文字宽度
    private var shadowWidth: Float = 0f//阴影区域宽度
    private var gap: Float = 0f//文字间隔，保证循环滚动效果

    private var leftShader: LinearGradient? = null
    private var rightShader: LinearGradient? = null
    /**
     * Lazy, so it captures textColor, textSize and typeface on first use, which is the setText
     * call at the end of initAttributes, after the XML values are read.
     */
    private val textPaint: TextPaint by lazy({
        TextPaint().apply {
            color = textColor
            textSize = this@SimpleMarqueeView.textSize
            typeface = this@SimpleMarqueeView.typeface
            isAntiAlias = true
        }
    })
    private val shadowPaint: Paint by lazy(::Paint)
    private var animator: ValueAnimator? = null
    private val clipRect = Rect()

    /**
     * Only onDraw reads this, and only while the text does not overflow; overflowing text scrolls
     * the same way whatever the value.
     */
    private var scrollDirection: Int = FROM_RIGHT_TO_LEFT //不为1且文字未超出宽度时居中显示

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimator()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The centred case for a 600 px view with 20 px padding on each side and 300 px text: 20 +
        // (600 - 40 - 300) / 2 = 150.
        val startX = if (overflowing || scrollDirection == FROM_RIGHT_TO_LEFT) {
            -scrollOffset.toFloat() + paddingStart
        } else {
            paddingStart.toFloat() + (width - paddingStart - paddingEnd - textWidth) / 2f//使用paddingStart和paddingEnd来达到居中效果
        }

        //设置绘制区域
        clipRect.left = paddingStart//android:paddingStart
        clipRect.top = paddingTop//android:paddingTop
        clipRect.right = width - paddingEnd//android:paddingEnd
        clipRect.bottom = height - paddingBottom//android:paddingBottom
        canvas?.clipRect(clipRect)

        // Centres the text box vertically and lifts it by 1sp; with height 60, textSize 36 and
        // scaledDensity 2 the baseline is 36 + 12 - 2 = 46.
        val baseLine = textSize + (height - textSize) / 2f - scaledToPixels(1f)

        //第1次绘制
        canvas?.drawText(text, startX, baseLine, textPaint)

        // The second copy starts textWidth + gap to the right, which is exactly the animator's end
        // offset. So when a run ends and the offset returns to 0, the picture looks the same.
        if (overflowing) {
            //第2次绘制
            canvas?.drawText(text, startX + textWidth + gap, baseLine, textPaint)

            //左边阴影
            if (abs(startX) < textWidth - paddingStart && animator?.isRunning == true) {
                // Both shaders stay null unless the background is a solid colour and shadowWidth
                // is positive, and then no fade is drawn.
                leftShader?.let {
                    shadowPaint.shader = it
                    canvas?.drawRect(paddingStart.toFloat(), 0f, paddingStart + shadowWidth, height.toFloat(), shadowPaint)
                }
            }

            //右边阴影
            rightShader?.let {
                shadowPaint.shader = it
                canvas?.drawRect(width.toFloat() - paddingEnd - shadowWidth, 0f, width.toFloat() - paddingEnd, height.toFloat(), shadowPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The spec size is used whatever the width mode.
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        //只处理高度为wrap_content的情况
        if (measuredHeightMode == MeasureSpec.AT_MOST) {
            val defaultPadding = dpToPixels(3f)
            val paddingTop = if (paddingTop < defaultPadding) defaultPadding else paddingTop
            val paddingBottom = if (paddingBottom < defaultPadding) defaultPadding else paddingBottom
            setMeasuredDimension(measuredWidth, (textSize + paddingTop + paddingBottom).toInt())
        }
    }

    /**
     * 设置要显示的文本
     */
    fun setText(text: String, forceUpdate: Boolean = false) {
        //强制刷新
        if (!forceUpdate && text == sourceText) return
        sourceText = text

        //拼接多份文字，中间用空格补足间隔
        val spaceWidth = textPaint.measureText(" ").toInt()
        val textWidth = textPaint.measureText(text).toInt()
        // Kept as a float, so the j < spaceCount loop rounds up: gap 266 over 10 px spaces gives
        // 27 spaces.
        val spaceCount = gap / spaceWidth//可放多少个空格
        // The number of copies is floor(1080 / (textWidth + gap)) + 2; with textWidth 200 and gap
        // 266 that is 2 + 2 = 4.
        val num = (1080 / (textWidth + gap)).toInt() + 2//可放多少个文字

        val builder = StringBuilder()
        for (i in 0 until num) {
            builder.append(text)
            var j = 0
            // The i < num - 1 check leaves no trailing spaces after the last copy.
            while (i < num - 1 && j < spaceCount) {
                builder.append(" ")
                j++
            }
        }

        val newText = builder.toString()
        // Unchanged text returns before cancelAnimator unless forced, so a running scroll carries on.
        if (this.text != newText || forceUpdate) {
            this.text = newText
        } else {
            return
        }

        // Also resets scrollOffset to 0, so the next frame draws from the start.
        cancelAnimator()

        // Posted so that width and padding come from the finished layout, since the gradients and
        // the overflow test depend on them. A hidden view skips this, and becoming visible later
        // repeats it through a forced setText.
        post {
            if (visibility == View.VISIBLE) {
                updateGradients()
                measureTextWidth()
                updateOverflow()
                resetScroll()
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        // Setting the same visibility again neither rebuilds nor cancels anything.
        if (getVisibility() == visibility) {
            super.setVisibility(visibility)
            return
        }
        super.setVisibility(visibility)

        if (visibility == View.VISIBLE) {
            this.setText(sourceText, true)
        } else {
            cancelAnimator()
        }
    }

    private fun updateGradients() {
        //设置阴影区域颜色，仅在背景为纯色时生效
        if (background !is ColorDrawable) return
        val backgroundColor = if (background is ColorDrawable) {
            (background as ColorDrawable).color
        } else 0

        // The same colour, once fully opaque and once fully transparent, so the fades blend the
        // text into the edges.
        val startColor = ColorDrawable(backgroundColor).apply { alpha = 0xFF }.color
        val endColor = ColorDrawable(backgroundColor).apply { alpha = 0x00 }.color
        // When shadowWidth is 0 or less, any shaders already built are left as they are.
        if (shadowWidth > 0) {
            leftShader = LinearGradient(paddingStart.toFloat(), 0f, paddingStart + shadowWidth, 0f,
                    startColor, endColor, Shader.TileMode.CLAMP)
            rightShader = LinearGradient(width.toFloat() - paddingEnd - shadowWidth, 0f, width.toFloat() - paddingEnd, 0f,
                    endColor, startColor, Shader.TileMode.CLAMP)
        }
    }

    /**
     * 测量文字宽度
     */
    private fun measureTextWidth() {
        // Measures the joined string, so textWidth covers every copy and the spaces between them.
        textWidth = textPaint.measureText(text).toInt()
    }

    /**
     * 重置滚动
     */
    private fun resetScroll() {
        scrollOffset = 0
        if (!overflowing) {
            invalidate()
        } else {
            invalidate()
            startAnimator()
        }
    }

    /**
     * 开启动画
     * scrollOffset 从0变化到[文字宽度] + [gap]
     */
    private fun startAnimator() {
        cancelAnimator()

        // Moves scrollOffset linearly from 0 to textWidth + gap, in whole pixels.
        animator = ValueAnimator.ofInt(0, (textWidth + gap).toInt()).apply {
            duration = ((textWidth + gap) * speed).toLong()
            interpolator = LinearInterpolator()
            // A single run; repetition comes from onAnimationEnd calling resetScroll, which waits
            // startDelay again before each new run.
            repeatCount = 0
            addUpdateListener {
                // If the text stops overflowing mid-run, the animator cancels itself. Android then
                // also calls onAnimationEnd, and resetScroll only redraws because overflowing is
                // false.
                scrollOffset = if (!overflowing) {
                    cancel()
                    0
                } else {
                    it.animatedValue as Int
                }
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    resetScroll()
                }

                override fun onAnimationStart(animation: Animator?) {}

                override fun onAnimationCancel(animation: Animator?) {}
            })
            startDelay = this@SimpleMarqueeView.startDelay
        }
        animator?.start()
    }

    private fun cancelAnimator() {
        // Listeners are removed before cancel so that the end callback cannot reach resetScroll
        // and restart scrolling.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        scrollOffset = 0
    }

    /**
     * 判断文字宽度是否超出控件宽度
     */
    private fun updateOverflow() {
        overflowing = textWidth + paddingStart + paddingEnd > width
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val resources = context.applicationContext.resources
        val displayMetrics = resources.displayMetrics
        density = displayMetrics.density
        scaledDensity = displayMetrics.scaledDensity

        // defStyleAttr is also passed as the default style resource.
        val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.SimpleMarqueeView, defStyleAttr, defStyleAttr)
        textSize = ta.getDimension(StyleableAttrs.SimpleMarqueeView_smv_textSize, scaledToPixels(12f).toFloat())//字体大小
        textColor = ta.getColor(StyleableAttrs.SimpleMarqueeView_smv_textColor, Color.parseColor("#000000"))//字体颜色
        // Codes 1 to 4 select normal, bold, italic and bold-italic; any other code keeps the
        // current typeface.
        typeface = when (ta.getInt(StyleableAttrs.SimpleMarqueeView_smv_textStyle, 0x01)) {//样式
            0x01 -> Typeface.DEFAULT
            0x02 -> Typeface.DEFAULT_BOLD
            0x03 -> Typeface.defaultFromStyle(Typeface.ITALIC)
            0x04 -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            else -> typeface
        }
        val text = ta.getString(StyleableAttrs.SimpleMarqueeView_smv_text) ?: ""//文字内容
        shadowWidth = ta.getDimension(StyleableAttrs.SimpleMarqueeView_smv_shadowWidth, dpToPixels(14f).toFloat())//左右边的阴影宽度
        gap = ta.getDimension(StyleableAttrs.SimpleMarqueeView_smv_gap, dpToPixels(133f).toFloat())//循环滚动文字间隙
        speed = ta.getInt(StyleableAttrs.SimpleMarqueeView_smv_speed, 12).toLong()//滚动速度
        startDelay = ta.getInt(StyleableAttrs.SimpleMarqueeView_smv_startDelay, 1500).toLong()//开始滚动的延迟
        scrollDirection = ta.getInt(StyleableAttrs.SimpleMarqueeView_smv_scrollDirection, FROM_RIGHT_TO_LEFT)//滚动方向
        ta.recycle()

        // Runs after every attribute field is set, which is the first use of the lazy textPaint.
        setText(text)
    }

    private fun scaledToPixels(unit: Float): Int {
        // Adding 0.5 rounds to the nearest pixel instead of truncating.
        return (unit * scaledDensity + 0.5f).toInt()
    }

    private fun dpToPixels(unit: Float): Int {
        return (unit * density + 0.5f).toInt()
    }

    //暂停跑马灯
    public fun pauseScroll() {
        // Pauses only a running animator, leaving scrollOffset where it is. A forced setText or a
        // change of visibility later cancels it and starts again from 0.
        animator?.let {
            if (it.isRunning) it else null
        }?.pause()
    }
}
