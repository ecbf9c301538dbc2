// Stand-in for a class of the lifecycle library that the app's build renamed: only its constructor
// is used, as the target of TaskDispatcher(6).
package androidx.lifecycle

class c0_2
