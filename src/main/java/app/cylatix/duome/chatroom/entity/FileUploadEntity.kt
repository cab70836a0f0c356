/*
 * Upload result carrying a url and a full path string.
 */
package app.cylatix.duome.chatroom.entity

class FileUploadEntity {
    var url: String? = null
    var fullPath: String? = null
}
