package remote

/** A call on a remote client, completing [completion] once made. */
interface RemoteAction {
    fun accept(client: Any?, completion: Any?)
}
