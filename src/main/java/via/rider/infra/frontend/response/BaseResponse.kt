package via.rider.infra.frontend.response

/**
 * Parent of every server response. Each response declares its own "uuid" property and hands the
 * value here; the field is private so it does not clash with the subclasses' uuid getters.
 */
abstract class BaseResponse(private val uuid: String?) : java.io.Serializable
