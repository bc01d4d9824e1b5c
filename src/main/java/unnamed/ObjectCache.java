package unnamed;

/** One of ResourceManager's object caches (cacheA, cacheB). */
final class ObjectCache {

    ObjectCache() {
    }
}
