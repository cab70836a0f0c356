/*
 * Server envelopes: code 0 means success; DataResponse adds an optional payload, and ListResponse
 * holds a page with a total.
 */
package app.cylatix.duome.entity.base

open class BaseResponse {
    var code = 0
    var msg: String? = null
    val isSuccess get() = code == 0
}

class DataResponse<T> : BaseResponse() {
    var data: T? = null
}

class ListResponse<T> {
    var list: List<T> = emptyList()
    var total = 0
}
