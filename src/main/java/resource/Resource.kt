/*
 * Status values, and the record through which a repository call reports; action and error default
 * to null.
 */
package resource

enum class Status { LOADING, SUCCESS, FAILED }

/** The status of a repository call, with the action that made it and, on failure, its error. */
class Resource(val status: Status, val action: Any? = null, val error: Throwable? = null)
