package loader

/** One session of the loader, with the cache its images are kept in. */
class LoaderSession(val cache: Any?)
