/*
 * Builds an agreement's display text from its description parts and styles the parts marked as
 * hyperlinks. agreementText joins every non-null part value in list order. buildLinkedText walks
 * the same list and skips the same null values, so its running offsets line up with that joined
 * string. hasValidUrl checks the URL held in the agreement details.
 */
package via.rider.model.viewModel.agreements

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/**
 * Returns an empty string when the details or the description list is null.
 */
val AgreementDetailsUiData.agreementText: String
    get() = StringBuilder().apply {
        this@agreementText.agreementDetails?.agreementDescriptionList?.forEach { descriptionWrapper ->
            descriptionWrapper.value?.let {
                append(it)
            }
        }
    }.toString()

fun AgreementDetailsUiData.buildLinkedText(@ColorInt hyperlinkColor: Int): SpannableString {
    val textColorBoldStyle = StyleSpan(Typeface.BOLD)
    val title = SpannableString(this.agreementText)
    var startIndex = 0
    var endIndex: Int
    this.agreementDetails?.agreementDescriptionList?.forEach { descriptionWrapper ->
        val value = descriptionWrapper.value
        if (value != null) {
            endIndex = startIndex + value.length
            // Only parts marked as hyperlinks are colored and made bold
            if (descriptionWrapper.fontType.equals("hyperlink")) {
                AgreementsViewModel.LOGGER.debug(
                    String.format(
                        "Setting span for agreement hyperlink text from index %s to %s",
                        startIndex,
                        endIndex
                    )
                )
                title.setSpan(
                    ForegroundColorSpan(hyperlinkColor),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                title.setSpan(
                    textColorBoldStyle,
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Advanced for every non-null part, styled or not, so later offsets stay aligned with
            // agreementText.
            startIndex = endIndex
        }
    }
    return title
}

/**
 * The receiver may itself be null; in that case null is passed to isValidUrl.
 */
val AgreementDetailsUiData?.hasValidUrl: Boolean
    get() = URLUtil.isValidUrl(this?.agreementDetails?.url);
