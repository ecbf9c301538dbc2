package client

import android.os.IBinder

/** A remote service: the interface it answers to and the binder it is reached through. */
class ServiceProxy(val descriptor: String, val remote: IBinder)
