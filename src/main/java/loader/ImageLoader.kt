/*
 * An image loader that holds the LoaderSession it works in.
 */
package loader

class ImageLoader(val session: LoaderSession)
