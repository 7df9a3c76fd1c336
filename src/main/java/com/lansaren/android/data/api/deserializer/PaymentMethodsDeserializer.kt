/*
 * Builds the payment page from the "sections" array. Each element is turned into the
 * PaymentSection class named by its "type" and fills itself through readFromJson. The section's
 * visible rows are then appended to one of two lists. Within each list, rows keep the order the
 * server sent.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.PaymentMethodsResponse
import com.lansaren.android.model.payment_page.PaymentSection
import com.lansaren.android.model.payment_page.daily.DailySection
import com.lansaren.android.model.payment_page.gift.GiftSection
import com.lansaren.android.model.payment_page.info.InfoSection
import com.lansaren.android.model.payment_page.invite_users.InviteSection
import com.lansaren.android.model.payment_page.offerwall.OfferwallSection
import com.lansaren.android.model.payment_page.purchase.PurchaseSection
import com.lansaren.android.model.payment_page.referral.ReferralSection
import com.lansaren.android.model.payment_page.video.VideoSection
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Reads the "sections" array, each section named by its "type". Sections without items and of
 * unknown types are left out. The purchase sections' rows are the purchaseMethods, whose prices the
 * store gives; the other sections' rows, in the order sent, are the otherMethods.
 */
class PaymentMethodsDeserializer : JsonDeserializer<PaymentMethodsResponse> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PaymentMethodsResponse =
        PaymentMethodsResponse().apply {
            JsonHelper.getJsonArray(json.asJsonObject, "sections")?.forEach {
                val jsonObject = it.asJsonObject
                // An unknown or missing type hits return@forEach, which skips only this element
                // and continues with the next section.
                val section: PaymentSection = when (JsonHelper.getString(jsonObject, "type")) {
                    "video" -> VideoSection().apply { readFromJson(jsonObject) }
                    "daily" -> DailySection().apply { readFromJson(jsonObject) }
                    "gift" -> GiftSection().apply { readFromJson(jsonObject) }
                    "info" -> InfoSection().apply { readFromJson(jsonObject) }
                    "invite" -> InviteSection().apply { readFromJson(jsonObject) }
                    "offerwall" -> OfferwallSection().apply { readFromJson(jsonObject) }
                    "purchase" -> PurchaseSection().apply { readFromJson(jsonObject) }
                    "referral" -> ReferralSection().apply { readFromJson(jsonObject) }
                    else -> return@forEach
                }
                // A section with no items adds nothing. A grouped section adds itself as a single
                // row, while an ungrouped one adds its items.
                if (section.hasItems()) {
                    (if (section is PurchaseSection) purchaseMethods else otherMethods).addAll(section.getVisibleItems())
                }
            }
        }
}
