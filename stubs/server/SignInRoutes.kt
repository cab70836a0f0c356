// Stands in for the daily sign-in endpoints of the API server: each user's days checked in a 7-day cycle.
package stubs.server

object SignInRoutes {
    private class State(val days: MutableList<Int>, val today: Int, val canCheckIn: Boolean)

    private fun awards(days: List<Int>, coins: Int) = days.map { mapOf("day" to it, "awardAmount" to "${it * coins}") }
    private val daily = awards((1..7).toList(), 10)

    fun register() {
        val states = mutableMapOf(
            1001L to State(MutableList(7) { 0 }, 0, true),
            1002L to State(mutableListOf(1, 0, 1, 1, 0, 0, 0), 3, true),
            1003L to State(MutableList(7) { 1 }, 6, true)
        )
        fun state(c: StubCall) = states.getOrPut(c.userId) { State(MutableList(7) { 0 }, 0, false) }
        StubServer.route("GET", "/vchat/v1/user/checkIn/config") {
            val s = state(it)
            ok(mapOf(
                "todayIndex" to s.today, "checkInList" to s.days, "canCheckIn" to s.canCheckIn,
                "todayCanCheckIn" to (s.days[s.today] == 0), "dailyAwardList" to daily,
                "milestoneAwardList" to awards(listOf(3, 5, 7), 50), "checkInDayCount" to s.days.sum()
            ))
        }
        StubServer.route("POST", "/vchat/v1/user/checkIn/submit") {
            val s = state(it)
            check(s.canCheckIn) { "Recharge to unlock daily sign-in" }
            check(s.days[s.today] == 0) { "Already signed in today" }
            s.days[s.today] = 1
            ok(daily[s.today])
        }
    }
}
