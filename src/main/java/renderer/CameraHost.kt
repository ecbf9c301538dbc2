/*
 * A camera host that holds the view handler its events go to.
 */
package renderer

import dispatch.ViewHandler

class CameraHost(val viewHandler: ViewHandler)
