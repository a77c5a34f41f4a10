/*
 * Shows a product's display price. When the original price is set and differs, it follows after
 * two spaces, struck through at 70% size.
 */
package vchat.common.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import vchat.common.entity.ProductInfo

/**
 * The sale button of a lure offer: the price now, and the price before struck through.
 */
class HomeLureSaleBtn(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    fun setPrice(product: ProductInfo) {
        val text = SpannableStringBuilder(product.display_country_price)
        if (product.display_country_origin_price.isNotEmpty()
            && product.display_country_origin_price != product.display_country_price) {
            text.append("  ")
            // For example, "$4.99" plus two spaces makes start 7, so both spans cover only the
            // appended original price, "$9.99" at 7..12.
            val start = text.length
            text.append(product.display_country_origin_price)
            text.setSpan(StrikethroughSpan(), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(RelativeSizeSpan(0.7f), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(text)
    }
}
