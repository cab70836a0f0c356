// Stands in for the API server's daily sign-in endpoints: per-user days checked in a 7-day cycle.
package stubs.server

object SignInRoutes {
    private class State(val days: MutableList<Int> = MutableList(7) { 0 }, val today: Int = 0, val open: Boolean = true)

    private fun awards(days: IntProgression, coins: Int) = days.map { mapOf("day" to it, "awardAmount" to "${it * coins}") }

    fun register() {
        val daily = awards(1..7, 10)
        val states = mutableMapOf(
            1001L to State(),
            1002L to State(mutableListOf(1, 0, 1, 1, 0, 0, 0), 3),
            1003L to State(MutableList(7) { 1 }, 6)
        )
        fun state(c: StubCall) = states.getOrPut(c.userId) { State(open = false) }
        StubServer.route("GET", "/vchat/v1/user/checkIn/config") {
            val s = state(it)
            ok(mapOf(
                "todayIndex" to s.today, "checkInList" to s.days, "canCheckIn" to s.open,
                "todayCanCheckIn" to (s.days[s.today] == 0), "dailyAwardList" to daily,
                "milestoneAwardList" to awards(3..7 step 2, 50), "checkInDayCount" to s.days.sum()
            ))
        }
        StubServer.route("POST", "/vchat/v1/user/checkIn/submit") {
            val s = state(it)
            check(s.open) { "Recharge first" }
            check(s.days[s.today] == 0) { "Signed in today" }
            s.days[s.today] = 1
            RoomRoutes.coins.merge(it.userId, (s.today + 1) * 10L, Long::plus)
            ok(daily[s.today])
        }
    }
}
