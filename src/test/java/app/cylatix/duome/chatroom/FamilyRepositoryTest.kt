/*
 * Calls FamilyRepository's suspend methods through runBlocking against the stub server's family
 * routes. Each assertion sees the seeded families, Star (id 1, owner 1002) and Moon (id 2, owner
 * 1004), as changed by the calls before it. MyApplication.userInfo chooses the caller, and
 * membership switches it to act first as owner and then as member.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.FamilyListEntity
import app.cylatix.duome.idle
import app.cylatix.duome.startServer
import com.duome.app.mvp.application.MyApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.billing.Billing

@RunWith(RobolectricTestRunner::class)
class FamilyRepositoryTest {
    private val repo = FamilyRepository()

    @Before fun setUp() { startServer(); idle() }

    @Test fun listingAndDetails() = runBlocking {
        assertEquals(2, repo.getFamilyList(0, 10).data!!.total)
        // Only Moon is listed, the one family where the caller holds a role above 1.
        assertEquals(listOf(2L), repo.getMyFamilyList().data!!.list.map { it.id })
        with(repo.getFamilyDetails(1).data!!) { assertEquals(listOf("Star", 3, 1), listOf(name, members, role)) }
        assertFalse(repo.getFamilyDetails(9).isSuccess)
    }

    @Test fun membership() = runBlocking {
        assertTrue(repo.applyFamily(1).isSuccess)
        MyApplication.userInfo.id = 1002
        val rs = repo.getFamilyMemberRequestList(1, 0, 10).data!!.list
        // The seeded application from 1005 comes before the one just submitted, which is how the
        // submitter is seen to be 1001.
        assertEquals(listOf(1005L, 1001L), rs.map { it.user!!.id })
        assertTrue(repo.reviewApplication(rs[0].id, 2).isSuccess)
        assertTrue(repo.reviewApplication(rs[1].id, 1).isSuccess)
        assertEquals(listOf(1002L, 1003L, 1004L, 1001L), repo.getFamilyMemberList(1, 0, 10).data!!.list.map { it.id })
        MyApplication.userInfo.id = 1001
        // 1001, a member at role 10, cannot remove 1003, a manager at 50, but it can remove
        // itself.
        assertFalse(repo.exitFamily(1, 1003).isSuccess)
        assertTrue(repo.exitFamily(1, 1001).isSuccess)
        assertEquals(3, repo.getFamilyDetails(1).data!!.members)
    }

    @Test fun settings() = runBlocking {
        val o = Billing.createOrder(repo.getFamilyConfig().data!!.price)
        val create = suspend { repo.createFamily("Sun", 2, "", "in", "", o).isSuccess }
        // The first attempt fails while the order is unpaid. The same order works after markPaid,
        // because the failed attempt did not use it up.
        assertFalse(create())
        Billing.markPaid(o)
        assertTrue(create())
        val id = repo.getMyFamilyList().data!!.list.last().id
        assertTrue(repo.modifyFamilySetting("Sol", null, null, null, null).isSuccess)
        with(repo.getFamilyDetails(id).data!!) { assertEquals(listOf("Sol", 2, "in"), listOf(name, type, intro)) }
        assertTrue(repo.disbandFamily(1001).isSuccess)
        assertFalse(repo.getFamilyDetails(id).isSuccess)
    }

    @Test fun typeNames() {
        assertEquals(5, (1..5).map { FamilyListEntity.getTypeStr(it) }.toSet().minus("").size)
        assertEquals("", FamilyListEntity.getTypeStr(9))
    }
}
