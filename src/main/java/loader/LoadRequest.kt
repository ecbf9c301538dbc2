/*
 * A request to load from one Uri, fixed at construction.
 */
package loader

import android.net.Uri

class LoadRequest(val uri: Uri)
