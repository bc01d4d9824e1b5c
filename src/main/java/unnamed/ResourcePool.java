package unnamed;

/** The callers only construct it and use no member, so it holds nothing. */
final class ResourcePool {

    ResourcePool() {
    }
}
