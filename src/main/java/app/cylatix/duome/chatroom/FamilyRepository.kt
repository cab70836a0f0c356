/*
 * Wraps the family endpoints of FamilyApi for view-model callers. Each suspend function builds the
 * call's arguments, hands the service call to the inherited request, and returns its result. Paged
 * reads pass offset and limit straight through. Writes pack their parameters into a HashMap keyed
 * by the field names the service body expects. Every method shares one service instance, built on
 * first use.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.FamilyApplyEntity
import app.cylatix.duome.chatroom.entity.FamilyConfig
import app.cylatix.duome.chatroom.entity.FamilyListEntity
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.entity.base.DataResponse
import app.cylatix.duome.entity.base.ListResponse
import app.cylatix.duome.mvvm.repository.RetrofitRepository
import com.duome.app.mvp.bean.UserBean
import java.util.HashMap

class FamilyRepository : RetrofitRepository() {

    /**
     * createService builds this only when a method first touches it, and every later call reuses
     * it; lazy's default mode synchronizes that first creation.
     */
    private val familyService by lazy { createService(FamilyApi::class.java) }

    suspend fun getMyFamilyList() = request { familyService.getJoinedFamilies() }

    suspend fun getFamilyList(offset: Int, limit: Int) =
        request { familyService.getFamilyPage(offset, limit) }

    suspend fun getFamilyDetails(familyId: Long) =
        request { familyService.getMaxFamily(familyId) }

    suspend fun getFamilyConfig() =
        request { familyService.getFamilyConfig() }

    /**
     * Both ids go in the body, so the call names which member leaves which family.
     */
    suspend fun exitFamily(familyId: Long, userId: Long) = request {
        familyService.leaveFamily(
            HashMap<String, Any>().apply {
                put("familyId", familyId)
                put("userId", userId)
            }
        )
    }

    /**
     * The body's only entry is the given id, sent under the key userId; no family id is sent.
     */
    suspend fun disbandFamily(id: Long) = request {
        familyService.dissolveFamily(
            HashMap<String, Any>().apply {
                put("userId", id)
            }
        )
    }

    suspend fun reviewApplication(id: Long, reviewStatus: Int) = request {
        familyService.reviewFamilyApply(
            HashMap<String, Any>().apply {
                put("id", id)
                put("reviewStatus", reviewStatus)
            }
        )
    }

    suspend fun getFamilyMemberList(familyId: Long, offset: Int, limit: Int) = request {
        familyService.getFamilyMemberPage(
            familyId,
            offset,
            limit
        )
    }

    /**
     * Every parameter is nullable and the map's value type is Any?, so a null argument still
     * becomes a key with a null value instead of being left out.
     */
    suspend fun modifyFamilySetting(
        name: String?,
        type: Int?,
        icon: String?,
        intro: String?,
        announcement: String?
    ) = request {
        familyService.modifyFamily(
            HashMap<String, Any?>().apply {
                put("name", name)
                put("type", type)
                put("icon", icon)
                put("intro", intro)
                put("announcement", announcement)
            }
        )
    }

    suspend fun getFamilyMemberRequestList(familyId: Long, offset: Int, limit: Int) = request {
        familyService.getFamilyApplyPage(
            familyId,
            offset,
            limit
        )
    }

    suspend fun applyFamily(familyId: Long) = request {
        familyService.submitFamilyApply(
            HashMap<String, Any>().apply {
                put("familyId", familyId)
            }
        )
    }

    /**
     * Unlike modifyFamilySetting, every field here is required and non-null, and orderId travels
     * in the same body.
     */
    suspend fun createFamily(
        name: String, type: Int, icon: String,
        intro: String, announcement: String, orderId: String
    ) = request {
        familyService.createFamily(
            HashMap<String, Any>().apply {
                put("name", name)
                put("type", type)
                put("icon", icon)
                put("intro", intro)
                put("announcement", announcement)
                put("orderId", orderId)
            }
        )
    }

}
