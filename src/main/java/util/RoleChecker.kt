package util

object RoleChecker {
    /** The owner (100) is never the target of another user's action. */
    fun isRestrictedRole(role: Int?) = role == 100
}
