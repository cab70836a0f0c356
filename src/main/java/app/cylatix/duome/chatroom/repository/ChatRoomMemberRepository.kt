/*
 * Declares ChatRoomMemberRepository, a class with no members, state or constructor parameters.
 */
package app.cylatix.duome.chatroom.repository

class ChatRoomMemberRepository
