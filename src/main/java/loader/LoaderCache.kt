/*
 * Holds the ImageStore in which loaded images are cached.
 */
package loader

class LoaderCache(val store: ImageStore)
